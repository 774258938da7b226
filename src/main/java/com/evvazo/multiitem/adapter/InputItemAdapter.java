/*
 * Collects what the user has entered in a list adapter's items. Each ItemInput in the item list
 * gets an InputHolderManager, kept in inputHolderManagers in item order. Hidden key/value pairs
 * are kept apart, so they are submitted without being shown. getValues merges each manager's map
 * and then the hidden pairs into one map, which toJsonObject wraps. hasChanged and isValid scan
 * the same managers, setItems rebuilds them, and addItems inserts them at the matching position.
 */
package com.evvazo.multiitem.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evvazo.multiitem.adapter.holder.BaseViewHolder;
import com.evvazo.multiitem.adapter.holder.InputHolderManager;
import com.evvazo.multiitem.adapter.holder.ViewHolderManager;
import com.evvazo.multiitem.item.HiddenItemInput;
import com.evvazo.multiitem.item.ItemInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于用户输入内容的适配器(可获取用户输入内容)
 * 检查当前可用内容是否合法
 */
public class InputItemAdapter extends BaseItemAdapter {

    /**
     * Holds one manager per ItemInput, in the same relative order as those items; getValues,
     * hasChanged and isValid read only this list and hiddenItemInputs.
     */
    protected List<InputHolderManager> inputHolderManagers;
    protected List<HiddenItemInput> hiddenItemInputs;//不需要显示，但需要自动提交的input数据

    public InputItemAdapter() {
        inputHolderManagers = new ArrayList<>();
        hiddenItemInputs = new ArrayList<>();
    }

    /**
     * 添加隐藏项目
     */
    public void addHiddenItem(@NonNull String key,
                              Object value) {
        // The pair is wrapped in a HiddenItemInput and appended, so it is merged by getValues
        // after all visible inputs.
        addHiddenItems(new HiddenItemInput(key, value));
    }

    @Override
    public void clear() {
        super.clear();
        // Hidden pairs are not cleared here, so they are still submitted after a clear.
        inputHolderManagers.clear();
    }

    @Override
    protected void setItems(@NonNull List<? extends Object> items) {
        super.setItems(items);
        // The old managers are dropped before rebuilding from index 0, so inputs from the previous
        // item list do not reach getValues.
        inputHolderManagers.clear();

        addItemInputs(0, items);
    }

    /**
     * 将数据转为jsonObject
     */
    public JSONObject toJsonObject() {
        return new JSONObject(getValues());
    }

    /**
     * 获取所有输入的数据
     */
    public Map<String, Object> getValues() {
        // Later puts win on equal keys: if an input and a hidden pair both use key "a", the hidden
        // pair's value is kept because hidden pairs are merged last.
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> reuseInput;
        for (InputHolderManager holderManager : inputHolderManagers) {
            reuseInput = holderManager.getValueMap();
            // A manager returns null when its key or value is null, and such an input is left out
            // of the result.
            if (reuseInput != null) {
                result.putAll(reuseInput);
            }
        }
        for (HiddenItemInput hiddenItemInput : hiddenItemInputs) {
            result.putAll(hiddenItemInput.getValueMap());
        }
        return result;
    }

    /**
     * 是否有改变
     */
    public boolean hasChanged() {
        // Stops at the first changed manager; an empty list reports no change.
        for (InputHolderManager holderManager : inputHolderManagers) {
            if (holderManager.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前数据是否可用
     */
    public boolean isValid() {
        // Fails on the first invalid manager; with no managers the data counts as valid.
        for (InputHolderManager holderManager : inputHolderManagers) {
            if (!holderManager.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 添加隐藏项
     */
    public void addHiddenItems(@NonNull HiddenItemInput... hiddenItemInputs) {
        // An empty call leaves the list untouched.
        if (hiddenItemInputs.length == 0) {
            return;
        }
        this.hiddenItemInputs.addAll(Arrays.asList(hiddenItemInputs));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ViewHolderManager manager = holder.manager;
        // Only holders whose manager is an InputHolderManager are tracked; other view types add
        // nothing to the collected input.
        if (manager instanceof InputHolderManager) {
            inputHolderManagers.add((InputHolderManager) manager);
        }
        return holder;
    }

    @Override
    protected void addItems(int position, @NonNull List<? extends Object> items) {
        super.addItems(position, items);
        // The manager list is updated after the adapter's own items, using the same insertion
        // position.
        addItemInputs(position, items);
    }

    protected void addItemInputs(int position, @NonNull List<? extends Object> items) {
        // A position past the end of the manager list appends there.
        position = Math.min(position, inputHolderManagers.size());
        Object item;
        // Only ItemInput entries advance the index: inserting [label, A, B] at 1 puts A's manager
        // at 1 and B's at 2, and the label is skipped.
        for (int i = 0, size = items.size(); i < size; i++) {
            item = items.get(i);
            if (item instanceof ItemInput) {
                inputHolderManagers.add(position, ((ItemInput) item).createManager());
                position++;//变更index
            }
        }
    }
}

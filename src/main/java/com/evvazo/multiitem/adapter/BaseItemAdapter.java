package com.evvazo.multiitem.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvazo.multiitem.adapter.holder.BaseViewHolder;
import com.evvazo.multiitem.adapter.holder.ViewHolderManager;
import com.evvazo.multiitem.adapter.holder.ViewHolderParams;
import com.evvazo.multiitem.item.ItemInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 多种数据类型的适配器
 * 数据按类注册holder管理；ItemInput自己创建管理，每项一种viewType
 */
public class BaseItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final List<Object> items = new ArrayList<>();
    private final Map<Class<?>, ViewHolderManager> managers = new HashMap<>();
    /**
     * viewType对应的key：ItemInput本身，或其他数据的类
     */
    private final Map<Integer, Object> viewTypeKeys = new HashMap<>();
    private final Map<Object, Integer> viewTypes = new HashMap<>();
    private int nextViewType = 0;

    /**
     * 注册数据类对应的holder管理
     */
    public void register(@NonNull Class<?> cls, @NonNull ViewHolderManager manager) {
        managers.put(cls, manager);
    }

    /**
     * 清空数据
     */
    public void clear() {
        items.clear();
        releaseInputTypes();
        notifyDataSetChanged();
    }

    protected void setItems(@NonNull List<? extends Object> items) {
        this.items.clear();
        releaseInputTypes();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private void releaseInputTypes() {
        Iterator<Map.Entry<Object, Integer>> it = viewTypes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Integer> entry = it.next();
            if (entry.getKey() instanceof ItemInput) {
                viewTypeKeys.remove(entry.getValue());
                it.remove();
            }
        }
    }

    protected void addItems(int position, @NonNull List<? extends Object> items) {
        this.items.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        Object key = item instanceof ItemInput ? item : item.getClass();
        Integer viewType = viewTypes.get(key);
        if (viewType == null) {
            viewType = nextViewType++;
            viewTypes.put(key, viewType);
            viewTypeKeys.put(viewType, key);
        }
        return viewType;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object key = viewTypeKeys.get(viewType);
        ViewHolderManager manager = key instanceof ItemInput
                ? ((ItemInput) key).createManager() : managers.get(key);
        BaseViewHolder holder = manager.onCreateViewHolder(parent);
        holder.manager = manager;
        holder.setIsRecyclable(manager.isDetachable());
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.manager.bind(holder, items.get(position), new ViewHolderParams(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Multi-select adapter over a list of AppInfo supplied by the caller. Each row shows an icon, a
 * name and a checkbox that is checked when the app is in selectedApps. Tapping a row adds the app
 * to that list or removes it, rebinds the row, and reports the new size to the optional listener.
 * setSelectedApps stores the given list itself and getSelectedApps returns it, so the caller and
 * the adapter work on one mutable list. Membership relies on List.contains, and therefore on
 * AppInfo.equals.
 */
package com.ys7.sass.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.sass.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * “可选应用”列表适配器。
 *
 * <p>用于展示应用列表，并支持多选：</p>
 * <ul>
 *   <li>数据源为 {@link #appList}</li>
 *   <li>选中集合保存在 {@link #selectedApps} 中（可通过 setter 与外部同步）</li>
 *   <li>点击列表项切换选中状态，并通过 {@link OnSelectionChangedListener} 通知当前选中数量</li>
 * </ul>
 */
public class SelectableAppAdapter extends RecyclerView.Adapter<SelectableAppAdapter.ViewHolder> {

    /**
     * 选中状态变化回调。
     */
    public interface OnSelectionChangedListener {
        /**
         * 当选中项发生变化时触发。
         *
         * @param selectedCount 当前已选中的数量
         */
        void onSelectionChanged(int selectedCount);
    }

    /**
     * Context（用于 LayoutInflater）。
     */
    private Context context;

    /**
     * 数据源：当前页面展示的可选应用列表。
     */
    private List<AppInfo> appList;

    /**
     * 已选应用集合（用于 contains(...) 判断选中态）。
     */
    private List<AppInfo> selectedApps = new ArrayList<>();

    /**
     * 选中变化监听器（可为空）。
     */
    private OnSelectionChangedListener selectionListener;

    /**
     * 构造方法。
     *
     * @param context 上下文
     * @param appList 可选应用列表数据
     */
    public SelectableAppAdapter(Context context, List<AppInfo> appList) {
        // appList is stored as given; getItemCount calls size on it, so it must not be null.
        this.context = context;
        this.appList = appList;
    }

    /**
     * 注册“选中数量变化”回调。
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * 设置当前已选中的应用集合，并刷新列表。
     */
    public void setSelectedApps(List<AppInfo> selectedApps) {
        // The list must be non-null, since binding and clicking call contains on it without a
        // check.
        this.selectedApps = selectedApps;
        // All rows are refreshed, because any row's check state may differ under the new
        // selection.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_selectable, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 获取当前选中的应用列表。
     *
     * @return 已选应用列表
     */
    public List<AppInfo> getSelectedApps() {
        // This is the live list rather than a copy; changes the caller makes appear on the next
        // bind.
        return selectedApps;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo app = appList.get(position);

        // 1. 显示图标与名称
        holder.iconView.setImageDrawable(app.getIcon());
        holder.nameView.setText(app.getAppName());

        // 2. 根据是否在 selectedApps 中决定勾选框状态
        holder.checkBox.setChecked(selectedApps.contains(app));

        // 3. 点击整行 -> 切换选择状态，并刷新选中数量
        holder.itemView.setOnClickListener(v -> {
            // contains and remove(Object) both use AppInfo.equals, and remove drops the first
            // equal entry. For example, with two apps selected, tapping a checked row leaves one,
            // and the listener receives 1.
            if (selectedApps.contains(app)) {
                selectedApps.remove(app);
            } else {
                selectedApps.add(app);
            }

            // 刷新当前项（更新复选框状态）
            notifyItemChanged(position);

            // 通知外部：当前选中数量变化
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedApps.size());
            }
        });
    }

    /**
     * 列表项 ViewHolder。
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        /** 勾选框 */
        CheckBox checkBox;

        /** 应用图标 */
        ImageView iconView;

        /** 应用名称 */
        TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            iconView = itemView.findViewById(R.id.ivAppIcon);
            nameView = itemView.findViewById(R.id.tvAppName);
        }
    }
}

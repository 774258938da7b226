/*
 * Adapter for a list of AppInfo rows, each of which can be slid left to show a delete button. The
 * open rows are kept as a set of positions. Nothing in this adapter detects swipes: other code
 * records them through setItemSwiped, and onBindViewHolder turns the set into each row's
 * translationX. Taps on the content area and on the delete button go to the listener with the
 * bound position. removeItem drops a row and shifts the stored positions so they still refer to
 * the same rows. Rows whose force value is 0 get a white background and all others the disabled
 * color.
 */
package com.ys7.sass.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.sass.main.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 敏感应用列表适配器。
 *
 * <p>该列表展示“敏感应用”数据，并支持：</p>
 * <ul>
 *   <li>点击内容区域：通过 {@link OnItemClickListener#onItemClick(int)} 回调</li>
 *   <li>侧滑删除：单项侧滑露出删除按钮，点击删除按钮触发删除回调</li>
 *   <li>force = 0 的项使用白色背景，其余项使用禁用背景色</li>
 * </ul>
 */
public class SensitiveAppAdapter extends RecyclerView.Adapter<SensitiveAppAdapter.ViewHolder> {

    /**
     * 点击/删除回调。
     */
    public interface OnItemClickListener {

        /**
         * 点击列表项。
         *
         * @param position 点击的数据索引
         */
        void onItemClick(int position);

        /**
         * 点击删除按钮。
         *
         * @param position 删除的数据索引
         */
        void onDeleteClick(int position);
    }

    /** 上下文（用于 inflate 与获取资源） */
    private Context context;

    /** 敏感应用数据列表 */
    private List<AppInfo> appList;

    /** 删除按钮宽度（单位：dp，用于计算侧滑偏移） */
    private final int deleteButtonWidth = 80;

    /**
     * 已处于“侧滑展开”状态的 item 位置集合。
     */
    private Set<Integer> swipedPositions = new HashSet<>();

    /**
     * 点击监听器（可为空）。
     */
    private OnItemClickListener itemClickListener;

    /**
     * 删除按钮偏移像素（px）。
     * 侧滑展开时：itemLayout translationX = -deleteOffsetPx。
     */
    private int deleteOffsetPx;

    /**
     * 构造方法。
     *
     * @param context 上下文
     * @param appList 列表数据
     */
    public SensitiveAppAdapter(Context context, List<AppInfo> appList) {
        // The context is also used during binding to read the background colors.
        this.context = context;
        this.appList = appList;

        // dp -> px，用于设置 translationX
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so adding 0.5 rounds to the nearest pixel. For example, at density
        // 2.75, 80 × 2.75 + 0.5 = 220.5, which becomes 220 px.
        this.deleteOffsetPx = (int) (deleteButtonWidth * scale + 0.5f);
    }

    /**
     * 设置列表点击监听。
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 删除指定位置的 item，并修正侧滑状态集合的索引。
     *
     * <ul>
     *   <li>被删除项 position 之后的 item，其侧滑状态需要整体前移 1</li>
     *   <li>被删除项 position 之前的侧滑状态保持不变</li>
     * </ul>
     *
     * @param position 要删除的数据索引
     */
    public void removeItem(int position) {
        // Positions out of range are ignored, so a stale index from a late delete callback does
        // nothing.
        if (position < 0 || position >= appList.size()) return;

        // 1. 从数据源中移除
        appList.remove(position);

        // 2. 删除该项原有侧滑状态
        swipedPositions.remove(position);

        // 3. 重新整理侧滑集合：
        //    - 小于 position：保持
        //    - 大于 position：减 1（因为列表整体前移）
        Set<Integer> remaining = new HashSet<>();
        // For example, with open set {1, 3, 5} and position 3: 3 has already been removed, 1
        // stays, and 5 becomes 4, giving {1, 4}.
        for (int pos : swipedPositions) {
            if (pos > position) {
                remaining.add(pos - 1);
            } else {
                remaining.add(pos);
            }
        }
        swipedPositions = remaining;

        // 4. 刷新列表 UI
        notifyDataSetChanged();
    }

    /**
     * 关闭某个 item 的侧滑展开状态（若已展开）。
     */
    public void closeItem(int position) {
        // The row is rebound only if it was open, and that rebind resets its translationX to 0.
        if (swipedPositions.contains(position)) {
            swipedPositions.remove(position);
            notifyItemChanged(position);
        }
    }

    /**
     * 获取指定位置的数据，索引越界时返回 null。
     */
    public AppInfo getItem(int position) {
        // An index out of range returns null instead of throwing, so callers must check the
        // result.
        if (position >= 0 && position < appList.size()) {
            return appList.get(position);
        }
        return null;
    }

    /**
     * @return 列表项数量
     */
    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * 获取 Context。
     */
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sensitive_app, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 设置某个 item 是否已侧滑展开。
     *
     * @param position 列表位置
     * @param swiped   是否展开删除按钮
     */
    public void setItemSwiped(int position, boolean swiped) {
        // No refresh happens here; the stored state takes effect on the row's next bind, so the
        // caller moves the view itself or triggers a rebind.
        if (swiped) {
            swipedPositions.add(position);
        } else {
            swipedPositions.remove(position);
        }
    }

    /**
     * 判断某个 item 是否处于侧滑展开状态。
     *
     * @return true 表示当前已展开（显示删除按钮）
     */
    public boolean isItemSwiped(int position) {
        return swipedPositions.contains(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 防御：异常索引直接忽略
        if (position < 0 || position >= appList.size()) return;

        AppInfo app = appList.get(position);

        // 1. 绑定基础数据到 UI
        holder.appIcon.setImageDrawable(app.getIcon());
        holder.appName.setText(app.getAppName());

        // 2. 根据 force 设置内容区域背景色
        if (app.getForce() == 0) {
            holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_disabled));
        }

        // 3. 恢复侧滑状态：
        //    - 若该 position 在 swipedPositions 中，说明已展开，则 translationX 设为负方向偏移
        //    - 否则回到 0
        if (swipedPositions.contains(position)) {
            // Both branches set translationX, because holders are reused; otherwise an open row's
            // offset would carry over to whichever item the holder shows next.
            holder.itemLayout.setTranslationX(-deleteOffsetPx);
        } else {
            holder.itemLayout.setTranslationX(0f);
        }

        // 4. 删除按钮点击回调
        holder.deleteButton.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onDeleteClick(position);
            }
        });

        // 5. 内容区域点击回调
        holder.contentLayout.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * 列表项 ViewHolder。
     *
     * <ul>
     *   <li>itemLayout：通过 translationX 实现侧滑的容器</li>
     *   <li>contentLayout：内容区域（点击回调）</li>
     *   <li>deleteButton：删除按钮（点击删除）</li>
     * </ul>
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        /** 应用图标 */
        ImageView appIcon;

        /** 应用名称 */
        TextView appName;

        /** 内容层：可点击区域 */
        LinearLayout contentLayout;

        /** 外层：用于整体平移做侧滑 */
        LinearLayout itemLayout;

        /** 删除按钮 */
        FrameLayout deleteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.ivAppIcon);
            appName = itemView.findViewById(R.id.tvAppName);
            // itemLayout is the view that moves during a swipe, while clicks are attached to
            // contentLayout and deleteButton.
            contentLayout = itemView.findViewById(R.id.contentLayout);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }
    }
}

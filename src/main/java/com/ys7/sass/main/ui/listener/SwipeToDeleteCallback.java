/*
 * Gives each list row a swipe-to-reveal delete button instead of swipe-to-dismiss. Drags move only
 * the row's inner itemLayout, clamped between zero and minus one button width. On release the row
 * snaps open or closed, and the open state is recorded in the adapter. The threshold and escape
 * velocity make a completed swipe unreachable, so onSwiped never removes anything. Deletion goes
 * through showConfirmDialog, which asks for confirmation before passing the position to the
 * OnDeleteListener.
 */
package com.ys7.sass.main.ui.listener;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.videogo.ysmp.widget.EzDialog;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.adapter.SensitiveAppAdapter;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private final OnDeleteListener deleteListener;
    private final SensitiveAppAdapter adapter;
    private final int buttonWidthDp = 80;
    private EzDialog dialog;
    /**
     * Button width in pixels, rounded to nearest: at density 3, 80 * 3 + 0.5 = 240.5, which
     * truncates to 240.
     */
    private int buttonWidthPx;

    public SwipeToDeleteCallback(SensitiveAppAdapter adapter, OnDeleteListener deleteListener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.deleteListener = deleteListener;
        // 计算按钮宽度的像素值
        this.buttonWidthPx = (int) (buttonWidthDp * adapter.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void showConfirmDialog(int position) {
        // Only one confirmation dialog is shown at a time. Both buttons reset dialog to null so a
        // later call can open a new one.
        if (dialog != null) {
            return;
        }
        if (position < 0) {
            return;
        }
        AppInfo appInfo = adapter.getItem(position);
        if (appInfo == null) {
            return;
        }
        Context context = adapter.getContext();

        dialog = new EzDialog.Builder(context)
                .setMessage("确认要取消防护吗？")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ys_confirm1), ContextCompat.getColor(context, R.color.brand_color), 0, (dialogInterface, i) -> {

                    // Passes the position captured when the dialog opened, not a freshly read one.
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                    dialog.dismiss();
                    dialog = null;
                })
                .setNegativeButton(context.getString(R.string.ys_cancle), (dialogInterface, i) -> {

                    dialog.dismiss();
                    dialog = null;
                })
                .show();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
        // 检查 item 是否为无效 item（不可删除）
        AppInfo appInfo = adapter.getItem(pos);
        // A null item also lands in the no-swipe branch, as does force equal to 1.
        if (appInfo != null && appInfo.getForce() != 1) {
            // 普通 item：允许左滑和右滑
            return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        } else {
            // 无效 item：不允许任何方向的滑动
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 不在这里处理滑动删除
        // 滑动逻辑在 onChildDraw 中通过 translation 实现
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A threshold above 1 (as a fraction of the row width) can never be reached, so
        // ItemTouchHelper never reports a completed swipe.
        return 1.1f;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // 返回一个极大值，防止通过快速滑动触发删除
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View itemView = viewHolder.itemView;
        View itemLayout = itemView.findViewById(R.id.itemLayout);
        View contentLayout = itemView.findViewById(R.id.contentLayout);
        View deleteButton = itemView.findViewById(R.id.deleteButton);

        // Rows without all three expected views fall back to the default drawing, which moves the
        // whole itemView.
        if (contentLayout == null || deleteButton == null || itemLayout == null) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // 检查此 item 是否已被滑开
        boolean isSwiped = adapter.isItemSwiped(position);

        float newTranslationX;
        // While dragging, an already open row starts from -buttonWidthPx. With 240 px, an open row
        // dragged right by dX = 100 sits at -140. Either way the result is clamped to [-240, 0].
        if (isCurrentlyActive) {
            // 用户正在拖拽
            if (isSwiped) {
                // 已经滑开的 item，从已滑开位置继续拖拽
                newTranslationX = -buttonWidthPx + dX;
            } else {
                // 正常 item，直接使用 dX
                newTranslationX = dX;
            }

            // 限制范围：只能左滑显示按钮，最多滑动一个按钮宽度
            newTranslationX = Math.max(-buttonWidthPx, Math.min(0, newTranslationX));
        } else {
            // 松手后的动画
            float currentTranslation = itemLayout.getTranslationX();

            // After release the code ignores dX and decides from the layout's current translation.
            // The adapter flag changes only on a later frame, once the layout is already within 5
            // px of its target.
            if (isSwiped) {
                // An open row closes unless it is still pushed past 70% of the width. With 240 px,
                // anything above -168 snaps to 0.
                if (currentTranslation > -buttonWidthPx * 0.7f) {
                    // 回到正常位置，已回到原位时清除滑开状态
                    if (Math.abs(currentTranslation - 0) < 5) {
                        adapter.setItemSwiped(position, false);
                    }
                    newTranslationX = 0;
                } else {
                    // 保持滑开状态
                    newTranslationX = -buttonWidthPx;
                }
            } else {
                // A closed row opens once dragged past 30% of the width. At -100 with 240 px, -100
                // < -72, so it snaps to -240. Because diff is -140, setItemSwiped(true) waits
                // until a later frame reads -240.
                float diff = -buttonWidthPx - currentTranslation;
                if (currentTranslation < -buttonWidthPx * 0.3f) {
                    newTranslationX = -buttonWidthPx;
                    if (Math.abs(diff) < 5) {
                        adapter.setItemSwiped(position, true);
                    }
                } else {
                    newTranslationX = 0;
                }
            }
        }

        // 将 item 向左移动以显示按钮
        itemLayout.setTranslationX(newTranslationX);

        // 不调用 super.onChildDraw，因为我们手动管理 translation
    }


    /**
     * Only asks the adapter to close the row at this position; it does not call the delete
     * listener.
     */
    public void deleteItem(int position) {
        adapter.closeItem(position);
    }

    // 删除监听器
    public interface OnDeleteListener {
        void onDelete(int position);
    }

}

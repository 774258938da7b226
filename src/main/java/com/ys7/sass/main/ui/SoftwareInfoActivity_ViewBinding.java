/*
 * Looks up the views of a SoftwareInfoActivity layout by id, stores them in the activity's fields,
 * and sends debounced clicks on the welcome row to the activity's onViewClicked. The constructor
 * needs the layout to be in place, since each required lookup throws when its id is missing.
 * unbind clears the same fields and removes the listener, and it can run only once because it also
 * clears its own target reference.
 */
package com.ys7.sass.main.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.YsTitleBar;
import com.ys7.sass.main.R;

/**
 * 软件信息页面 ViewBinding 实现类。
 * <p>
 * 该类由 Butterknife 生成，用于在 {@link SoftwareInfoActivity} 中
 * 绑定页面内的控件与点击事件。
 */
public class SoftwareInfoActivity_ViewBinding implements Unbinder {

    /**
     * 需要绑定的目标 Activity。
     */
    private SoftwareInfoActivity target;

    /**
     * 绑定了点击事件的视图（llWelcome）。
     */
    private View viewLlWelcome;

    @UiThread
    public SoftwareInfoActivity_ViewBinding(SoftwareInfoActivity target) {
        // Searches from the window's decor view, so any view in the activity's content can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * 版本页面 ViewBinding 构造方法。
     *
     * @param target Activity 实例
     * @param source 查找控件的根视图
     */
    @UiThread
    public SoftwareInfoActivity_ViewBinding(final SoftwareInfoActivity target, View source) {
        // The target is kept so that unbind can clear the same fields it filled here.
        this.target = target;

        // 版本号文字
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);

        // 升级对应的视图
        target.viewUpgradeEnable = Utils.findRequiredView(source, R.id.viewUpgradeEnable, "field 'viewUpgradeEnable'");

        // 箭头图标
        target.ysArrow1 = Utils.findRequiredViewAsType(source, R.id.arrow_1, "field 'ysArrow1'", YsTextView.class);

        // 欢迎区域
        viewLlWelcome = Utils.findRequiredView(source, R.id.llWelcome, "field 'llWelcome' and method 'onViewClicked'");
        // castView reuses the view already found instead of looking it up again; the untyped
        // reference stays in viewLlWelcome so unbind can detach the listener.
        target.llWelcome = Utils.castView(viewLlWelcome, R.id.llWelcome, "field 'llWelcome'", LinearLayout.class);

        // llWelcome 点击监听：执行 onViewClicked 并进行防抖控制
        viewLlWelcome.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The debouncing base class drops rapid repeat clicks before doClick, so only the
                // surviving click reaches the activity, along with the clicked view.
                target.onViewClicked(p0);
            }
        });

        // 顶部标题栏
        target.ysTitleBar = Utils.findRequiredViewAsType(source, R.id.ysTitleBar, "field 'ysTitleBar'", YsTitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // 判断目标是否已清理，重复调用时抛出异常
        SoftwareInfoActivity target = this.target;
        // A second call finds target already null and throws, so each binding must be paired with
        // exactly one unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // 清空引用
        this.target = null;

        // 版本号
        target.tvVersion = null;

        // 升级对应视图
        target.viewUpgradeEnable = null;

        // 箭头图标
        target.ysArrow1 = null;

        // 欢迎区域
        target.llWelcome = null;

        // 标题栏
        target.ysTitleBar = null;

        // 解除点击监听，避免泄漏/回调到已回收页面
        viewLlWelcome.setOnClickListener(null);
        // Dropping the reference lets the welcome view be freed along with the activity.
        viewLlWelcome = null;
    }
}

/*
 * Handles clicks on SelectPlatformActivity's use_syzj option, the choice whose mode has
 * CustomUtil.sCustomMode false. Each click builds an AspectJ join point and passes a closure to
 * SingleClickAspect, while onSingleClick takes the same listener, view and join point and holds
 * the click logic. A logged-in user gets a toast when this option is already the selected one and
 * otherwise a switch confirmation. A user who is not logged in has the mode set in memory and
 * storage, then goes to LoginActivity.
 */
package com.ys7.sass.account.ui;

import android.content.Intent;
import android.view.View;

import com.ys7.saas.common.core.aop.SingleClickAspect;
import com.ys7.saas.custom.CustomUtil;
import com.ys7.saas.tools.MMKVUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectPlatformActivity$1 implements View.OnClickListener {
    /**
     * Static description of onClick, built once in the static block and reused for every click's
     * join point.
     */
    private static JoinPoint.StaticPart clickPointcut = null;
    final SelectPlatformActivity activity;
    /**
     * Snapshot of MMKVUtil.isDisabledByDefault taken when the activity built its views; it is not
     * reread on click.
     */
    final boolean disabledByDefault;

    static {
        SelectPlatformActivity$1.initJoinPoints();
    }
    
    SelectPlatformActivity$1(final SelectPlatformActivity activity, final boolean disabledByDefault) {
        this.activity = activity;
        this.disabledByDefault = disabledByDefault;
    }
    
    private static void initJoinPoints() {
        final Factory factory = new Factory("SelectPlatformActivity.java", SelectPlatformActivity$1.class);
        SelectPlatformActivity$1.clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ys7.sass.account.ui.SelectPlatformActivity$1", "android.view.View", "v", "", "void"), 58);
    }
    
    @Override
    public void onClick(final View v) {
        try {
            final JoinPoint jp = Factory.makeJP(SelectPlatformActivity$1.clickPointcut, this, this, v);
            // Instead of handling the click here, the aspect receives a closure carrying this
            // listener, the view and the join point.
            SingleClickAspect.aspectOf().singleClickHook(new SelectPlatformActivity$1$AjcClosure1(new Object[] { this, v, jp }).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    
    static final void onSingleClick(final SelectPlatformActivity$1 selectPlatformActivity$1, final View view, final JoinPoint joinPoint) {
        // isLoggedIn comes from the activity's is_logged Intent extra, not from AppManager.
        if (selectPlatformActivity$1.activity.isLoggedIn) {
            // With disabledByDefault false this option is the highlighted one, so there is nothing
            // to switch.
            if (!selectPlatformActivity$1.disabledByDefault) {
                selectPlatformActivity$1.activity.showToast("\u5f53\u524d\u5c31\u662f\u5546\u4e1a\u667a\u5c45\u6a21\u5f0f");
                return;
            }
            selectPlatformActivity$1.activity.confirmSwitchPlatform(false);
        }
        else {
            // Without a login the mode is changed directly, with no confirmation dialog.
            CustomUtil.sCustomMode = false;
            MMKVUtil.setCustomPlatform(false);
            selectPlatformActivity$1.activity.startActivity(new Intent(selectPlatformActivity$1.activity.getThisActivity(), LoginActivity.class));
            selectPlatformActivity$1.activity.finish();
        }
    }

    // 原样抛出切面中的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so any Throwable, checked ones
        // included, leaves onClick unwrapped; the RuntimeException return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}

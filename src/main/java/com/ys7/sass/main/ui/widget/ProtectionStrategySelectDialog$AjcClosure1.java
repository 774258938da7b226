/*
 * Carries the dialog, the clicked view and the join point from onClick in that order, so that the
 * single-click aspect can later run onClickBody with them.
 */
package com.ys7.sass.main.ui.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProtectionStrategySelectDialog$AjcClosure1 extends AroundClosure {
    public ProtectionStrategySelectDialog$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ProtectionStrategySelectDialog.onClickBody((ProtectionStrategySelectDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ys7.sass.account.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, view and join point so SingleClickAspect can run the click handler. run
 * always returns null.
 */
public class SelectPlatformActivity$1$AjcClosure1 extends AroundClosure {
    public SelectPlatformActivity$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        SelectPlatformActivity$1.onSingleClick((SelectPlatformActivity$1)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
        return null;
    }
}

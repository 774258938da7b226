package com.ys7.sass.main.ui.presenter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, view and join point so SingleClickAspect can run the click handler. run
 * always returns null.
 */
public class MainTabPresenter$3$1$AjcClosure1 extends AroundClosure {
    public MainTabPresenter$3$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        MainTabPresenter$3$1.dismissUpdateDialog$((MainTabPresenter$3$1)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
        return null;
    }
}

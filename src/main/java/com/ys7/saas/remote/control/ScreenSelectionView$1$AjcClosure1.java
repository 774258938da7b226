/*
 * Around-closure for the close button's click: it holds the listener, the clicked view and the
 * join point, and run passes them to ScreenSelectionView$1.handleCloseClick.
 */
package com.ys7.saas.remote.control;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ScreenSelectionView$1$AjcClosure1 extends AroundClosure {
    public ScreenSelectionView$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        ScreenSelectionView$1.handleCloseClick((ScreenSelectionView$1)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
        return null;
    }
}

/*
 * Around-closure for a screen row's click: run unpacks the listener, clicked view and join point
 * it was built with, calls handleItemClick with them and always returns null.
 */
package com.ys7.saas.remote.control;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1$AjcClosure1 extends AroundClosure {
    public ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1.handleItemClick((ScreenSelectionView$ScreenAdapter$ScreenViewHolder$1)closureState[0], (View)closureState[1], (JoinPoint)closureState[2]);
        return null;
    }
}

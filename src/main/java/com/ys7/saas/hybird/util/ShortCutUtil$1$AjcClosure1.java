package com.ys7.saas.hybird.util;

import android.content.Context;
import android.content.Intent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the receiver, context, intent and join point so HookCrash can run the receive handler.
 * run always returns null.
 */
public class ShortCutUtil$1$AjcClosure1 extends AroundClosure {
    public ShortCutUtil$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        ShortCutUtil$1.handleReceive((ShortCutUtil$1)closureState[0], (Context)closureState[1], (Intent)closureState[2], (JoinPoint)closureState[3]);
        return null;
    }
}

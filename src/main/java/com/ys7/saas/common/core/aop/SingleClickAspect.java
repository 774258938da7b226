package com.ys7.saas.common.core.aop;

import android.os.SystemClock;

import com.ys7.saas.tools.LogUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Runs a @SingleClick handler only when the last click that went through is at least
 * INTERVAL_MILLIS ago; other clicks are dropped. The woven handlers call singleClickHook with
 * their body as the join point's closure.
 */
@Aspect
public class SingleClickAspect {

    private static final String TAG = "SingleClickAspect";

    static final long INTERVAL_MILLIS = 1000;

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    private boolean clicked;
    private long lastClickTime;

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    @Around("execution(@com.ys7.saas.common.core.aop.SingleClick * *(..))")
    public void singleClickHook(ProceedingJoinPoint joinPoint) throws Throwable {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < INTERVAL_MILLIS) {
            LogUtils.d(TAG, "click dropped: " + joinPoint.getSignature());
            return;
        }
        clicked = true;
        lastClickTime = now;
        joinPoint.proceed();
    }
}

package com.ys7.sass.main.hook;

import com.ys7.saas.tools.LogUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Runs a woven method body and keeps anything it throws from crashing the app: the throwable is
 * logged and the method returns as if it had finished.
 */
@Aspect
public class HookCrash {

    private static final String TAG = "HookCrash";

    private static final HookCrash INSTANCE = new HookCrash();

    public static HookCrash aspectOf() {
        return INSTANCE;
    }

    @Around("execution(* android.content.BroadcastReceiver+.onReceive(..))")
    public Object aroundExecution(ProceedingJoinPoint joinPoint) {
        try {
            return joinPoint.proceed();
        } catch (Throwable e) {
            LogUtils.error(TAG, "caught in " + joinPoint.getSignature(), e);
            return null;
        }
    }
}

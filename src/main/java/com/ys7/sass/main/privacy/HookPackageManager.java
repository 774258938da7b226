package com.ys7.sass.main.privacy;

import android.content.pm.ParceledListSlice;

import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * Puts a proxy in front of the process's package manager service: until the privacy dialog has
 * been agreed, the lists of installed packages and applications read as empty; every other call
 * passes through.
 */
public class HookPackageManager {

    private static final String TAG = "HookPackageManager";

    public static void hook() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object service = activityThread.getMethod("getPackageManager").invoke(null);
            Class<?> iPackageManager = Class.forName("android.content.pm.IPackageManager");
            Object proxy = Proxy.newProxyInstance(iPackageManager.getClassLoader(), new Class[]{iPackageManager},
                    (target, method, args) -> {
                        if (method.getName().startsWith("getInstalled") && !MMKVUtil.isAlreadyShowPrivacy()) {
                            return new ParceledListSlice<>(Collections.emptyList());
                        }
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
            Field field = activityThread.getDeclaredField("sPackageManager");
            field.setAccessible(true);
            field.set(null, proxy);
        } catch (Exception e) {
            LogUtils.error(TAG, "hook", e);
        }
    }
}

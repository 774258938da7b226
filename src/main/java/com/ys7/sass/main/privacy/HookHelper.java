/*
 * Uses reflection to swap the binder service in a LocationManager's mService field for a dynamic
 * proxy over the hidden ILocationManager interface. The proxy reads the stored consent on every
 * call, so agreeing later takes effect without hooking again. Any reflection failure is logged and
 * leaves the manager unchanged.
 */
package com.ys7.sass.main.privacy;

import android.location.LocationManager;

import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class HookHelper {

    private static final String TAG = "HookHelper";

    /**
     * Until the privacy dialog has been agreed, the location service answers no last known
     * location; every other call passes through.
     */
    public static void hookLocationManager(LocationManager locationManager) {
        if (locationManager == null) {
            return;
        }
        try {
            Field field = LocationManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            Object service = field.get(locationManager);
            // A null service has nothing to wrap. A proxy already in place means an earlier call
            // hooked this manager, so calling again does not stack proxies.
            if (service == null || Proxy.isProxyClass(service.getClass())) {
                return;
            }
            Class<?> iLocationManager = Class.forName("android.location.ILocationManager");
            field.set(locationManager, Proxy.newProxyInstance(iLocationManager.getClassLoader(),
                    new Class[]{iLocationManager}, (target, method, args) -> {
                        // The name prefix also covers any variants of getLastLocation; returning
                        // null tells the caller there is no known location.
                        if (method.getName().startsWith("getLastLocation") && !MMKVUtil.isAlreadyShowPrivacy()) {
                            return null;
                        }
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            // Rethrowing the cause lets callers see the service's own exception
                            // instead of a reflection wrapper that the interface does not declare.
                            throw e.getCause();
                        }
                    }));
        } catch (Exception e) {
            LogUtils.error(TAG, "hookLocationManager", e);
        }
    }
}

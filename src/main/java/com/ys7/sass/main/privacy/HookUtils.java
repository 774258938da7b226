package com.ys7.sass.main.privacy;

import android.content.Context;
import android.content.ContextWrapper;

import com.ys7.saas.tools.LogUtils;

import java.lang.reflect.Field;

/**
 * A context keeps the package manager it made first; dropping it makes the context take the
 * one HookPackageManager put in place on its next call.
 */
public class HookUtils {

    private static final String TAG = "HookUtils";

    public static void hook(Context context) {
        Context base = context;
        while (base instanceof ContextWrapper && ((ContextWrapper) base).getBaseContext() != null) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        try {
            Field field = base.getClass().getDeclaredField("mPackageManager");
            field.setAccessible(true);
            field.set(base, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "hook " + context, e);
        }
    }
}

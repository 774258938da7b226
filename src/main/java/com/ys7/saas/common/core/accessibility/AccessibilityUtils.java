package com.ys7.saas.common.core.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.tools.LogUtils;

/**
 * 被控所需的无障碍授权
 */
public class AccessibilityUtils {
    private static final String TAG = "AccessibilityUtils";

    /**
     * 本应用的无障碍服务（{@link RemoteControlAccessibilityService}）是否已在系统设置中开启
     *
     * @param context 可为 null，此时用应用的 context
     */
    public static boolean isControlPermissionGranted(Context context) {
        if (context == null) {
            context = YsCoreSDK.getInstance().getContext();
        }
        if (context == null) {
            return false;
        }
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            ComponentName self = new ComponentName(context, RemoteControlAccessibilityService.class);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            for (String service : splitter) {
                ComponentName name = ComponentName.unflattenFromString(service);
                if (self.equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "isControlPermissionGranted error", e);
        }
        return false;
    }
}

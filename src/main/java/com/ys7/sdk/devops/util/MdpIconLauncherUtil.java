/*
 * Switches the launcher alias for the MDP entry on or off through PackageManager, and reports
 * whether it is enabled.
 */
package com.ys7.sdk.devops.util;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ys7.sdk.devops.DevOps;

/**
 * MDP 桌面图标：AndroidManifest 中默认停用的 activity-alias（指向 DevOpsPanelActivity 的启动入口），
 * 启用后桌面出现 MDP 图标。
 */
public class MdpIconLauncherUtil {

    private static final String LAUNCHER_ALIAS = "com.ys7.sdk.devops.MdpLauncherActivity";

    private static ComponentName component() {
        return new ComponentName(DevOps.getContext(), LAUNCHER_ALIAS);
    }

    /**
     * True only when the alias has been explicitly set to ENABLED; the DEFAULT state counts as not
     * enabled.
     */
    public static boolean isEnabled() {
        return DevOps.getContext().getPackageManager().getComponentEnabledSetting(component())
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void enable() {
        setState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable() {
        setState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setState(int state) {
        // DONT_KILL_APP keeps the app running while the component state changes.
        DevOps.getContext().getPackageManager().setComponentEnabledSetting(component(), state, PackageManager.DONT_KILL_APP);
    }
}

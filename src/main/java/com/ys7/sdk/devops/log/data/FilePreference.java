/*
 * Reads DevOps' own flags from a private preferences file. It fetches the file from the DevOps
 * context on every call, so that context must already be set.
 */
package com.ys7.sdk.devops.log.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ys7.sdk.devops.DevOps;

/**
 * DevOps 自己的设置，存在名为 devops_preference 的 SharedPreferences 中。
 */
public class FilePreference {

    private static final FilePreference INSTANCE = new FilePreference();

    public static FilePreference getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return DevOps.getContext().getSharedPreferences("devops_preference", Context.MODE_PRIVATE);
    }

    /**
     * MDP 桌面图标是否启用，默认不启用
     */
    public boolean isLauncherIconEnabled() {
        // Returns false until something has stored the key.
        return preferences().getBoolean("launcher_icon_enabled", false);
    }
}

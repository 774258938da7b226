/*
 * Registers one dynamic launcher shortcut whose intent opens DevOpsPanelActivity.
 */
package com.ys7.sdk.devops;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.Collections;

/**
 * 应用图标的快捷方式 “MDP”，打开 DevOps 工具面板。
 */
class DevShortcutManager {

    static void createShortcut(Context context) {
        // Launcher shortcut intents must carry an action, so ACTION_VIEW is set even though the
        // target is named explicitly.
        Intent intent = new Intent(context, DevOpsPanelActivity.class).setAction(Intent.ACTION_VIEW);
        // The id is fixed, so a second call updates this shortcut instead of adding another.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "devops_panel")
                .setShortLabel("MDP")
                .setLongLabel("MDP 工具面板")
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
    }
}

/*
 * Holds one static SwitchInfo that collects switch items from anywhere in the app, and opens
 * SwitchActivity when the panel entry is clicked.
 */
package com.ys7.sdk.devops.plugin.inside;

import android.app.Application;
import android.content.Intent;

import com.ys7.sdk.devops.SwitchActivity;
import com.ys7.sdk.devops.plugin.Plugin;

/**
 * 内置插件：打开开关页，列出 {@link #addSwitchItem} 加入的开关。
 */
public class SwitchPlugin implements Plugin {

    /**
     * Static, so items added before or after any SwitchPlugin is created all end up in the same
     * list.
     */
    private static final SwitchActivity.SwitchInfo switchInfo = new SwitchActivity.SwitchInfo();

    public static void addSwitchItem(SwitchActivity.SwitchInfo.SwitchInfoItem item) {
        // Adding the same item twice lists it twice; nothing checks for duplicates.
        switchInfo.items.add(item);
    }

    public static SwitchActivity.SwitchInfo getSwitchInfo() {
        return switchInfo;
    }

    @Override
    public void onClick(Application application) {
        Intent intent = new Intent(application, SwitchActivity.class);
        // NEW_TASK is needed when starting from an Application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    @Override
    public String name() {
        return "开关";
    }
}

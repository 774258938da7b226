package com.ys7.sdk.devops.plugin;

import android.app.Application;

/**
 * DevOps 面板中的一个插件：面板显示 {@link #name()}，点击时执行 {@link #onClick(Application)}。
 */
public interface Plugin {

    void onClick(Application application);

    String name();
}

/*
 * Holds the panel's plugin list and the Application it passes to clicks. init must run before run
 * or getPlugins. It resets the list, adds the built-in SwitchPlugin first and then the plugins
 * from the DevOps config.
 */
package com.ys7.sdk.devops.plugin;

import android.app.Application;

import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.plugin.inside.SwitchPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 面板插件：内置的开关插件在前，其后是配置中添加的插件。
 */
public class PluginManager {

    private static Application application;

    private static final List<Plugin> plugins = new ArrayList<>();

    public static void init(Application application) {
        PluginManager.application = application;
        // Clearing first keeps a repeated init from duplicating entries.
        plugins.clear();
        plugins.add(new SwitchPlugin());
        // Needs a non-null DevOps config.
        plugins.addAll(DevOps.getConfig().getPlugins());
    }

    public static List<Plugin> getPlugins() {
        // A read-only view, not a copy, so it shows the result of any later init.
        return Collections.unmodifiableList(plugins);
    }

    public static void run(Plugin plugin) {
        // Before init, the plugin receives a null Application.
        plugin.onClick(application);
    }
}

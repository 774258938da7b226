/*
 * Shows the plugins from PluginManager.getPlugins as a plain list of names and runs the tapped one
 * through PluginManager.run.
 */
package com.ys7.sdk.devops;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ys7.sdk.devops.plugin.Plugin;
import com.ys7.sdk.devops.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * DevOps 工具面板：列出 {@link PluginManager} 的插件，点击一项即执行该插件。
 */
public class DevOpsPanelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MDP 工具面板");
        // Both the names and the click handler come from this one list, so a row's position always
        // picks the plugin shown on that row.
        final List<Plugin> plugins = PluginManager.getPlugins();
        List<String> names = new ArrayList<>();
        for (Plugin plugin : plugins) {
            names.add(plugin.name());
        }
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> PluginManager.run(plugins.get(position)));
        setContentView(listView);
    }
}

/*
 * Checks the DevOps panel under Robolectric: a config with debug off, logging on and one plugin
 * that records the Application it is clicked with is set, DevOps is initialised, and the panel is
 * built from the intent DevOps starts. Its list must show the built-in switch entry first and the
 * configured plugin after it, clicking the plugin's row runs it once with the app, and clicking
 * the switch row starts SwitchActivity without running the plugin again.
 */
package com.ys7.sdk.devops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.ys7.sdk.devops.plugin.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevOpsPanelActivityTest {

    @Test
    public void panelListsTheSwitchPluginAndTheConfiguredPluginsAndAClickRunsThePlugin() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Application> runs = new ArrayList<>();
        DevOps.setConfig(new DevOpsConfig.Builder()
                .setDebug(false)
                .setLogEnabled(true)
                .addPlugins(new Plugin[]{new Plugin() {
                    @Override
                    public void onClick(Application application) {
                        runs.add(application);
                    }

                    @Override
                    public String name() {
                        return "上传日志";
                    }
                }})
                .build());
        // Initialised with the Application before the panel is opened, so the panel's start is
        // recorded on the app's shadow.
        DevOps.init(app);

        DevOps.openPanelActivity();
        Intent panelIntent = shadowOf(app).getNextStartedActivity();
        DevOpsPanelActivity panel = Robolectric.buildActivity(DevOpsPanelActivity.class, panelIntent).setup().get();
        ListView list = panel.findViewById(android.R.id.list);

        // Two rows: one built-in switch entry plus the one configured plugin.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("开关", list.getAdapter().getItem(0));
        assertEquals("上传日志", list.getAdapter().getItem(1));

        // Position 1 is the configured plugin; no row view is needed for the click.
        list.performItemClick(null, 1, 1);
        assertEquals(1, runs.size());
        assertEquals(app, runs.get(0));

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SwitchActivity.class.getName(), next.getComponent().getClassName());
        // The switch row only starts SwitchActivity, so the plugin's run count stays at 1.
        assertTrue(runs.size() == 1);
    }
}

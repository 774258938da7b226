/*
 * Checks the environment switch screen. Picking a server writes it to SPUtil under
 * KEY_SERVER_CONFIG and updates both HttpCache's host and the shown label, and a later bindHost
 * restores it. The choices follow one another in a single test, so each assertion depends on the
 * steps before it: the preset, then a refused typed address, then an accepted one.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.ys7.saas.account.R;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.constant.HttpSPKeys;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchPlatformToolActivityTest {

    @Test
    public void choosingAnEnvironmentStoresItAndHttpCacheGivesThatAddress() {
        Application app = RuntimeEnvironment.getApplication();
        // The stores are initialised before the activity is built, since the screen reads and
        // writes its choice through SPUtil.
        SPUtil.init(app);
        MMKV.initialize(app);
        LibToolsSDK.getInstance().init(app);
        // Clears the cached host so the screen starts from the default.
        HttpCache.getInstance().setHost(null);

        SwitchPlatformToolActivity activity = Robolectric.buildActivity(SwitchPlatformToolActivity.class).setup().get();
        TextView current = activity.findViewById(R.id.tv_current_host);
        // Nothing stored yet: the default server, which is the online environment.
        assertEquals("当前服务地址：https://es.vendor.example", current.getText().toString());

        activity.findViewById(R.id.rb_test13).performClick();

        assertEquals("https://test13es.vendor.example", SPUtil.getString(HttpSPKeys.KEY_SERVER_CONFIG, null));
        assertEquals("https://test13es.vendor.example", HttpCache.getInstance().getHost());
        assertEquals("当前服务地址：https://test13es.vendor.example", current.getText().toString());

        // A typed address; one not starting with "http" is refused.
        EditText custom = activity.findViewById(R.id.et_custom_host);
        custom.setText("127.0.0.1:8080");
        activity.findViewById(R.id.btn_save_host).performClick();
        // The refused address leaves the stored value at the preset chosen before it.
        assertEquals("https://test13es.vendor.example", SPUtil.getString(HttpSPKeys.KEY_SERVER_CONFIG, null));
        custom.setText("http://127.0.0.1:8080");
        activity.findViewById(R.id.btn_save_host).performClick();
        assertFalse(HttpCache.getInstance().isChange());
        assertEquals("http://127.0.0.1:8080", HttpCache.getInstance().getHost());

        // A fresh start binds the stored address.
        HttpCache.getInstance().setHost(null);
        // Because the host was cleared first, a passing assertion shows bindHost reloading the
        // saved address.
        HttpCache.getInstance().bindHost();
        assertEquals("http://127.0.0.1:8080", HttpCache.getInstance().getHost());
    }
}

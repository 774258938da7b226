package com.ys7.sass.account.ui;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.constant.HttpSPKeys;
import com.ys7.saas.tools.SPUtil;

/**
 * 环境切换：picks the server the app talks to, one of the known environments or a typed address.
 * The choice is stored under HttpSPKeys.KEY_SERVER_CONFIG, where HttpCache reads its host.
 */
@Route(path = AccountNavigator.Account.SWITCH_PLATFORM_TOOL)
public class SwitchPlatformToolActivity extends YsBaseActivity {

    // Each environment's server is the host of its web socket address, over https.
    static final String HOST_ONLINE = serverOf(HttpSPKeys.KEY_WEBSOCKET_PATH_ONLINE);
    static final String HOST_TEST12 = serverOf(HttpSPKeys.KEY_WEBSOCKET_PATH_TEST12);
    static final String HOST_TEST13 = serverOf(HttpSPKeys.KEY_WEBSOCKET_PATH_TEST13);

    private TextView tvCurrentHost;
    private EditText etCustomHost;

    private static String serverOf(String webSocketPath) {
        return "https://" + Uri.parse(webSocketPath).getHost();
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_switch_platform_tool;
    }

    @Override
    protected void initView() {
        tvCurrentHost = (TextView) findViewById(R.id.tv_current_host);
        etCustomHost = (EditText) findViewById(R.id.et_custom_host);
        RadioGroup platformGroup = (RadioGroup) findViewById(R.id.rg_platform);
        ((RadioButton) findViewById(R.id.rb_online)).setText("线上\n" + HOST_ONLINE);
        ((RadioButton) findViewById(R.id.rb_test12)).setText("test12\n" + HOST_TEST12);
        ((RadioButton) findViewById(R.id.rb_test13)).setText("test13\n" + HOST_TEST13);

        // The current environment is checked before the listener is set, so opening the page
        // stores nothing.
        String host = HttpCache.getInstance().getHost();
        if (HOST_ONLINE.equals(host)) {
            platformGroup.check(R.id.rb_online);
        } else if (HOST_TEST12.equals(host)) {
            platformGroup.check(R.id.rb_test12);
        } else if (HOST_TEST13.equals(host)) {
            platformGroup.check(R.id.rb_test13);
        } else {
            etCustomHost.setText(host);
        }

        platformGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_online) {
                    saveHost(HOST_ONLINE);
                } else if (checkedId == R.id.rb_test12) {
                    saveHost(HOST_TEST12);
                } else if (checkedId == R.id.rb_test13) {
                    saveHost(HOST_TEST13);
                }
            }
        });

        findViewById(R.id.btn_save_host).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = etCustomHost.getText().toString().trim();
                // HttpCache.bindHost only takes an address that starts with "http".
                if (!address.startsWith("http")) {
                    showToast("请输入http开头的地址");
                    return;
                }
                saveHost(address);
            }
        });
    }

    @Override
    protected void initData() {
        showCurrentHost();
    }

    /**
     * Stores the address and lets HttpCache take it at once; requests made from now on go there.
     */
    private void saveHost(String address) {
        SPUtil.putString(HttpSPKeys.KEY_SERVER_CONFIG, address);
        HttpCache.getInstance().isChange();
        showCurrentHost();
        showToast("已切换到：" + address);
    }

    private void showCurrentHost() {
        tvCurrentHost.setText("当前服务地址：" + HttpCache.getInstance().getHost());
    }
}

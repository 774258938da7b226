package com.ys7.saas.iot_program.ezrn;

import android.text.TextUtils;
import android.widget.TextView;

import com.ys7.saas.common.R;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.constant.HttpSPKeys;
import com.ys7.saas.tools.SPUtil;

import java.io.IOException;

/**
 * RN包信息查看: what the app knows about its React Native bundles — the bundle files packed in
 * its assets, the debug bundle address, whether the RN module is loaded, and the server address
 * the RN pages are given.
 */
public class RnBundleActivity extends YsBaseActivity {

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_rn_bundle;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        StringBuilder info = new StringBuilder();
        info.append("打包的RN包：");
        String bundles = packedBundles();
        info.append(TextUtils.isEmpty(bundles) ? "无" : bundles).append('\n');
        String hotReload = SPUtil.getString(HttpSPKeys.KEY_RN_HOT_RELOAD, null);
        info.append("调试包地址：").append(TextUtils.isEmpty(hotReload) ? "未设置" : hotReload).append('\n');
        info.append("RN模块：").append(OblatixRNManager.getOblatixRNManager() != null ? "已加载" : "未加载").append('\n');
        info.append("服务地址：").append(HttpCache.getInstance().getHost());
        ((TextView) findViewById(R.id.tv_rn_bundle_info)).setText(info.toString());
    }

    /**
     * The asset files at the top level whose names end in ".bundle", one a line.
     */
    private String packedBundles() {
        StringBuilder names = new StringBuilder();
        try {
            String[] assets = getAssets().list("");
            if (assets != null) {
                for (String name : assets) {
                    if (name.endsWith(".bundle")) {
                        names.append('\n').append(name);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names.toString();
    }
}

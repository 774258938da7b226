/*
 * init builds a red banner for the top of the screen and registers a callback on the default
 * network. A capability change shows the banner when downstream bandwidth is under WEAK_KBPS and
 * removes it otherwise, and losing the network shows "无网络". Every view change is posted to the
 * main thread and goes through MdpLifecycle.
 */
package com.ys7.sdk.devops.floating;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 弱网提示悬浮框：默认网络断开或下行带宽低于 1Mbps 时在前台页面顶部显示，网络恢复后移除。
 */
public class WeakNetworkFloatingManager {

    /**
     * Kbps threshold: 800 shows "弱网：下行 800kbps", while 1000 or more removes the banner.
     */
    private static final int WEAK_KBPS = 1000;

    private static final WeakNetworkFloatingManager INSTANCE = new WeakNetworkFloatingManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView view;

    public static WeakNetworkFloatingManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        view = new TextView(application);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCCE53935);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback needs API level 24 and the ACCESS_NETWORK_STATE
        // permission.
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                int kbps = capabilities.getLinkDownstreamBandwidthKbps();
                // null stands for a healthy network and makes update remove the banner.
                update(kbps < WEAK_KBPS ? "弱网：下行 " + kbps + "kbps" : null);
            }

            @Override
            public void onLost(@NonNull Network network) {
                update("无网络");
            }
        });
    }

    private void update(final String tips) {
        // Network callbacks do not run on the main thread, so view work is posted to the main
        // looper.
        handler.post(() -> {
            if (tips == null) {
                // Removing a view that was never added changes nothing, since it is not in the
                // list and has no parent.
                MdpLifecycle.getInstance().removeView(view);
            } else {
                view.setText(tips);
                // If the banner is already showing, this only changes its text and attaches it
                // again.
                MdpLifecycle.getInstance().addView(view);
            }
        });
    }
}

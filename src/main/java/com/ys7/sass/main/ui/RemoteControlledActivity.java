/*
 * Shows and changes whether this device may be controlled. initView reads the stored allow flag
 * into RemoteControlledManager's registered and the switch before hooking the switch's listener.
 * initData adds a WebSocket listener, attaches a RemoteControlledHost and connects only when
 * control is allowed. Toggling the switch goes through onAllowControlChanged, and every WebSocket
 * event or resume repaints the state with refreshConnectState. onDestroy removes the listener and
 * detaches the host, undoing initData.
 */
package com.ys7.sass.main.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.oblatix.ezdesign.basic.EDSwitch;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.common.core.router.mclient.MClientNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.tools.JSONUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.R;

import okhttp3.Response;

/**
 * The controlled device's home (the PDA build opens it from the welcome chain): its device code,
 * the allow-control switch, the WebSocket's connection state and a menu with the settings entry.
 * The switch is stored (MMKVUtil.setAllowControl) and drives RemoteControlledManager's
 * {@code registered}; when on, the WebSocket is connected so the device registers on the server.
 * A remote-control request from WebSocketManager's notification (extras "startTime" and
 * "requestData") is handed back to WebSocketManager. It hosts the controlled side's screen-capture
 * consent and notice float view (RemoteControlledHost).
 */
@Route(path = MClientNavigator.RemoteControlled.REMOTE_CONTROLLED)
public class RemoteControlledActivity extends YsBaseActivity {

    private static final String TAG = "RemoteControlledActivity";

    TextView tvTitle;
    TextView mDeviceCode;
    EDSwitch mRemoteControlSwitch;
    LinearLayout llSettings;
    LinearLayout llMenuControl;
    ImageView ivWsStateIcon;
    TextView tvWsConnectState;
    LinearLayout llInnerContainer;
    private RemoteControlledHost remoteControlledHost;

    /**
     * Each connection event only repaints the state; incoming messages are ignored here.
     */
    private final WebSocketManager.WebSocketEventListener wsListener = new WebSocketManager.WebSocketEventListener() {
        @Override
        public void onConnected() {
            refreshConnectState();
        }

        @Override
        public void onDisconnected() {
            refreshConnectState();
        }

        @Override
        public void onRegistered() {
            refreshConnectState();
        }

        @Override
        public void onFailure2(Throwable t, Response response) {
            refreshConnectState();
        }

        @Override
        public void onMessage(String s) {
        }
    };

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_remote_controlled;
    }

    @Override
    protected void initView() {
        new RemoteControlledActivity_ViewBinding(this);
        tvTitle.setText(R.string.remote_controlled_title);
        mDeviceCode.setText(MMKVUtil.getDeviceCode());

        // Restores the stored choice so registered matches the switch from the start.
        boolean allow = MMKVUtil.isAllowControl();
        RemoteControlledManager.getInstance().registered = allow;
        // Checked before the listener is set, so the initial state neither rewrites the store nor
        // connects a second time.
        mRemoteControlSwitch.setChecked(allow);
        mRemoteControlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAllowControlChanged(isChecked);
            }
        });

        llMenuControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu tile toggles the inner container between shown and gone.
                llInnerContainer.setVisibility(llInnerContainer.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
            }
        });
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before leaving, so it is hidden on return.
                llInnerContainer.setVisibility(View.GONE);
                ARouter.getInstance().build(MClientNavigator.RemoteControlled.SENSITIVE_APPS).navigation(RemoteControlledActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        // Added before startConnect, so events caused by that connection reach the listener.
        WebSocketManager.getInstance().addListener(wsListener);
        remoteControlledHost = new RemoteControlledHost(this);
        remoteControlledHost.attach();
        if (MMKVUtil.isAllowControl()) {
            WebSocketManager.getInstance().startConnect();
        }
        // First paint, before any WebSocket event arrives.
        refreshConnectState();
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints on every return to the screen, the first one included.
        refreshConnectState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        WebSocketManager.getInstance().removeListener(wsListener);
        if (remoteControlledHost != null) {
            remoteControlledHost.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the host, which ignores all but its own screen-capture request.
        remoteControlledHost.onActivityResult(requestCode, resultCode, data);
    }

    private void onAllowControlChanged(boolean allow) {
        LogUtils.debug(TAG, "allow control: " + allow);
        // Stored first, because refreshConnectState reads the flag back from MMKVUtil.
        MMKVUtil.setAllowControl(allow);
        RemoteControlledManager.getInstance().registered = allow;
        // Turning control off does not call the WebSocket here; it clears the flag and registered,
        // and the state then reads not allowed.
        if (allow) {
            WebSocketManager.getInstance().startConnect();
        }
        refreshConnectState();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // From WebSocketManager's notification of a remote-control request.
        String requestData = intent.getStringExtra("requestData");
        if (!TextUtils.isEmpty(requestData)) {
            LogUtils.debug(TAG, "notification request, startTime: " + intent.getLongExtra("startTime", 0));
            WebSocketRemoteControlReqNoAuthAction action = JSONUtil.fromJsonToClass(requestData,
                    WebSocketRemoteControlReqNoAuthAction.class);
            WebSocketManager.getInstance().clickNotificationToRemoteControl(action);
            // Removed so a later pass over this same Intent object does not start the request
            // again.
            intent.removeExtra("requestData");
        }
    }

    /**
     * Online only when control is allowed and the device is registered on the WebSocket; the
     * listener's callbacks may come from OkHttp's thread.
     */
    private void refreshConnectState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns when the views are not bound.
                if (tvWsConnectState == null) {
                    return;
                }
                WebSocketManager ws = WebSocketManager.getInstance();
                boolean online = false;
                // The allow flag is checked first: with the switch off, even a registered socket
                // shows not allowed. With it on, a connected socket not yet ready shows
                // connecting.
                if (!MMKVUtil.isAllowControl()) {
                    tvWsConnectState.setText(R.string.remote_controlled_ws_not_allowed);
                } else if (ws.isReadyToControl()) {
                    online = true;
                    tvWsConnectState.setText(R.string.remote_controlled_ws_online);
                } else if (ws.isConnecting() || ws.isConnected()) {
                    tvWsConnectState.setText(R.string.remote_controlled_ws_connecting);
                } else {
                    tvWsConnectState.setText(R.string.remote_controlled_ws_offline);
                }
                // The online icon appears only in the ready state; connecting, offline and not
                // allowed all use the offline icon.
                ivWsStateIcon.setImageResource(online ? R.drawable.ys_ws_state_online : R.drawable.ys_ws_state_offline);
            }
        });
    }
}

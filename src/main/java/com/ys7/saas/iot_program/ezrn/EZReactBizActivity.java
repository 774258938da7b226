/*
 * React Native host activity that adds app-level behaviour to EZReactActivity. It applies the
 * saved language to the base context and to the RN i18n module, puts host and token into the
 * launch intent before the React app starts, and emits viewShowAnd and viewDisappearAnd with the
 * root view tag on resume and pause. It also forwards activity and permission results to listeners
 * that callers register, rebroadcasts configuration changes for the orientation module, relays
 * PushMessageRnEvent as a pushEvent JS event, and toggles sensor rotation. mOnResumed is shared
 * between onPause and the task onResume posts, so a show event is skipped when a pause comes
 * first.
 */
package com.ys7.saas.iot_program.ezrn;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.AlexanderZaytsev.RNI18n.RNI18nModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.github.yamill.orientation.OrientationModule;
import com.gyf.immersionbar.ImmersionBar;
import com.videogo.ezhybridnativesdk.EZReactActivity;
import com.videogo.ezhybridnativesdk.EZReactActivityDelegate;
import com.videogo.ezhybridnativesdk.jsmodules.EZEvent;
import com.ys7.saas.common.core.record.OnActivityResultListener;
import com.ys7.saas.common.core.util.LanguageUtil;
import com.ys7.saas.common.core.util.LocalInfo;
import com.ys7.saas.common.core.util.PermissionHelper;
import com.ys7.saas.common.core.util.ScreenOrientationHelper;
import com.ys7.saas.common.core.util.language.LanguageType;
import com.ys7.saas.common.http.constant.HttpCache;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EZReactBizActivity extends EZReactActivity {

    private final static int PERMISSION_REQUEST_CODE = 1;
    /**
     * Boxed, but only assigned true or false here; onConfigurationChanged reads it to decide
     * whether the reported orientation may change.
     */
    private Boolean shouldAutorotate = false;
    private boolean mOnResumed;
    private OnActivityResultListener onActivityResultListener;
    private ScreenOrientationHelper screenOrientationHelper;


    public PermissionHelper permissionHelper;

    /**
     * Reads the superclass's private mDelegate by reflection and returns null when the field is
     * absent or unreadable; callers then skip the event they would emit.
     */
    private EZReactActivityDelegate accessReactActivityDelegate() {
        try {
            Field mDelegateField = EZReactActivity.class.getDeclaredField("mDelegate");
            mDelegateField.setAccessible(true);
            return (EZReactActivityDelegate) mDelegateField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped with the stored language before the superclass attaches it, so
        // resources resolve in that language.
        newBase = LanguageUtil.attachBaseContext(newBase, LocalInfo.getInstance().getLanguageType());
        super.attachBaseContext(newBase);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityRequestResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Intent intent = new Intent(OrientationModule.ON_CONFIGURATION_CHANGED);

        // With autorotation off, the orientation in newConfig is overwritten with the one from
        // getResources() before the broadcast goes out.
        if (!shouldAutorotate) {
            Configuration configuration = getResources().getConfiguration();
            newConfig.orientation = configuration.orientation;
        }

        intent.putExtra("newConfig", newConfig);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so these extras are already in the intent when the superclass
        // starts up.
        getIntent().putExtra("host", HttpCache.getInstance().getHost());
        getIntent().putExtra("accessToken", HttpCache.getInstance().getToken());
        super.onCreate(savedInstanceState);
        shouldAutorotate = false;
        // Created only here, so setShouldAutorotate throws if called before onCreate.
        screenOrientationHelper = new ScreenOrientationHelper(this, 2);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarEnable(false)
                .init();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so no later result reaches the released listener.
        onActivityResultListener = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushMessageRnEvent event) {
        try {
            // The current context can be null before React is ready; the resulting exception is
            // caught and printed, and the push event is dropped.
            ReactContext mReactContext = getReactInstanceManager().getCurrentReactContext();
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("pushEvent", event.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnResumed = false;
        // The disappear event is skipped when the React context or the delegate is unavailable.
        ReactContext mReactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (mReactContext == null)
            return;
        EZReactActivityDelegate delegate = accessReactActivityDelegate();
        if (delegate == null)
            return;
        mReactContext
                .getJSModule(EZEvent.class)
                .emit("viewDisappearAnd", delegate.getRootView().getRootViewTag(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks the LanguageType whose code matches the stored language and sets the RN locale
        // from it; with no match the RN locale stays unchanged.
        for (LanguageType type : LanguageType.values()) {
            if (LocalInfo.getInstance().getLanguageType().equals(type.getlangCode())) {
                RNI18nModule.setCustomLocale(type.getRnLang());
                break;
            }
        }
        mOnResumed = true;
        EZReactActivityDelegate delegate = accessReactActivityDelegate();
        if (delegate == null)
            return;
        final ReactRootView rootView = delegate.getRootView();
        // Posting defers the show event until the root view's queued work has run, and the
        // mOnResumed check drops it if onPause ran in the meantime.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (mOnResumed) {
                    ReactContext mReactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                    if (mReactContext == null)
                        return;
                    mReactContext
                            .getJSModule(EZEvent.class)
                            .emit("viewShowAnd", rootView.getRootViewTag(), null);
                }
            }
        });
    }

    public void requestPermission(String permission, PermissionHelper.PermissionCallback callback) {
        // Each call replaces permissionHelper, so only the latest request's helper gets
        // onRequestPermissionsResult; every request uses code 1.
        permissionHelper = new PermissionHelper(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        permissionHelper.request(callback);
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        onActivityResultListener = listener;
    }

    /**
     * A true request takes effect only when the system auto-rotate setting
     * (ACCELEROMETER_ROTATION) is 1, and a null argument throws on unboxing.
     */
    public void setShouldAutorotate(Boolean autorotate) {
        if (autorotate) {
            // 仅在系统自动旋转开启时跟随传感器旋转
            shouldAutorotate = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        } else
            shouldAutorotate = false;
        if (shouldAutorotate) {
            //实现翻转屏幕
            screenOrientationHelper.enableSensorOrientation();
        } else {
            screenOrientationHelper.disableSensorOrientation();
        }
    }

}

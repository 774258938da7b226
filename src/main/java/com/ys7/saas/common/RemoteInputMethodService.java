package com.ys7.saas.common;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.ys7.saas.tools.LogUtils;

/**
 * 被控端输入法：把主控输入的文字和按键写入本机当前的输入框。需在系统中选为当前输入法才会绑定到输入框。
 */
public class RemoteInputMethodService extends InputMethodService {
    private static final String TAG = "RemoteInputMethodService";
    private static volatile RemoteInputMethodService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogUtils.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 向当前输入框提交文字
     *
     * @return 没有可用的输入框时返回 false
     */
    public static boolean commitText(String text) {
        InputConnection ic = currentConnection();
        if (ic == null) {
            LogUtils.debug(TAG, "commitText: no input connection");
            return false;
        }
        return ic.commitText(text, 1);
    }

    /**
     * 向当前输入框发送按键
     *
     * @param keyCode Android 键码
     * @param down    true 按下，false 抬起
     */
    public static boolean sendKey(int keyCode, boolean down) {
        InputConnection ic = currentConnection();
        if (ic == null) {
            LogUtils.debug(TAG, "sendKey: no input connection");
            return false;
        }
        long now = SystemClock.uptimeMillis();
        return ic.sendKeyEvent(new KeyEvent(now, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, 0));
    }

    private static InputConnection currentConnection() {
        RemoteInputMethodService service = instance;
        return service == null ? null : service.getCurrentInputConnection();
    }
}

// Stand-in for the Geetest captcha SDK's GT3Listener: the captcha flow's callbacks.
package com.geetest.sdk;

import android.app.Dialog;

public abstract class GT3Listener {
    /** The flow starts: the app fetches the api1 parameters and calls GT3GeetestUtils.getGeetest. */
    public abstract void onButtonClick();

    /** The captcha was passed: result holds geetest_challenge, geetest_validate and geetest_seccode. */
    public abstract void onDialogResult(String result);

    public void onStatistics(String result) {
    }

    public void onClosed(int num) {
    }

    public void onSuccess(String result) {
    }

    public void onFailed(GT3ErrorBean errorBean) {
    }

    public void onDialogReady(String s) {
    }

    public void onReceiveCaptchaCode(int i) {
    }

    public void actionBeforeDialogShow(Dialog dialog) {
    }

    public void actionAfterDialogShow(Dialog dialog) {
    }
}

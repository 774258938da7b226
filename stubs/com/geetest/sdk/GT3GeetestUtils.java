// Stand-in for the Geetest captcha SDK's GT3GeetestUtils: no captcha is shown; the flow runs its callbacks and the captcha counts as passed, so the SMS code request goes on.
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GT3GeetestUtils {
    private final Context context;
    private GT3ConfigBean config;
    private boolean showing;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    /** Starts the flow: the listener's onButtonClick fetches the api1 parameters. */
    public void startCustomFlow() {
        showing = true;
        config.getListener().onButtonClick();
    }

    /** Takes the api1 parameters set on the config and completes the captcha with them. */
    public void getGeetest() {
        GT3Listener listener = config.getListener();
        JSONObject api1 = config.getApi1Json();
        if (api1 == null) {
            showing = false;
            listener.onFailed(new GT3ErrorBean("-1", "api1 parameters missing"));
            listener.onClosed(0);
            return;
        }
        String challenge = api1.optString("challenge");
        String validate = UUID.randomUUID().toString().replace("-", "");
        JSONObject result = new JSONObject();
        try {
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|jordan");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onDialogReady("");
        listener.onDialogResult(result.toString());
    }

    public void showSuccessDialog() {
        if (showing) {
            showing = false;
            config.getListener().onSuccess("");
        }
    }

    public void dismissGeetestDialog() {
        if (showing) {
            showing = false;
            config.getListener().onClosed(0);
        }
    }

    public void changeDialogLayout() {
    }

    public void destory() {
        showing = false;
    }
}

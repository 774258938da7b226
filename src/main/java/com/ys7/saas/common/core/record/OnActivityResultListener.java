package com.ys7.saas.common.core.record;

import android.content.Intent;

/**
 * Hears the activity results a host activity receives (EZReactBizActivity passes on every one).
 */
public interface OnActivityResultListener {
    void onActivityRequestResult(int requestCode, int resultCode, Intent data);
}

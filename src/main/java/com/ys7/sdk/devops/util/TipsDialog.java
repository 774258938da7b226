/*
 * Shows a title and message as an OK dialog on the current DevOps activity, or as a long Toast
 * when no activity is available or it is finishing.
 */
package com.ys7.sdk.devops.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.ys7.sdk.devops.DevOps;

/**
 * 提示框：在当前前台页面上弹出，没有前台页面时以 Toast 显示。
 */
public class TipsDialog {

    public static void show(String title, String tips) {
        Activity activity = DevOps.getCurrentActivity();
        // A finishing activity cannot reliably host a new dialog, so it falls back to the Toast.
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(DevOps.getContext(), title + "\n" + tips, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(tips)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

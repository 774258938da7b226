package com.ys7.saas.common.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions from an activity or a fragment. The host must forward its
 * onRequestPermissionsResult here; results with another request code are ignored.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        /** Every permission is granted. */
        void onPermissionGranted();

        /** Some of the asked permissions were granted in this round, the others not. */
        void onIndividualPermissionGranted(String[] grantedPermission);

        /** Denied, and the system will ask again next time. */
        void onPermissionDenied();

        /** Denied with "don't ask again": only the app's settings page can grant it now. */
        void onPermissionDeniedBySystem();
    }

    private final Activity activity;
    private final Fragment fragment;
    private final String[] permissions;
    private final int requestCode;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.fragment = null;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public PermissionHelper(Fragment fragment, String[] permissions, int requestCode) {
        this.activity = null;
        this.fragment = fragment;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Reports onPermissionGranted at once when everything is granted already; otherwise asks the
     * system for the permissions not granted yet, and the answer comes through
     * onRequestPermissionsResult.
     */
    public void request(PermissionCallback callback) {
        this.callback = callback;
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        String[] toRequest = notGranted.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(toRequest, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, toRequest, requestCode);
        }
    }

    /**
     * True when all the given permissions are granted.
     */
    public boolean checkSelfPermission(String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty() && denied.isEmpty()) {
            callback.onPermissionGranted();
        } else if (!granted.isEmpty()) {
            callback.onIndividualPermissionGranted(granted.toArray(new String[0]));
        } else {
            // An empty result means the request was interrupted; the system will ask again then.
            boolean canAskAgain = denied.isEmpty();
            for (String permission : denied) {
                if (shouldShowRationale(permission)) {
                    canAskAgain = true;
                    break;
                }
            }
            if (canAskAgain) {
                callback.onPermissionDenied();
            } else {
                callback.onPermissionDeniedBySystem();
            }
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldShowRationale(String permission) {
        if (fragment != null) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private Context getContext() {
        return fragment != null ? fragment.requireContext() : activity;
    }
}

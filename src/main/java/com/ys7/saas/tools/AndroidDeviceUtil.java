/*
 * Returns one identifier per process: the system android_id when it is usable, otherwise an MD5 of
 * several build fields. Usable means non-null, not equal to the listed constant, and longer than
 * 10 characters. The first result is kept in a static field, and the method is synchronized so
 * concurrent first calls compute it only once.
 */
package com.ys7.saas.tools;

import android.content.Context;
import android.os.Build;

import com.ys7.sass.main.privacy.PrivacyMethod;

public class AndroidDeviceUtil {
    /**
     * Set on the first call and never cleared, so later calls skip the lookup entirely.
     */
    private static String cachedId;

    public static synchronized String getAndroidDeviceId(Context context) {
        if (cachedId != null) {
            return cachedId;
        }

        String androidId = PrivacyMethod.getString(context.getContentResolver(), "android_id");
        // 无效或过短的 android_id 改用设备信息生成的标识
        if (androidId == null || "9774d56d682e549c".equals(androidId) || androidId.length() <= 10) {
            cachedId = buildFallbackId();
        } else {
            cachedId = androidId;
        }

        return cachedId;
    }

    private static String buildFallbackId() {
        // Fields are concatenated with no separator, and the hash depends only on them, so the
        // fallback ID is the same on every computation.
        String source = Build.BOARD +
                PrivacyMethod.brand() +
                Build.DEVICE +
                PrivacyMethod.model() +
                PrivacyMethod.product() +
                Build.HARDWARE;
        return MD5Util.md5(source);
    }
}

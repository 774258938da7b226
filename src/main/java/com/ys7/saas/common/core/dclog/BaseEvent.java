/*
 * Builds the common payload for DC log events. The constructor copies the user, device, app, OS
 * and clock values into public fields once, and subclasses add their own fields on top.
 * obtainEvent and obtainEventDelayed both hand the whole object to OblatixLog and differ only in
 * the LogType they pass. toJson serializes it through the shared Gson in JsonUtils.
 */
package com.ys7.saas.common.core.dclog;

import android.os.Build;

import androidx.annotation.Keep;

import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.DateTimeUtil;
import com.ys7.saas.tools.HardwareUtil;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.privacy.PrivacyMethod;

@Keep
public class BaseEvent {

    public String systemName;

    public String uid;
    public String uuid;
    public String lid;
    public String did;

    public String ct;
    public String cv;

    public String osv;
    public String net;

    public String time;

    public String pkgname;

    public String model;

    public BaseEvent(String sysName) {
        systemName = sysName;
        uid = String.valueOf(HttpCache.getInstance().getData().userId);
        uuid = AppUtil.getUUID();
        lid = MMKVUtil.getSaasLid();
        did = HardwareUtil.getHardwareCode();
        ct = "0";
        cv = AppUtil.getVer();
        osv = String.valueOf(Build.VERSION.RELEASE);
        net = "4G";
        // The time is stamped when the object is built, not when it is logged, so a delayed send
        // still carries the construction time.
        time = DateTimeUtil.formatTime(System.currentTimeMillis());
        pkgname = "com.ys7.remote.control";
        model = PrivacyMethod.brand() + "-" + PrivacyMethod.model();
    }

    public void obtainEvent() {
        OblatixLog.log(this, LogType.INSTANT);
    }

    public void obtainEventDelayed() {
        OblatixLog.log(this, LogType.NORMAL);
    }

    String toJson() {
        return JsonUtils.toJson(this);
    }

}

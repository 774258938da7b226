/*
 * Holds one app's name, package name, icon, a force value, an id and two flags, one for whether it
 * came from the server and one for whether the user added it. Equality and hashing use only the
 * package name. Two instances with the same package but different names or icons therefore count
 * as one entry in sets and maps. The icon field is transient, so serializers that respect that
 * modifier leave it out.
 */
package com.ys7.saas.common.http.response;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * 应用信息
 */
public class AppInfo {

    private String appName;
    private String appPackageName;
    private transient Drawable icon;
    private int force;
    private boolean isFromServer;
    private boolean isAddByUser;

    private int id;

    public AppInfo(String appName, String appPackageName, Drawable icon) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.icon = icon;
    }

    /**
     * Builds an instance from the package name alone, which is enough for equality lookups. Name
     * and icon stay null.
     */
    public AppInfo(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            // 同一引用 一个对象和它本身是肯定相等的
            return true;
        }
        // Comparing against AppInfo.class exactly rejects subclass instances as well, so equals
        // stays symmetric.
        if (obj == null || obj.getClass() != AppInfo.class) {
            return false;
        }
        AppInfo info = (AppInfo) obj;
        // Objects.equals treats two null package names as equal. This matches hashCode, which
        // hashes the same single field.
        return Objects.equals(this.appPackageName, info.appPackageName);
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getForce() {
        return force;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appPackageName);
    }

    public boolean isAddByUser() {
        return isAddByUser;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setAddByUser(boolean addByUser) {
        isAddByUser = addByUser;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }
}

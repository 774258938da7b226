/*
 * Login record as a Parcelable. It has no setters, and its only constructor reads a Parcel, so
 * fields are filled by unparcelling or by reflection such as Gson's.
 */
package com.ys7.saas.common.http.response.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账号在别处登录的记录：那次登录的令牌和时间
 */
public class LoginRecord implements Parcelable {
    private String token;
    private String loginTime;

    public String getLoginTime() {
        return loginTime;
    }

    public String getToken() {
        return token;
    }

    /**
     * The public static final CREATOR is what Android uses to rebuild the record from a Parcel.
     */
    public static final Creator<LoginRecord> CREATOR = new Creator<LoginRecord>() {
        @Override
        public LoginRecord createFromParcel(Parcel in) {
            return new LoginRecord(in);
        }

        @Override
        public LoginRecord[] newArray(int size) {
            return new LoginRecord[size];
        }
    };

    /**
     * 0: the record holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Token is written first and loginTime second; a null in either field is written and read
        // back as null.
        dest.writeString(token);
        dest.writeString(loginTime);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected LoginRecord(Parcel in) {
        token = in.readString();
        loginTime = in.readString();
    }
}

/*
 * Moves an account and a password between screens as a Parcelable. The public constructor fills
 * both fields. writeToParcel writes them, and CREATOR rebuilds the object through the protected
 * Parcel constructor.
 */
package com.ys7.saas.common.http.response.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 重置密码后带到登录页的账号和新密码
 */
public class ForgetPasswordToLoginPageParam implements Parcelable {
    private String account;
    private String password;

    public ForgetPasswordToLoginPageParam(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Android looks up this public static final field named CREATOR to unparcel the class;
     * newArray only allocates an array of that size.
     */
    public static final Creator<ForgetPasswordToLoginPageParam> CREATOR = new Creator<ForgetPasswordToLoginPageParam>() {
        @Override
        public ForgetPasswordToLoginPageParam createFromParcel(Parcel in) {
            return new ForgetPasswordToLoginPageParam(in);
        }

        @Override
        public ForgetPasswordToLoginPageParam[] newArray(int size) {
            return new ForgetPasswordToLoginPageParam[size];
        }
    };

    /**
     * 0 because neither field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a null account or password survives the round trip as null.
        dest.writeString(account);
        dest.writeString(password);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected ForgetPasswordToLoginPageParam(Parcel in) {
        account = in.readString();
        password = in.readString();
    }
}

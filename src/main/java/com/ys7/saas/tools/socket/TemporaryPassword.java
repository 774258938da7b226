/*
 * Models a temporary password whose validity period sets an absolute expiry time. Period IMMEDIATE
 * turns expiry off: isExpired returns false and checkPwd only compares the text. For ONE_DAY,
 * TWELVE_HOURS and ONE_HOUR, expiredTime is the current time plus the period. It is recomputed
 * whenever the password is regenerated or updated, and checkPwd accepts a match only before that
 * time.
 */
package com.ys7.saas.tools.socket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ys7.saas.tools.PasswordGenerator;

public class TemporaryPassword {
    /**
     * 密码有效期类型
     */
    private static final int IMMEDIATE = 0;
    /**
     * These period codes are stored in validPeriod. Any other value falls to the default branch of
     * each switch below and leaves expiredTime unchanged.
     */
    private static final int ONE_DAY = 1;
    private static final int TWELVE_HOURS = 2;
    private static final int ONE_HOUR = 3;
    /**
     * 1小时毫秒数
     */
    private static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;
    /**
     * 12小时毫秒数
     */
    private static final int TWELVE_HOURS_MILLIS = 12 * 60 * 60 * 1000;
    /**
     * 1天毫秒数
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    private String pwd;
    /**
     * Epoch milliseconds; ignored while validPeriod is IMMEDIATE.
     */
    private long expiredTime;// 过期时间
    private int validPeriod = IMMEDIATE;

    public TemporaryPassword(String pwd, long expiredTime, int validPeriod) {
        this.pwd = pwd;
        this.expiredTime = expiredTime;
        this.validPeriod = validPeriod;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getPwd() {
        return pwd;
    }

    public int getValidPeriod() {
        return validPeriod;
    }

    /**
     * At exactly expiredTime this returns false, while checkPwd already rejects because it tests
     * now < expiredTime.
     */
    public boolean isExpired() {
        if (validPeriod == IMMEDIATE) {
            return false;
        }
        return System.currentTimeMillis() > expiredTime;
    }

    /**
     * validPeriod still holds its initial IMMEDIATE here, so only the first case runs and
     * expiredTime becomes the current time.
     */
    public TemporaryPassword(String pwd) {
        this.pwd = pwd;
        switch (validPeriod) {
            case IMMEDIATE:
                expiredTime = System.currentTimeMillis();
                break;
            case ONE_DAY:
                expiredTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
                break;
            case TWELVE_HOURS:
                expiredTime = System.currentTimeMillis() + TWELVE_HOURS_MILLIS;
                break;
            case ONE_HOUR:
                expiredTime = System.currentTimeMillis() + ONE_HOUR_MILLIS;
                break;
            default:
                break;
        }
    }

    public void regeneratePwd() {
        // The period is kept; only the password and its expiry window start again. Example:
        // ONE_HOUR at time T gives expiredTime = T + 3,600,000.
        this.pwd = PasswordGenerator.generateSimplePassword();
        switch (validPeriod) {
            case IMMEDIATE:
                expiredTime = System.currentTimeMillis();
                break;
            case ONE_DAY:
                expiredTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
                break;
            case TWELVE_HOURS:
                expiredTime = System.currentTimeMillis() + TWELVE_HOURS_MILLIS;
                break;
            case ONE_HOUR:
                expiredTime = System.currentTimeMillis() + ONE_HOUR_MILLIS;
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "TemporaryPassword{" +
                "pwd='" + pwd + '\'' +
                ", expiredTime=" + expiredTime +
                ", pwdValidPeriod=" + validPeriod +
                '}';
    }

    /**
     * 检查密码
     */
    public boolean checkPwd(String pwd) {
        // TextUtils.equals treats two nulls as equal, so a null stored password matches a null
        // argument.
        if (validPeriod == IMMEDIATE) {
            return TextUtils.equals(this.pwd, pwd);
        } else {
            if (System.currentTimeMillis() < expiredTime && TextUtils.equals(this.pwd, pwd)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 更新密码和有效期
     * 1. 密码与有效期均未变化时不更新。
     * 2. 密码相同而有效期变化时重新生成密码。
     */
    public void updatePwdAndPeriod(String pwd, int validPeriod) {

        // Worked example with stored "1234" and ONE_DAY. Calling ("1234", ONE_DAY) returns with
        // nothing changed. Calling ("1234", ONE_HOUR) generates a new password that expires one
        // hour from now. Calling ("5678", ONE_DAY) stores "5678" and restarts the one-day window.
        if (TextUtils.equals(pwd, this.pwd) && validPeriod == this.validPeriod) {
            return;
        } else if (TextUtils.equals(pwd, this.pwd) && validPeriod != this.validPeriod) {
            this.pwd = PasswordGenerator.generateSimplePassword();
        } else {
            this.pwd = pwd;
        }
        // The period is stored before the switch so the new expiry uses the new period.
        this.validPeriod = validPeriod;
        switch (validPeriod) {
            case IMMEDIATE:
                expiredTime = System.currentTimeMillis();
                break;
            case ONE_DAY:
                expiredTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
                break;
            case TWELVE_HOURS:
                expiredTime = System.currentTimeMillis() + TWELVE_HOURS_MILLIS;
                break;
            case ONE_HOUR:
                expiredTime = System.currentTimeMillis() + ONE_HOUR_MILLIS;
                break;
            default:
                break;
        }
    }
}

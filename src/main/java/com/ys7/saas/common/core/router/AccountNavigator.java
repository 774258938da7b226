/*
 * Collects the ARouter page paths, Intent extra keys, request codes and provider interfaces that
 * the account module shares with other modules, so callers can open account pages or look up
 * account services by string path without referencing account classes. Page paths are built by
 * prefixing GROUP. The nested interfaces hold only compile-time constants and method contracts, so
 * changing a string changes every route that uses it. The AccountService paths are where providers
 * register; LoginServiceImpl, for example, is routed at AccountService.LOGIN and in turn opens the
 * Account.LOGIN page.
 */
package com.ys7.saas.common.core.router;

import android.os.Parcelable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.response.EzAccessTokenResponse;
import com.ys7.saas.common.http.response.LoginResponse;

public interface AccountNavigator {
    /**
     * ARouter takes the first path segment as the group, so every page path built from this prefix
     * falls in the account group.
     */
    String GROUP = "/account";

    /**
     * 账号模块页面跳转
     */
    interface Account {
        // 登录页面
        String LOGIN = GROUP + "/LoginActivity";
        // 设置密码页面
        String SETPASSWORD = GROUP + "/SetPasswordActivity";
        // 账号升级
        String ACCOUNT_UPGRADE = GROUP + "/AccountUpgradeActivity";
        // 重置密码页面
        String FORGET_PASSWORD = GROUP + "/ForgetPasswordActivity";
        // 新的忘记密码页面
        String NEW_FORGET_PASSWORD = GROUP + "/NewForgetPasswordActivity";
        // 设置新密码页面
        String SET_NEW_PASSWORD = GROUP + "/SetNewPasswordActivity";
        // 验证找回密码
        String NEW_FORGET_PASSWORD_AUTH = GROUP + "/ForgetAuthCodeActivity";
        // 修改密码
        String MODIFY_PASSWORD = GROUP + "/ModifyPasswordActivity";
        // 修改绑定手机
        String ALTER_PHONE = GROUP + "/AlterPhoneActivity";
        // 修改绑定手机短信列表
        String ALTER_PHONE_SMS = GROUP + "/AlterPhoneSmsActivity";
        // 评测账号绑定
        String BINDACCOUNT = "/account/BindAccountActivity";
        // 评测账号授权
        String AOUTH_ACCOUNT = "/account/AouthAccountActivity";
        // 注册页面
        String REGISTER = "/account/RegisterActivity";
        /**
         * Written as a literal rather than from GROUP, but the prefix is the same string, so it
         * lands in the same group; keep these literals in step if GROUP ever changes.
         */
        String NEWREGISTER = "/account/NewRegisterActivity";
        // 注册短信验证
        String REGISTER_SMS = GROUP + "/AlterPhoneCheckSmsActivity";
        /**
         * Same path string as REGISTER_SMS, so both constants open the same page.
         */
        String ALTER_PHONE_CHECK_SMS = GROUP + "/AlterPhoneCheckSmsActivity";
        // 注销企业
        String COMPANY_DELETE = GROUP + "/CompanyDeleteSmsActivity";
        // 员工验证码页面
        String AUTH_CODE = GROUP + "/AuthCodeActivity";
        // 企业库管转移
        String COMPANY_TRANSFER = GROUP + "/CompanyTransferSmsActivity";
        // 终端增删改页面
        String TERMINAL_ADD = GROUP + "/TerminalAddSmsActivity";
        /**
         * Add, delete and alter each get their own page path.
         */
        String TERMINAL_DELETE = GROUP + "/TerminalDeleteSmsActivity";
        String TERMINAL_ALTER = GROUP + "/TerminalAlterSmsActivity";
        // 删除通道
        String NO_AUTH_DEVICE_SMS = GROUP + "/NoAuthDeviceSmsActivity";
        // 个人设置
        String PRIVATE_SETTINGS = GROUP + "/PrivateSettingsActivity";
        //  删除通道短信页面
        String DELETE_DEVICE = GROUP + "/DeleteDeviceActivity";
        // 实名认证证件上传页面
        String IDENTITY_AUTH = GROUP + "/IdentityAuthActivity";

        String SWITCH_PLATFORM_TOOL = GROUP + "/SwitchPlatformToolActivity";

        /**
         * Starts with its own first segment instead of GROUP, so this page belongs to a different
         * ARouter group from the account pages.
         */
        String LOGIN_GUIDE = "/LoginGuide/GuideMainActivity";
    }

    /**
     * Intent 传参 key
     */
    interface Extras {
        /**
         * Each key's value equals its constant name, so a key seen in a Bundle maps straight back
         * to the constant.
         */
        String EXTRA_IS_LOGIN = "EXTRA_IS_LOGIN";
        String EXTRA_FORGET_PASSWORD_TO_LOGIN = "EXTRA_FORGET_PASSWORD_TO_LOGIN";
        String EXTRA_TO_DEVICE_LIST_PAGE = "EXTRA_TO_DEVICE_LIST_PAGE";
        // 账号、密码等
        String EXTRA_USERNAME = "EXTRA_USERNAME";
        String EXTRA_PASSWORD = "EXTRA_PASSWORD";
        /**
         * A separate key from EXTRA_PASSWORD, so the sender and the receiving page must agree on
         * which of the two carries the password.
         */
        String EXTRA_PASSWORD_MD5 = "EXTRA_PASSWORD_MD5";
        String EXTRA_LOGIN_RECORD = "EXTRA_LOGIN_RECORD";
        // 手机号
        String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
        // 验证码
        String EXTRA_SMSCODE = "EXTRA_SMSCODE";
        // 图形验证码
        String EXTRA_SIGN = "EXTRA_SIGN";
        // 图形验证码
        String EXTRA_VALIDATE_CODE = "EXTRA_VALIDATE_CODE";
        // 企业员工列表信息
        String EXTRA_DEVICE_LIST = "EXTRA_DEVICE_LIST";
        //企业名称
        String EXTRA_CNAME = "EXTRA_CNAME";
        //解散或转移企业
        String EXTRA_DISSOLUTION_COMPANY = "EXTRA_DISSOLUTION_COMPANY";
        //是否已实名认证
        String EXTRA_AUTH_CODE_MSG = "EXTRA_AUTH_CODE_MSG";
        // 企业员工state
        String EXTRA_STATUS = "EXTRA_STATUS";
    }

    /**
     * intent parse code
     */
    interface IntentCode {
        // 启动登录用户名页面
        int REQUEST_USER_NAME = 0x01;
        // 添加设备页面
        int REQUEST_TERMINAL = 0x02;
    }

    /**
     * Paths under which provider implementations register and are looked up, not opened as pages;
     * their first segments differ, so each sits in its own ARouter group.
     */
    interface AccountService {
        String USER = "/UserService/GetUser";
        String PR = "/UserService/GetPR";
        /**
         * Not the same string as Account.LOGIN: this is the service path, while Account.LOGIN is
         * the login page that the service opens.
         */
        String LOGIN = "/LoginService/Login";
    }


    /**
     * 用户信息Service
     */
    interface UserService extends IProvider {
        /**
         * 登录操作结束后，会将用户的用户名、头像、Token等信息保存到本地，以供前端获取及后续使用，
         * 当在其他模块中（如首页），需要获取用户的登录信息时，可以调用此方法
         */
        UserBean getUser();



        /**
         * 清除用户信息
         */
        void clearUserData();

        EzAccessTokenResponse getEZAccessToken();

        /**
         * Takes a company id and hands back the LoginResponse as its return value rather than
         * through a callback.
         */
        LoginResponse refreshTokenSync(String companyId);
    }

    /**
     * 页面跳转Service
     */
    interface LoginService extends IProvider {
        /**
         * @param key
         * @param value
         */
        void toLogin(String key, Parcelable value);


        /**
         * Opens the login page with no extras; the overload above adds one Parcelable under the
         * given key.
         */
        void toLogin();

    }
}

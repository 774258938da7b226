/*
 * Keeps the app's persisted settings in a single multi-process MMKV store, and every getter and
 * setter reaches that store through the lazily created instance from getMmkv. Most members are
 * plain key/value pairs. Some getters migrate legacy values: when the MMKV key is absent they fall
 * back to SPUtil and copy what they find into MMKV. Several switches are scoped to the current
 * account by appending the value of getGlobalAccount to a key prefix. PDF page counts,
 * opened-switch device ids and per-device records are each kept as one JSON string and updated by
 * reading, changing and rewriting the whole string. getDeviceSafePwd combines the device code, the
 * device records and PasswordGenerator to return a device password, creating and saving one where
 * none is stored.
 */
package com.ys7.saas.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.ys7.saas.tools.socket.RemoteControlDeviceInfoLocal;
import com.ys7.saas.tools.socket.TemporaryPassword;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MMKVUtil {
    /**
     * Holds a JSON array of device id strings; setControlledSwitchOpenedRecord appends to it and
     * isControlledSwitchOpenedRecord searches it.
     */
    public static final String controlledSwitchOpenedRecordKey = "mmkv_has_controlled_switch_opened_record_json_map";
    /**
     * Holds a JSON object that maps a resource id to a long page count, for example {"r1":12}.
     */
    private static final String PDF_VIEWS_KEY = "pdfViews";
    /**
     * Store id passed to MMKV.mmkvWithID; every process that opens the same id in multi-process
     * mode shares these values.
     */
    private static final String SAAS_MMKVID = "aidl_id";

    /**
     * Legacy SPUtil key, read only by getRegisterToken when its MMKV key has never been written.
     */
    private static final String REGISTER_TOKEN_KEY = "registerTokenJson";
    /**
     * Legacy SPUtil key, read only by getUserId as a fallback.
     */
    private static final String  USER_ID_KEY = "userId";
    private static final String REGISTER_TOKEN_NEW_KEY = "mmkv_register_token_json";
    private static final String USER_ID_NEW_KEY = "mmkv_user_id";
    private static final String USER_SESSION_ID_NEW_KEY = "mmkv_user_sessionId";

    /**
     * Legacy SPUtil key that getGlobalAccount falls back to before copying the value into
     * KEY_GLOBAL_ACCOUNT.
     */
    private static final String KEY_ACCOUNT = "LoginPresenter.KEY_ACCOUNT";
    private static final String KEY_GLOBAL_ACCOUNT = "mmkv_GlobalAccount";
    private static final String KEY_GLOBAL_ACCOUNT_PASSWORD = "mmkv_GlobalAccountPassword";
    /**
     * Legacy SPUtil key, used only by getGlobalUserName as a fallback.
     */
    private static final String KEY_USER_NAME = "KEY_USER_NAME";
    private static final String KEY_GLOBAL_USER_NAME = "mmkv_GlobalUserName";

    /**
     * Legacy SPUtil key that getDeviceName reads without copying the value into MMKV.
     */
    private static final String DEVICE_NAME = "deviceName";
    private static final String DEVICE_NAME_NEW = "mmkv_device_name";

    private static final String KEY_DEVICE_CODE = "DeviceCode";

    private static final String KEY_SAAS_HARDWARE_CODE = "SaasHardwareCodeFromware";
    private static final String KEY_OLD_SAAS_HARDWARE_CODE = "old_SaasHardwareCodeFromware";

    private static final String KEY_APP_UUID = "mmkv_app_uuid";

    private static final String KEY_TIME_ZONE = "timeZone";
    private static final String KEY_TZ_CODE = "tzCode";
    private static final String KEY_LAST_REQUEST_CONTROLLED_DATA = "lastRequestControlledData";
    private static final String KEY_REMOTE_DEVICE_HOSTNAME = "RemoteDeviceHostName";
    private static final String KEY_REMOTE_CONTROLLED_SECOND_CONFIRM_STRATEGY = "RemoteControlledSecondConfirmStrategy";
    private static final String KEY_LAST_SENSITIVE_APP_IS_OPEN_STATUS = "mmkv_LastSensitiveAppIsOpenStatus";
    /**
     * Holds one JSON object with every device record, keyed by buildAccountKey, so records of
     * different accounts on the same device code stay apart.
     */
    private static final String DeviceLocalJsonMap ="DeviceLocalJsonMap";
    /**
     * Reads a per-account flag: with account "acc01" the key becomes
     * "mmkv_auto_lock_screen_switch_acc01". It returns false both when no account is known and
     * when the flag was never set.
     */
    public static boolean isAutoLockScreenSwitchOn(){
        String accountKey = getGlobalAccount();
        if (accountKey == null || accountKey.isEmpty()) {
            LogUtils.e("MMKVUtil","getAutoLockScreenSwitchByAccount, accountKey is null or empty, cannot get auto lock screen switch");
            return false;
        }
        String key = autoLockScreenSwitchKeyPrefix + accountKey;
        return getMmkv().getBoolean(key,false); // 默认关闭
    }
    /**
     * When the account is null or empty the call only logs and stores nothing, so a value set
     * before login is lost.
     */
    public static void setAutoLockScreenSwitchByAccount(boolean isOn) {
        String accountKey = getGlobalAccount();
        if (accountKey == null || accountKey.isEmpty()) {
            LogUtils.e("MMKVUtil","setAutoLockScreenSwitchByAccount, accountKey is null or empty, cannot set auto lock screen switch");
            return;
        }
        String key = autoLockScreenSwitchKeyPrefix + accountKey;
        getMmkv().edit().putBoolean(key, isOn).apply();
    }
    private static final String autoLockScreenSwitchKeyPrefix = "mmkv_auto_lock_screen_switch_";

    private static final String KEY_SHOW_UPGRADE_ENTRY = "mmkv_show_upgrade_entry";

    /**
     * Whether the version screen shows its "check for updates" row; shown unless stored otherwise.
     */
    public static boolean isShowUpgradeEntry() {
        return getMmkv().getBoolean(KEY_SHOW_UPGRADE_ENTRY, true);
    }

    public static boolean isEnabledByDefault() {
        return true;
    }

    public static boolean isDisabledByDefault() {
        return false;
    }
    /**
     * Writes under notificationSwitchKeyPrefix plus the account; with no account it logs and
     * stores nothing.
     */
    public static void setNotificationSwitchStatusInAppByAccount(boolean isEnabled) {
        String accountKey = getGlobalAccount();
        if (accountKey == null || accountKey.isEmpty()) {
            LogUtils.e("MMKVUtil","setNotificationSwitchStatusInAppByAccount, accountKey is null or empty, cannot set notification switch status in app");
            return;
        }
        String key = notificationSwitchKeyPrefix + accountKey;
        getMmkv().edit().putBoolean(key, isEnabled).apply();
    }
    /**
     * Defaults to true in both fallbacks, whether no account is known or nothing is stored for it,
     * so notifications count as enabled until turned off.
     */
    public static boolean getNotificationSwitchStatusInApp(){
        String accountKey = getGlobalAccount();
        if (accountKey == null || accountKey.isEmpty()) {
            LogUtils.e("MMKVUtil","getNotificationSwitchStatusInAppByAccount, accountKey is null or empty, cannot get notification switch status in app");
            return true;
        }
        String key = notificationSwitchKeyPrefix + accountKey;
        return getMmkv().getBoolean(key,true);
    }
    private static final String notificationSwitchKeyPrefix = "mmkv_key_notification_switch_in_app_";
    /**
     * Guards only against null. An empty account still stores the value, under the key
     * "RemoteControlledSecondConfirmStrategy_".
     */
    public static void setRemoteControlledSecondConfirmStrategy(int value) {
        String accountKey = getGlobalAccount();
        if (accountKey == null) {
            return;
        }
        String key = KEY_REMOTE_CONTROLLED_SECOND_CONFIRM_STRATEGY+"_"+accountKey;
        getMmkv().putInt(key, value).apply();
    }

    /**
     * Returns 1 when there is no account or no stored value; the key is built the same way as in
     * the setter, so both must change together.
     */
    public static int getRemoteControlledSecondConfirmStrategy() {
        String accountKey = getGlobalAccount();
        if (accountKey == null) {
            return 1;
        }
        String key = KEY_REMOTE_CONTROLLED_SECOND_CONFIRM_STRATEGY+"_"+accountKey;
        return getMmkv().getInt(key, 1);
    }
    /**
     * The Boolean is unboxed into putBoolean, so the argument must not be null.
     */
    public static void setAllowControl(Boolean value) {
        getMmkv().edit().putBoolean(KEY_ALLOW_CONTROL, value).apply();
    }

    public static Boolean isAllowControl() {
        return getMmkv().getBoolean(KEY_ALLOW_CONTROL, false);
    }

    public static void setLastSensitiveAppIsOpenStatus(Boolean value) {
        getMmkv().edit().putBoolean(KEY_LAST_SENSITIVE_APP_IS_OPEN_STATUS, value).apply();
    }

    public static Boolean getLastSensitiveAppIsOpenStatus() {
        return getMmkv().getBoolean(KEY_LAST_SENSITIVE_APP_IS_OPEN_STATUS, false);
    }

    /**
     * MMKV persists on each put, so the direct putString here and the edit()/apply() form used
     * elsewhere write the same way.
     */
    public static void setSaasLid(String value) {
        getMmkv().putString(KEY_SAAS_LID, value);
    }

    public static String getSaasLid() {
        return getMmkv().getString(KEY_SAAS_LID, "");
    }

    public static void setRemoteDeviceHostName(String value) {
        getMmkv().putString(KEY_REMOTE_DEVICE_HOSTNAME, value);
    }

    public static String getRemoteDeviceHostName() {
        return getMmkv().getString(KEY_REMOTE_DEVICE_HOSTNAME, "");
    }

    private static final String KEY_ALLOW_CONTROL = "mmkv_allow_control";
    private static final String KEY_SAAS_LID = "saas_lid";

    public static void setTimeZone(String value) {
        getMmkv().putString(KEY_TIME_ZONE, value);
    }

    public static String getTimeZone() {
        return getMmkv().getString(KEY_TIME_ZONE, "");
    }


    public static void setTzCode(String value) {
        getMmkv().putString(KEY_TZ_CODE, value);
    }

    public static String getTzCode() {
        return getMmkv().getString(KEY_TZ_CODE, "");
    }


    /**
     * Stored as an opaque string; the getter returns "" until something is saved.
     */
    public static void setLastRequestControlledData(String value) {
        getMmkv().putString(KEY_LAST_REQUEST_CONTROLLED_DATA, value).apply();
    }

    public static String getLastRequestControlledData() {
        return getMmkv().getString(KEY_LAST_REQUEST_CONTROLLED_DATA, "");
    }


    /**
     * The getter defaults to null rather than "", so callers can tell a value that was never saved
     * from an empty one.
     */
    public static void setOldSaasHardwareCode(String value) {
        getMmkv().edit().putString(KEY_OLD_SAAS_HARDWARE_CODE, value).apply();
    }

    public static String getOldSaasHardwareCode() {
        return getMmkv().getString(KEY_OLD_SAAS_HARDWARE_CODE, null);
    }

    /**
     * Writes the same code under two keys: SPKeys.hardwareCode21 and KEY_SAAS_HARDWARE_CODE.
     * getSaasHardwareCode reads only the second.
     */
    public static void setSaasHardwareCode(String hardwareCode) {
        getMmkv().putString(SPKeys.hardwareCode21, hardwareCode).apply();
        getMmkv().edit().putString(KEY_SAAS_HARDWARE_CODE, hardwareCode).apply();
    }

    public static String getSaasHardwareCode() {
        return getMmkv().getString(KEY_SAAS_HARDWARE_CODE, null);
    }

    public static void setUserId(String userId) {
        getMmkv().edit().putString(USER_ID_NEW_KEY, userId).apply();
    }

    /**
     * Migration read: when the MMKV key is missing, the SPUtil value (or "") is copied into MMKV.
     * After the first call the result is therefore never null, and SPUtil is not consulted again.
     */
    public static String getUserId() {
        String result = getMmkv().getString(USER_ID_NEW_KEY, null);
        if (result == null) {
            result = SPUtil.getString(USER_ID_KEY, "");
            setUserId(result);
        }
        return result;
    }

    public static void setAppUuid(String uuid) {
        getMmkv().putString(KEY_APP_UUID, uuid);
    }

    public static String getAppUuid() {
        return getMmkv().getString(KEY_APP_UUID, null);
    }

    public static void setDeviceName(String deviceName) {
        getMmkv().edit().putString(DEVICE_NAME_NEW, deviceName).apply();
    }

    /**
     * Falls back to the SPUtil value on every call and, unlike the other migrating getters, never
     * writes it into MMKV; the result can be null.
     */
    public static String getDeviceName() {
        String result = getMmkv().getString(DEVICE_NAME_NEW, null);
        return result == null ? SPUtil.getString(DEVICE_NAME, (String) null) : result;
    }

    public static void setGlobalUserName(String globalUserName) {
        getMmkv().edit().putString(KEY_GLOBAL_USER_NAME, globalUserName).apply();
    }
    /**
     * Same migration as getUserId: the first read copies the legacy SPUtil name, or "", into MMKV.
     */
    public static String getGlobalUserName() {
        String userName = getMmkv().getString(KEY_GLOBAL_USER_NAME, null);
        if(userName == null){
            userName = SPUtil.getString(KEY_USER_NAME,"");
            setGlobalUserName(userName);
        }
        return userName;
    }

    public static void setGlobalAccount(String globalAccount) {
        getMmkv().edit().putString(KEY_GLOBAL_ACCOUNT, globalAccount).apply();
    }

    /**
     * Central to the per-account keys. After the first call the value comes from MMKV, and it is
     * "" rather than null when no legacy account existed. The account-scoped getters and setters
     * then treat that empty string differently: some check only for null.
     */
    public static String getGlobalAccount() {
        String account = getMmkv().getString(KEY_GLOBAL_ACCOUNT, null);
        if(account == null){
            account = SPUtil.getString(KEY_ACCOUNT,"");
            setGlobalAccount(account);
        }
        return account;
    }
    public static void setGlobalAccountPassword(String globalAccountPassword) {
        getMmkv().edit().putString(KEY_GLOBAL_ACCOUNT_PASSWORD, globalAccountPassword).apply();
    }

    /**
     * Returns "" when nothing has been saved; there is no legacy fallback.
     */
    public static String getGlobalAccountPassword() {
        return getMmkv().getString(KEY_GLOBAL_ACCOUNT_PASSWORD, "");
    }



    public static void setSessionId(String sessionId) {
        getMmkv().edit().putString(USER_SESSION_ID_NEW_KEY, sessionId).apply();
    }

    /**
     * Falls back to the SPUtil key "sessionId" once, then stores the result in MMKV.
     */
    public static String getSessionId() {
        String result = getMmkv().getString(USER_SESSION_ID_NEW_KEY,null);
        if (result == null) {
            result = SPUtil.getString("sessionId", "");
            setSessionId(result);
        }
        return result;
    }

    public static void setRegisterToken(String registerToken) {
        getMmkv().edit().putString(REGISTER_TOKEN_NEW_KEY, registerToken).apply();
    }

    /**
     * Migrates REGISTER_TOKEN_KEY from SPUtil into REGISTER_TOKEN_NEW_KEY on first read, with ""
     * as the floor.
     */
    public static String getRegisterToken() {
        String result = getMmkv().getString(REGISTER_TOKEN_NEW_KEY, null);
        if (result == null) {
            result = SPUtil.getString(REGISTER_TOKEN_KEY, "");
            setRegisterToken(result);
        }
        return result;
    }


    public static void setShowGuide(boolean showGuide) {
        getMmkv().putBoolean("showGuide", showGuide);
    }

    public static boolean getShowGuide() {
        return getMmkv().getBoolean("showGuide", false);
    }

    public static void setFirebaseToken(String token) {
        getMmkv().putString("Firebase_Token", token);
    }

    public static String getFirebaseToken() {
        return getMmkv().getString("Firebase_Token", "");
    }

    /**
     * Shares its key name with SPKeys, so the same constant identifies this flag wherever it is
     * used.
     */
    public static void setAgreeSuggests(boolean agreeSuggests) {
        getMmkv().putBoolean(SPKeys.agreeSuggests, agreeSuggests).apply();
    }

    public static boolean getAgreeSuggests() {
        return getMmkv().getBoolean(SPKeys.agreeSuggests, false);
    }

    public static void setReadProtocolSelected(boolean isSelected){
        getMmkv().putBoolean(SPKeys.readProtocolSelected,isSelected).apply();
    }
    public static boolean isReadProtocolSelected(){
        return getMmkv().getBoolean(SPKeys.readProtocolSelected, false);
    }

    public static void setDefaultTabName(String tabName){
        getMmkv().putString(SPKeys.defaultTabName,tabName).apply();
    }
    public static String getDefaultTabName(){
        return getMmkv().getString(SPKeys.defaultTabName, "");
    }

    public static void setAlreadyShowPrivacy(boolean showPrivacy) {
        getMmkv().putBoolean(SPKeys.alreadyShowPrivacy, showPrivacy).apply();
    }

    public static boolean isAlreadyShowPrivacy() {
        return getMmkv().getBoolean(SPKeys.alreadyShowPrivacy, false);
    }

    public static void setHasPrimaryClip(boolean hasPrimaryClip) {
        getMmkv().putBoolean("hasPrimaryClip", hasPrimaryClip).apply();
    }

    public static boolean getHasPrimaryClip() {
        return getMmkv().getBoolean("hasPrimaryClip", false);
    }

    public static void setAlreadyLogin(boolean alreadyLogin) {
        getMmkv().putBoolean("isAlreadyLogin", alreadyLogin).apply();
    }

    public static boolean isAlreadyLogin() {
        return getMmkv().getBoolean("isAlreadyLogin", false);
    }

    public static void setPicPhone(boolean isPicPhone) {
        getMmkv().putBoolean("isPicPhone", isPicPhone).apply();
    }

    public static boolean isPicPhone() {
        return getMmkv().getBoolean("isPicPhone", false);
    }

    public static void setPhone(boolean isPhone) {
        getMmkv().putBoolean("isPhone", isPhone).apply();
    }

    public static boolean isPhone() {
        return getMmkv().getBoolean("isPhone", false);
    }

    /**
     * Encodes the flag as a string: true stores "2" and false stores "1".
     */
    public static void setCustomPlatform(boolean customPlatform) {
        String s = customPlatform ? "2" : "1";
        getMmkv().putString("custom_platform", s).apply();
    }

    public static void setEzOpenSdkTrust(boolean isTrust){
        getMmkv().putBoolean("EZopensdk_is_trust", isTrust).apply();
    }

    public static boolean isEzOpenSdkTrust(){
        return getMmkv().getBoolean("EZopensdk_is_trust", false);
    }

    public static void setEzOpenSdkHttpHook(boolean hook){
        getMmkv().edit().putBoolean("mmkv_ez_open_sdk_http_hook", hook).apply();
    }

    public static boolean isEzOpenSdkHttpHook() {
        return getMmkv().getBoolean("mmkv_ez_open_sdk_http_hook", false);
    }

    public static void setEzOpenSdkLogDebug(boolean debug){
        getMmkv().edit().putBoolean("mmkv_ez_open_sdk_log_debug", debug).apply();
    }

    public static boolean isEzOpenSdkLogDebug() {
        return getMmkv().getBoolean("mmkv_ez_open_sdk_log_debug", false);
    }

    public static void setEzPushSdkLogDebug(boolean debug){
        getMmkv().edit().putBoolean("mmkv_ez_push_sdk_log_debug", debug).apply();
    }

    public static boolean isEzPushSdkLogDebug() {
        return getMmkv().getBoolean("mmkv_ez_push_sdk_log_debug", false);
    }

    public static void setEzPushHost(String host) {
        getMmkv().edit().putString("mmkv_ez_push_host", host).apply();
    }

    /**
     * Without a stored host, a built-in default host is returned; the port getter below falls back
     * to 8778 in the same way.
     */
    public static String getEzPushHost() {
        return getMmkv().getString("mmkv_ez_push_host",
                "mobile.litedev.example");
    }


    public static void setEzPushPort(int port) {
        getMmkv().edit().putInt("mmkv_ez_push_port", port).apply();
    }

    public static int getEzPushPort() {
        return getMmkv().getInt("mmkv_ez_push_port", 8778);
    }

    /**
     * Double-checked lazy creation. The synchronized block lets only one thread create the
     * instance, and the volatile field makes the finished instance visible to the other threads.
     */
    public static MMKV getMmkv() {
        if (mmkvInstance == null) {
            synchronized (MMKVUtil.class) {
                if (mmkvInstance == null) {
                    mmkvInstance = MMKV.mmkvWithID(SAAS_MMKVID, MMKV.MULTI_PROCESS_MODE);
                }
            }
        }
        return mmkvInstance;
    }

    /**
     * Volatile so that the unsynchronized first null check in getMmkv sees a fully built instance.
     */
    private static volatile MMKV mmkvInstance;

    /**
     * Read-modify-write of the whole JSON map. If "r1" is already 12 and savePdfViewCount("r1",
     * 20) is called, the stored map becomes {"r1":20}, and other entries are kept. Any exception
     * is printed and the write is dropped.
     */
    public static void savePdfViewCount(String resId, long pageCount) {
        try {
            String pdfViews = getMmkv().getString(PDF_VIEWS_KEY, null);
            if (pdfViews == null){
                HashMap<String, Long> pdfViewsMap = new HashMap<>();
                pdfViewsMap.put(resId, pageCount);
                getMmkv().putString(PDF_VIEWS_KEY, JSONUtil.toJson(pdfViewsMap));
            }else {
                // Parses the stored map so the new entry is added to the existing entries instead
                // of replacing them.
                HashMap<String, Long> pdfViewsMap = JSONUtil.fromJson(pdfViews, new TypeToken<HashMap<String,Long>>(){}.getType());
                pdfViewsMap.put(resId, pageCount);
                getMmkv().putString(PDF_VIEWS_KEY, JSONUtil.toJson(pdfViewsMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null or empty id, when nothing is stored, when the id has no entry, and when
     * parsing fails.
     */
    public static long getPdfViewCount(String resId) {
        long pageCount = 0;
        if (resId == null || resId.isEmpty()){
            return pageCount;
        }
        try {
            String pdfViews = getMmkv().getString(PDF_VIEWS_KEY, null);
            if (pdfViews != null) {
                HashMap<String, Long> pdfViewsMap = JSONUtil.fromJson(pdfViews, new TypeToken<HashMap<String,Long>>(){}.getType());
                if (pdfViewsMap != null){
                    // Checks the boxed value before assigning it, because unboxing a missing entry
                    // would throw.
                    if (pdfViewsMap.get(resId) != null){
                        pageCount = pdfViewsMap.get(resId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  pageCount;
    }

    public static void setOpenNews(boolean openNews) {
        getMmkv().putBoolean("openNews", openNews).apply();
    }

    /**
     * Defaults to true, so news counts as on until it is explicitly set to false.
     */
    public static boolean isOpenNews() {
        return getMmkv().getBoolean("openNews", true);
    }

    public static void setRunOnForeground(boolean isForeground) {
        getMmkv().putBoolean("isRunOnForeground", isForeground).apply();
    }

    public static boolean isRunOnForeground() {
        return getMmkv().getBoolean("isRunOnForeground", false);
    }


    public static void setDeviceCode(String deviceCode){
        getMmkv().putString(KEY_DEVICE_CODE, deviceCode);
    }

    public static String getDeviceCode() {
        return getMmkv().getString(KEY_DEVICE_CODE, "");
    }
    // 判断传入的 deviceCode 和本地存储的 deviceCode 是否相等
    public static boolean isDeviceCodeEquals(String deviceCode) {
        // Null or empty input yields false even when the stored code is also "", so an unset code
        // never matches.
        boolean resultBoolean=false;
        // 判断传入的 deviceCode 是否为空
        if (deviceCode==null || deviceCode.isEmpty()){
            return resultBoolean;
        }
        // 判断 deviceCode 是否和本地数据 deviceCode 相等
        if(deviceCode.equals(getDeviceCode())){
            resultBoolean=true;
        }
        // 返回
        return resultBoolean;
    }

    /**
     * Gson returns null for the "" default, which starts a new list. Ids are appended without a
     * duplicate check, so saving "d1" twice stores ["d1","d1"].
     */
    public  static void setControlledSwitchOpenedRecord(String deviceId){
        String result= getMmkv().getString(controlledSwitchOpenedRecordKey, "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> ctrlSwitchRecordObj =  gson.fromJson(result, type);
        if (ctrlSwitchRecordObj!=null) {
            ctrlSwitchRecordObj.add(deviceId);
        }else{
            ctrlSwitchRecordObj=new ArrayList<>();
            ctrlSwitchRecordObj.add(deviceId);
        }
        getMmkv().putString(controlledSwitchOpenedRecordKey, gson.toJson(ctrlSwitchRecordObj));

    }
    /**
     * Parses the same JSON array as the setter and reports membership; if nothing was ever stored
     * the result is false.
     */
    public static boolean isControlledSwitchOpenedRecord(String deviceId) {
        String result= getMmkv().getString(controlledSwitchOpenedRecordKey, "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> ctrlSwitchRecordObj =  gson.fromJson(result, type);
        if (ctrlSwitchRecordObj!=null) {
            return ctrlSwitchRecordObj.contains(deviceId);
        }else{
            return false;
        }
    }
    /**
     * Stored as a long; the getter returns 0 when nothing has been saved.
     */
    public static void setLockedTime(long lockedTime) {
        getMmkv().putLong("lockedTime", lockedTime);
    }
    public static long getLockedTime() {
        return getMmkv().getLong("lockedTime",  0);
    }

    /**
     * Per-account flag under "mmkv_is_show_auxiliary_permission_tip_" plus the account; only a
     * null account skips the write.
     */
    public static void setAuxiliaryPermissionTipShown(Boolean isShown) {
        String globalAccount = getGlobalAccount();
        if (globalAccount == null) {
            return;
        }
        String key = "mmkv_is_show_auxiliary_permission_tip_" + globalAccount;
        getMmkv().edit().putBoolean(key, isShown).apply();
    }

    /**
     * Defaults to true both without an account and without a stored value.
     */
    public static Boolean isAuxiliaryPermissionTipShown() {
        String globalAccount = getGlobalAccount();
        if (globalAccount == null) {
            return true;
        }
        String key = "mmkv_is_show_auxiliary_permission_tip_" + globalAccount;
        return getMmkv().getBoolean(key, true);
    }

    /**
     * Scopes a device code to the current account: account "acc01" with code "D9" gives
     * "acc01_D9". An empty account gives "_D9".
     */
    private static String buildAccountKey(String deviceCode) {
        return getGlobalAccount() + "_" + deviceCode;
    }

    /**
     * Replaces the whole record for this account and device. Records without a device id are
     * logged and skipped, which keeps the map keys non-empty on the device side.
     */
    public static void saveDeviceLocalInfo(RemoteControlDeviceInfoLocal deviceInfo) {
        String deviceCode = deviceInfo.getDeviceId();
        if (deviceCode==null || deviceCode.isEmpty()){
            LogUtils.error("setLocalDeviceInfo error,deviceCode is empty");
            return;
        }
        String result= getMmkv().getString(DeviceLocalJsonMap, "");
        String key = buildAccountKey(deviceCode);
        HashMap<String, RemoteControlDeviceInfoLocal> deviceLocalJsonMap;
        Gson gson=new Gson();
        // Gson returns null for the empty default string, which is why the null branch below
        // creates a new map.
        deviceLocalJsonMap=gson.fromJson(result, new TypeToken<HashMap<String, RemoteControlDeviceInfoLocal>>(){}.getType());
        if (deviceLocalJsonMap!=null){
            deviceLocalJsonMap.put(key, deviceInfo);
        }else{
            deviceLocalJsonMap=new HashMap<>();
            deviceLocalJsonMap.put(key, deviceInfo);
        }
        getMmkv().putString(DeviceLocalJsonMap, gson.toJson(deviceLocalJsonMap));
    }

    /**
     * Merges a password and a set of numbered file paths into the record for deviceCode, creating
     * the record if needed. A null or empty password and a null or empty file map leave the stored
     * values unchanged.
     */
    public static void saveDeviceLocalInfoWithFiles(String deviceCode,String password, HashMap<Integer,String> localFiles) {

        String result= getMmkv().getString(DeviceLocalJsonMap, "");
        HashMap<String, RemoteControlDeviceInfoLocal> deviceLocalJsonMap;
        String key = buildAccountKey(deviceCode);

        // Type of the file map that is serialized into the record's deviceCode field.
        Type dataType = new TypeToken<HashMap<Integer,String>>(){}.getType();
        Gson gson=new Gson();
        deviceLocalJsonMap=gson.fromJson(result, new TypeToken<HashMap<String,RemoteControlDeviceInfoLocal>>(){}.getType());
        if (deviceLocalJsonMap!=null){ // 代表本地有数据
            RemoteControlDeviceInfoLocal deviceInfo=deviceLocalJsonMap.get(key);
            if (deviceInfo!=null) { // 代表原先本地设备也有数据
                deviceInfo.setDeviceId(deviceCode);
                if (password!=null && !password.isEmpty()){
                    deviceInfo.setPassword(password);
                }
                if (localFiles!=null && !localFiles.isEmpty()){
                    HashMap<Integer,String> originFileHashMap;
                    // The record's deviceCode field holds the JSON of an Integer-to-path map. Gson
                    // returns null when that field is null.
                    originFileHashMap=gson.fromJson(deviceInfo.getDeviceCode(),dataType);
                    if(deviceInfo.getDeviceCode()!=null && !deviceInfo.getDeviceCode().isEmpty() && originFileHashMap!=null) {
                        // For each incoming index, the file stored under it is deleted first and
                        // its path replaced. With stored {1:"/a.png"} and incoming {1:"/b.png",
                        // 2:"/c.png"}, /a.png is deleted and the result is {1:"/b.png",
                        // 2:"/c.png"}.
                        for (Object k : localFiles.keySet()) {
                            String filePath = originFileHashMap.get(k);
                            if (filePath!=null && !filePath.isEmpty()){
                                File file = new File(filePath);
                                // The boolean result of delete is ignored, so a missing file does
                                // not stop the merge.
                                file.delete();
                            }
                            originFileHashMap.put((Integer) k, localFiles.get(k));
                        }
                        deviceInfo.setDeviceCode(gson.toJson(originFileHashMap));
                    }else{
                        // When the stored field is empty or does not parse, the incoming map
                        // replaces it wholesale and no old files are deleted.
                        deviceInfo.setDeviceCode(gson.toJson(localFiles));
                    }
                }
                deviceLocalJsonMap.put(key,deviceInfo);
            }else{ // 代表原先本地没有该设备的数据
                // A new record starts from the device code alone; password and files are added
                // only when non-empty, as in the other branches.
                RemoteControlDeviceInfoLocal remoteControlDeviceInfoLocal=new RemoteControlDeviceInfoLocal(deviceCode);
                if (password!=null && !password.isEmpty()){
                    remoteControlDeviceInfoLocal.setPassword(password);
                }
                if (localFiles!=null && !localFiles.isEmpty()){
                    remoteControlDeviceInfoLocal.setDeviceCode(gson.toJson(localFiles));
                }
                deviceLocalJsonMap.put(key,remoteControlDeviceInfoLocal);
            }
        }else{
            // Nothing stored yet: the map is built with this single record.
            deviceLocalJsonMap=new HashMap<>();
            RemoteControlDeviceInfoLocal remoteControlDeviceInfoLocal=new RemoteControlDeviceInfoLocal(deviceCode);
            if (password!=null && !password.isEmpty()){
                remoteControlDeviceInfoLocal.setPassword(password);
            }
            if (localFiles!=null && !localFiles.isEmpty()){
                remoteControlDeviceInfoLocal.setDeviceCode(gson.toJson(localFiles));
            }
            deviceLocalJsonMap.put(key,remoteControlDeviceInfoLocal);
        }
        // Writes the full map back, so a change to one record rewrites every account's records.
        getMmkv().putString(DeviceLocalJsonMap, gson.toJson(deviceLocalJsonMap));
    }

    /**
     * Returns a freshly deserialized record, or null when nothing is stored or the current account
     * has no entry for this code. Changes to the returned object persist only after
     * saveDeviceLocalInfo.
     */
    public static RemoteControlDeviceInfoLocal getDeviceLocalInfo(String deviceCode) {
        String result = MMKVUtil.getMmkv().getString(DeviceLocalJsonMap, "");
        HashMap<String, RemoteControlDeviceInfoLocal> DeviceLocalJsonMap;
        Gson gson = new Gson();
        DeviceLocalJsonMap = gson.fromJson(result, new TypeToken<HashMap<String, RemoteControlDeviceInfoLocal>>() {
        }.getType());
        if (DeviceLocalJsonMap != null) {
            String key = buildAccountKey(deviceCode);
            return DeviceLocalJsonMap.get(key);
        } else {
            return null;
        }
    }

    // 获取设备安全码
    public static String getDeviceSafePwd(){
        String tempPwd;
        // 判断 mmkv 是否初始化 deviceCode
        if (MMKVUtil.getDeviceCode().isEmpty()){
            // 当前设备未初始化，生成一个全新的安全码即可
            LogUtils.i("MMKVUtil","getDeviceSafePwd，设备码未初始化，生成一个全新的安全码");
            // No device code: the new password is returned without being stored, so each call in
            // this state yields a different value.
            tempPwd=PasswordGenerator.generateStrongPassword();
        }else{
            // 当前设备已初始化，判断本地存储中有没有设备信息
            RemoteControlDeviceInfoLocal deviceInfoLocal=MMKVUtil.getDeviceLocalInfo(MMKVUtil.getDeviceCode());
            // A record without a device id is treated as missing and overwritten.
            if (deviceInfoLocal==null || deviceInfoLocal.getDeviceId()==null){
                // 代表当前设备码对应的没有存储设备信息
                TemporaryPassword tempDeviceSafeObj=new TemporaryPassword(PasswordGenerator.generateSimplePassword());
                LogUtils.i("MMKVUtil","getDeviceSafePwd，设备信息不存在，生成一个全新的安全码");
                tempPwd=PasswordGenerator.generateStrongPassword();
                deviceInfoLocal=new RemoteControlDeviceInfoLocal(MMKVUtil.getDeviceCode());
                deviceInfoLocal.setTemporaryPassword(tempDeviceSafeObj);
                deviceInfoLocal.setPassword(tempPwd);
                // Saved under the account-scoped key, so later calls return this same password.
                MMKVUtil.saveDeviceLocalInfo(deviceInfoLocal);
            }else{
                // A stored non-empty password is returned unchanged; only an empty one is
                // regenerated.
                tempPwd=deviceInfoLocal.getPassword();
                // 如果当前设备码对应的信息中没有设备密码，重新生成
                if (tempPwd==null || tempPwd.isEmpty()){
                    LogUtils.i("MMKVUtil","getDeviceSafePwd，设备信息存在，设备码："+deviceInfoLocal.getDeviceId()+"，安全密码为空，生成一个全新的安全码");
                    tempPwd = PasswordGenerator.generateStrongPassword();
                    deviceInfoLocal.setPassword(tempPwd);
                    // Saving the whole record keeps its other fields, such as the temporary
                    // password and file map, together with the new password.
                    MMKVUtil.saveDeviceLocalInfo(deviceInfoLocal);
                }
            }
        }
        return tempPwd;
    }

}

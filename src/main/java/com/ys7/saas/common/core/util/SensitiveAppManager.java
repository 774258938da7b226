/*
 * Keeps, for each account, a list of sensitive apps and a list of apps removed from it. Each is
 * stored in MMKV as one Gson JSON map keyed by the global account. Every read parses the whole map
 * and returns the current account's list; every save rewrites the whole map with that list
 * replaced, so a list a caller changes is not stored until it is saved. Server sync goes through
 * mergeWithServerApps, which uses the removed list to decide which server apps come back, saves
 * through addSensitiveApps and posts a SensitiveAppListChangedEvent. With no global account, reads
 * give empty lists or 0 and writes do nothing.
 */
package com.ys7.saas.common.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys7.saas.common.core.event.SensitiveAppListChangedEvent;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SensitiveAppManager {
    
    private static final String TAG = "SensitiveAppManager";
    
    // 敏感应用保护策略类型常量
    public static final int SENSITIVE_APP_PROTECTION_STRATEGY_DIALOG_WARNING = 0;  // 对话框警告
    /**
     * getProtectionStrategyType returns this value when nothing is saved for the account; with no
     * account it returns 0, the dialog-warning value.
     */
    public static final int SENSITIVE_APP_PROTECTION_STRATEGY_UNLINK = 1;          // 断开连接（默认策略）

    // MMKV中存储敏感应用包名列表的键
    private static final String KEY_SENSITIVE_PACKAGE_NAMES = "sensitive_app_package_names_json";
    
    // MMKV中存储用户删除的敏感应用包名列表的键（用于区分是用户主动删除还是服务器减少）
    private static final String KEY_DELETED_PACKAGE_NAMES = "deleted_app_package_names_json";


    /**
     * 添加敏感应用到本地存储（由于使用Map，如果已经存在相同包名的AppInfo将会更新）
     * @param appInfoList 要添加的敏感应用信息列表
     */
    public static void addSensitiveApps(List<AppInfo> appInfoList) {
        // Upserts by package name: unknown names are appended, known ones replaced in place. Every
        // incoming name is then dropped from the removed list, so a re-added app is no longer
        // treated as removed.
        List<AppInfo> existingApps = getSensitiveApps();
        // 使用删除列表
        List<AppInfo> deletedApps = getDeletedApps();
        Map<String, AppInfo> appInfoMap = new HashMap<>();

        for(AppInfo appInfo : existingApps) {
            appInfoMap.put(appInfo.getAppPackageName(), appInfo);
        }
        
        // 添加新的敏感应用
        for (AppInfo appInfo : appInfoList) {
            if (!appInfoMap.containsKey(appInfo.getAppPackageName())) {
                existingApps.add(appInfo);
                LogUtils.log("addSensitiveApp: " + appInfo.getAppPackageName());
            }else{
                // indexOf uses AppInfo.equals; the map values are the very objects held in
                // existingApps, so the stored entry is found and overwritten at its position.
                existingApps.set(existingApps.indexOf(appInfoMap.get(appInfo.getAppPackageName())), appInfo);
                LogUtils.log("updateSensitiveApp: " + appInfo.getAppPackageName());
            }

            deletedApps.removeIf(
                    deletedApp -> deletedApp.getAppPackageName().equals(appInfo.getAppPackageName())
            );
        }

        // Both lists are written under the account read at save time, the sensitive list first.
        saveSensitiveApps(existingApps);
        saveDeletedApps(deletedApps);
    }



    /**
     * Drops the current account's entries from both stored maps and leaves other accounts
     * untouched; the account's protection strategy key is not cleared. The logs give how many
     * records each map held, 0 when there was none.
     */
    public static void clearSensitiveInfosByAccount(){
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return;
        HashMap<String, List<AppInfo>> appInfoMap =getAllSensitiveApps();
        List<AppInfo> currAppInfoList = appInfoMap.get(currLocalAccount);
        appInfoMap.remove(currLocalAccount);
        String json = new Gson().toJson(appInfoMap);
        MMKVUtil.getMmkv().putString(KEY_SENSITIVE_PACKAGE_NAMES, json);
        LogUtils.log(TAG, "注销,移除"+(currAppInfoList==null?"0":currAppInfoList.size())+"个敏感应用记录");



        HashMap<String, List<AppInfo>> deletedAppInfoMap =getAllDeletedApps();
        List<AppInfo> deletedAppInfoList = deletedAppInfoMap.get(currLocalAccount);
        deletedAppInfoMap.remove(currLocalAccount);
        String deletedJson = new Gson().toJson(deletedAppInfoMap);
        MMKVUtil.getMmkv().putString(KEY_DELETED_PACKAGE_NAMES, deletedJson);
        LogUtils.log(TAG, "注销,移除"+(deletedAppInfoList==null?"0":deletedAppInfoList.size())+"个已删除敏感应用记录");
    }

    /**
     * 获取所有用户的已删除敏感应用信息Map
     * @return 已删除应用包名列表，如果没有存储则返回空Map
     */
    private static HashMap<String, List<AppInfo>> getAllDeletedApps() {
        // With nothing stored, the default string parses to null, which is replaced by an empty
        // map.
        String json = MMKVUtil.getMmkv().getString(KEY_DELETED_PACKAGE_NAMES, "");
        Type type = new TypeToken<HashMap<String, List<AppInfo>>>() {}.getType();
        Gson gson = new Gson();
        HashMap<String, List<AppInfo>> userTypeMap = gson.fromJson(json, type);
        if(userTypeMap==null) userTypeMap = new HashMap<>();
        return userTypeMap;
    }

    /**
     * 获取所有用户的敏感应用信息Map
     * @return 敏感应用包名列表，如果没有存储则返回空Map
     */
    private static HashMap<String, List<AppInfo>> getAllSensitiveApps() {
        // Same parsing as getAllDeletedApps, applied to the sensitive-app key.
        String json = MMKVUtil.getMmkv().getString(KEY_SENSITIVE_PACKAGE_NAMES, "");

        Type type = new TypeToken<HashMap<String, List<AppInfo>>>() {}.getType();
        Gson gson = new Gson();
        HashMap<String, List<AppInfo>> userTypeMap = gson.fromJson(json, type);
        if(userTypeMap==null) userTypeMap = new HashMap<>();
        return userTypeMap;
    }
    
    /**
     * 获取已删除的敏感应用信息列表
     * @return 已删除应用包名列表，如果没有存储则返回空列表
     */
    private static List<AppInfo> getDeletedApps() {
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return new ArrayList<>();
        HashMap<String, List<AppInfo>> appInfoMap = getAllDeletedApps();
        // When the account has no entry, getOrDefault returns a fresh list that is not put into
        // the map, so changes to it persist only through saveDeletedApps.
        List<AppInfo> appInfoList = appInfoMap.getOrDefault(currLocalAccount, new ArrayList<>());
        return appInfoList;
    }


    public static int getProtectionStrategyType() {
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return 0;
        // The strategy is stored as an int under a key built from the account, so each account
        // keeps its own setting.
        String key = "ProtectionStrategyType_"+currLocalAccount;
        int type =MMKVUtil.getMmkv().getInt(key, SENSITIVE_APP_PROTECTION_STRATEGY_UNLINK);
        return type;
    }

    /**
     * 获取敏感应用列表
     * @return 敏感应用包名集合
     */
    public static List<String> getSensitiveAppPackageNames() {
        // Names keep the stored order; nothing is deduplicated.
        List<AppInfo> existingApps = getSensitiveApps();
        List<String> appPackageNames = new ArrayList<>();
        for (AppInfo appInfo : existingApps) {
            appPackageNames.add(appInfo.getAppPackageName());
        }
        return appPackageNames;
    }
    
    /**
     * 获取敏感应用列表
     * @return 敏感应用信息列表
     */
    public static List<AppInfo> getSensitiveApps() {
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return new ArrayList<>();
        HashMap<String, List<AppInfo>> appInfoMap = getAllSensitiveApps();
        List<AppInfo> appInfoList = appInfoMap.getOrDefault(currLocalAccount, new ArrayList<>());
        return appInfoList;
    }

    
    /**
     * 合并服务器返回的敏感应用列表与本地原有缓存列表
     * 规则：
     * 1. 如果服务器返回的列表中包含的应用此前被删除，但force为0，则仍保持未添加到敏感应用列表中的状态；
     * 2. 如果服务器返回的列表中包含的应用此前被删除，但force为1，则重新添加到敏感应用列表中；
     * 3. 服务器列表中存在，但既未被删除，也未出现在本地原有缓存列表中的应用则作为新发现的应用进行添加；
     * 4. 本地原有缓存列表中存在，但服务器列表中已不存在的来自服务器且非用户添加的应用则从本地缓存中移除；
     * 5. 服务器列表中存在，本地原有缓存列表中也存在的应用则更新属性；
     * @param serverAppList 服务器返回的敏感应用列表
     */
    public static void mergeWithServerApps(List<AppInfo> serverAppList) {
        // Example: local [A from server, B added by user], removed [C], server [A, C with force 0,
        // D]. The result is A updated, D added, B kept and C still removed. If the server had also
        // left out A, A would be removed locally and recorded as removed.
        List<AppInfo> localApps = getSensitiveApps();
        List<AppInfo> deletedApps = getDeletedApps();
        Map<String, AppInfo> appInfoMap = new HashMap<>();
        
        // 处理服务器返回的应用列表
        for (AppInfo serverApp : serverAppList) {
            // The flag set here is recomputed for every kept app further down.
            serverApp.setFromServer(true);
            boolean isDeleted = false;
            AppInfo deletedApp = null;
            
            // 检查该应用是否已被用户删除
            for (AppInfo deleted : deletedApps) {
                if (deleted.getAppPackageName().equals(serverApp.getAppPackageName())) {
                    isDeleted = true;
                    deletedApp = deleted;
                    break;
                }
            }
            
            // Server apps not on the removed list go straight into the result map. Local apps are
            // added later only for names still missing, so the server copy wins over the local
            // one.
            if (!isDeleted) {
                // 应用未被删除，直接添加
                appInfoMap.put(serverApp.getAppPackageName(), serverApp);
            } else {
                // 应用已被用户删除，但需要根据force属性决定是否重新添加
                if (serverApp.getForce() == 1) {
                    // force为1，强制保护，重新添加到敏感应用列表
                    deletedApps.remove(deletedApp);
                    // Removing the exact object found in the loop above takes the app off the
                    // removed list that is saved at the end.
                    appInfoMap.put(serverApp.getAppPackageName(), serverApp);
                }
                // force为0，保持未添加状态，不做处理
            }
        }
        
        // 处理本地缓存中的应用
        for (AppInfo localApp : localApps) {
            boolean existsInServer = false;
            for (AppInfo serverApp : serverAppList) {
                if (serverApp.getAppPackageName().equals(localApp.getAppPackageName())) {
                    existsInServer = true;
                    break;
                }
            }
            
            // Only apps marked as from the server and not added by the user are dropped when the
            // server omits them; anything else the user keeps survives.
            if (!existsInServer && localApp.isFromServer() && !localApp.isAddByUser()) {
                // 本地有但服务器没有、来自服务器且非用户添加的敏感应用，说明服务器删掉了
                LogUtils.log("服务器减少敏感应用: "+localApp.getAppPackageName()+"，已从本地移除");
                // removeSensitiveApp writes both stored lists at once, but the removed list is
                // overwritten at the end by this method's deletedApps, which is why the app is
                // also added to that local list here.
                removeSensitiveApp(localApp);
                if (!deletedApps.contains(localApp)) deletedApps.add(localApp);
            }else{
                // 其余本地应用保留
                if(!appInfoMap.containsKey(localApp.getAppPackageName())){
                    // Kept local apps never replace an entry already taken from the server list.
                    appInfoMap.putIfAbsent(localApp.getAppPackageName(), localApp);
                }
            }
        }
        
        // 根据是否存在于服务器列表中更新其属性
        for (AppInfo appInfo : appInfoMap.values()) {
            boolean existsInServer = false;
            for (AppInfo serverApp : serverAppList) {
                if (serverApp.getAppPackageName().equals(appInfo.getAppPackageName())) {
                    existsInServer = true;
                    break;
                }
            }
            // fromServer ends up true exactly for names on this server list, so on the next merge
            // the removal branch applies only to apps the server listed this time.
            appInfo.setFromServer(existsInServer);
        }
        
        // Removed entries get the same flag refresh, so a removed app the server still lists stays
        // marked as from the server.
        for (AppInfo appInfo : deletedApps) {
            boolean existsInServer = false;
            for (AppInfo serverApp : serverAppList) {
                if (serverApp.getAppPackageName().equals(appInfo.getAppPackageName())) {
                    existsInServer = true;
                    break;
                }
            }
            appInfo.setFromServer(existsInServer);
        }
        // 保存更新后的敏感应用列表
        addSensitiveApps(new ArrayList<>(appInfoMap.values()));
        
        // 由于合并过程中可能会重新添加之前被删除的应用，需要保存更新后的已删除列表
        saveDeletedApps(deletedApps);
        
        // 发送应用列表变更通知
        EventBus.getDefault().post(new SensitiveAppListChangedEvent());
    }
    
    /**
     * 记录用户删除的敏感应用
     * @param app 被删除的敏感应用
     */
    private static void recordDeletedApp(AppInfo app) {
        // Appends only when no equal AppInfo is already stored for the account, and writes the map
        // back only in that case.
        String curLocalAccount = MMKVUtil.getGlobalAccount();
        if (curLocalAccount == null) return;
        HashMap<String, List<AppInfo>> userDeletedApps = getAllDeletedApps(); // 存储用户删除的应用
        List<AppInfo> deletedApps = userDeletedApps.getOrDefault(curLocalAccount, new ArrayList<>());
        if(!deletedApps.contains(app)) {
            deletedApps.add(app);
            userDeletedApps.put(curLocalAccount, deletedApps);
            String json = new Gson().toJson(userDeletedApps);
            MMKVUtil.getMmkv().putString(KEY_DELETED_PACKAGE_NAMES, json);
        }

    }
    
    /**
     * 保存已删除的敏感应用包名列表（用户删除的）
     * @param userDeletedApps 用户删除的敏感应用包名列表
     */
    private static void saveDeletedApps(List<AppInfo> userDeletedApps) {
        // Replaces the account's whole list, so any entry missing from the passed list is dropped
        // from storage.
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return;
        HashMap<String, List<AppInfo>> appInfoMap =getAllDeletedApps();
        appInfoMap.put(currLocalAccount, userDeletedApps);
        String json = new Gson().toJson(appInfoMap);
        MMKVUtil.getMmkv().putString(KEY_DELETED_PACKAGE_NAMES, json);
    }


    /**
     * 保存敏感应用包名列表到MMKV，供敏感应用列表中获取并显示
     * @param sensitiveApps 敏感应用列表
     */
    private static void saveSensitiveApps(List<AppInfo> sensitiveApps) {
        // Same whole-list replacement as saveDeletedApps, applied to the sensitive-app key.
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return;
        HashMap<String, List<AppInfo>> appInfoMap =getAllSensitiveApps();
        appInfoMap.put(currLocalAccount, sensitiveApps);
        String json = new Gson().toJson(appInfoMap);
        MMKVUtil.getMmkv().putString(KEY_SENSITIVE_PACKAGE_NAMES, json);
    }
    public static void setProtectionStrategyType(int type) {
        String currLocalAccount = MMKVUtil.getGlobalAccount();
        if (currLocalAccount == null) return;
        String key = "ProtectionStrategyType_"+currLocalAccount;
        // Any int is stored, not only the two strategy constants.
        MMKVUtil.getMmkv().putInt(key, type).apply();
    }
    
   /**
     * 移除敏感应用，记录为用户删除
     * @param app 要删除的敏感应用
     */
    public static void removeSensitiveApp(AppInfo app) {
        // Removes every stored entry with the same package name, then records the passed object as
        // removed, even when no stored entry matched.
        LogUtils.log("removeSensitiveApp: "+app.getAppPackageName());
        List<AppInfo> existingApps = getSensitiveApps();
        existingApps.removeIf(appInfo -> appInfo.getAppPackageName().equals(app.getAppPackageName()));
        saveSensitiveApps(existingApps);
        recordDeletedApp(app);
    }
}

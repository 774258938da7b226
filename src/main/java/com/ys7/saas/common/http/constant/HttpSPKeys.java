/*
 * Constants of two kinds: fixed endpoint addresses for the open platform, the WebSocket and the RN
 * bundle, and key names for saved settings. HttpCache reads KEY_SERVER_CONFIG and KEY_USER_CACHE.
 */
package com.ys7.saas.common.http.constant;

public interface HttpSPKeys {
    String KEY_OPEN_PATH_TEST12 = "test12open.staging.example";
    String KEY_OPEN_PATH_ONLINE =  "open.platform.example";
    String KEY_WEBSOCKET_PATH_TEST12 =  "wss://test12es.vendor.example/ws/remote/tool";
    String KEY_WEBSOCKET_PATH_TEST13 =  "wss://test13es.vendor.example/ws/remote/tool";
    String KEY_WEBSOCKET_PATH_ONLINE =  "wss://es.vendor.example/ws/remote/tool";
    /**
     * Storage key names: renaming one leaves the data saved under the old name unread.
     */
    String KEY_SERVER_CONFIG = "KEY_SERVER_CONFIG";// 服务器域名配置
    String KEY_WEBSOCKET_CONFIG = "KEY_WEBSOCKET_CONFIG";// WebSocket 地址配置
    String KEY_OPEN_CONFIG = "KEY_OPEN_CONFIG";// 开放平台（ertc）地址配置，如 http://127.0.0.1:8080
    String KEY_USER_CACHE = "KEY_USER_CACHE";// 用户登录缓存
    String KEY_RN_HOT_RELOAD = "KEY_RN_HOT_RELOAD";// 调试RN bundle地址配置
    String KEY_RN_HOT_RELOAD_PATH_TEST12 = "http://test12.staging.example";// ip配置地址
    String KEY_RN_HOT_RELOAD_PATH_TEST12_NEW = "http://test12.vendor.example";// ip配置地址
    String KEY_RN_HOT_RELOAD_PATH_ONLINE = "https://api.vendor.example";
}

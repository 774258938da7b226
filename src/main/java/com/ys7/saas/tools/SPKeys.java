/*
 * Shared preference key names kept as interface constants, so code that reads and writes a setting
 * refers to one name. MMKVUtil uses several of them as MMKV keys, among them hardwareCode21,
 * agreeSuggests, readProtocolSelected, defaultTabName and alreadyShowPrivacy.
 */
package com.ys7.saas.tools;

public interface SPKeys {

    String hybridJson = "key_to_hybrid_json";

    String packageConfig = "key_package_config";

    String activeNoticeCount = "key_active_notice_count";

    String retryWifiConfig = "key_is_retry_wifi_config";

    String workModeSuperEcoNotice = "key_work_mode_super_eco_notice";

    String addDeviceFromHome = "key_add_device_from_home";

    String cameraTipClose = "KEY_CAMERA_TIP_CLOSE";

    //记录是否第一次打开app
    String firstOpenApp = "KEY_FIRST_OPEN_APP";

    String indexMode = "KEY_INDEX_MODE";

    String indexStatus = "KEY_INDEX_STATUS";

    String permission = "KEY_PERMISSION";

    String versionInfo = "KEY_VERSION_INFO";

    String getuiAlias = "KEY_GETUI_ALIAS";

    /**
     * MMKVUtil.setSaasHardwareCode writes the hardware code under this key as well as under its
     * own key.
     */
    String hardwareCode21 = "KEY_HARD_WARE_CODE_2_1";

    //账号类型
    String accountType = "KEY_ACCOUNT_TYPE";

    //记录是否第一次登录app
    String firstLoginApp = "KEY_FIRST_LOGIN_APP";

    String switchCompanyRemind = "KEY_SWITCH_COMPANY_REMIND";

    /**
     * 会议信息
     */
    String meetingInfo = "KEY_MEETING_INFO";
    /**
     * 会议成员信息
     */
    String meetingMemberInfo = "KEY_MEETING_MEMBER_INFO";
    /**
     * 会议账号信息
     */
    String meetingAccountData = "KEY_MEETING_ACCOUNT_DATA";
    /**
     * 会议配置服务器
     */
    String meetingConfigServer = "KEY_MEETING_CONFIG_SERVER";

    String debug = "KEY_DEBUG";

    /**
     * MMKVUtil stores and reads the suggestion-consent flag under this key, with false as the
     * default.
     */
    String agreeSuggests = "KEY_AGREE_SUGGESTS";
    /**
     * 是否勾选阅读并同意协议
     */
    String readProtocolSelected = "KEY_isSelect_ReadProtocol_In_LoginActivity";
    /**
     * 默认显示的首页列表
     */
    String defaultTabName = "KEY_Default_TabName_In_LoginActivity";

    String alreadyShowPrivacy = "KEY_ALREADY_SHOW_PRIVACY";

    String agreeSuggestsUpdate = "KEY_AGREE_SUGGESTS_UPDATE";

    String agreeSuggestsFirstShow = "KEY_AGREE_SUGGESTS_FIRST_SHOW";

    String h5Data = "KEY_H5_DATA";

    String videoMonitorType = "key_video_monitor_type";

    String videoMonitorGroupSerial = "key_video_monitor_group_serial";

    String videoMonitorGroupName = "key_video_monitor_group_name";


}

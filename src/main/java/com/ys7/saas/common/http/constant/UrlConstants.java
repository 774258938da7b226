/*
 * Collects absolute links to policy and web pages, relative paths that need a host prefix, proxy
 * base addresses and the default server host. HttpCache falls back to HTTP_HOST when no usable
 * server address is saved.
 */
package com.ys7.saas.common.http.constant;

public class UrlConstants {

    public static final String BUSINESS_LICENSE  = "https://mfs.vendor.example/mall/c113d651d7d798da7d1b5bf306b4d016.jpg?2091562283r";// 办理营业执照
    public static final String APP_IPC  = "https://beian.miit.gov.cn/";  //工信部备案
    /**
     * Not final, unlike its neighbours, so code can reassign it at run time; HttpCache reads it
     * only when bindHost finds no usable saved address.
     */
    public static String HTTP_HOST= "https://es.vendor.example";//waiwang
    /**
     * Package-private, and equal to the literal in HttpCache.getUserType(); because the two are
     * separate, a change must be made in both.
     */
    static final String HEADER_USER_TYPE = "enterprise";

    /**
     * 加入组织卡片二维码相关地址
     */
    public static final String URL_SHARE_QR_CODE = "/h5/web/wx/invite";

    /**
     * Relative path ending in "phone=", so the phone number is appended directly after a host
     * prefix.
     */
    public static final String GET_PIC_CODE = "/api/user/account/captcha/register/v2?phone=";
    //****************************以下是APP协议******************************//
    public static final String APP_SERVICE_PROTOCOL = "https://service.camera.example/policy?id=916&f=app&policy=1";//服务协议

    public static final String APP_PRIVACY_PROTOCOL = "https://service.camera.example/policy?id=918&f=app&policy=1";//隐私政策

    public static final String APP_PERSONAL_COLLECT_PROTOCOL = "https://service.camera.example/policy?id=922&f=app&policy=1";//个人信息收集清单

    public static final String APP_THIRD_SHARED_PROTOCOL = "https://service.camera.example/policy?id=924&f=app&policy=1 ";//第三方共享、转让清单

    public static final String APP_PERMISSION_USED_PROTOCOL = "https://service.camera.example/policy?id=926&f=app&policy=1";//APP权限使用清单

    public static final String APP_LOGON_PROTOCOL = "https://service.camera.example/policy?id=920&f=app&policy=1";//注销协议

    /**
     * These two agreements have older counterparts below, named with a HISTORY_POLICY_ prefix and
     * the same suffix.
     */
    public static final String APP_PERMISSION_MENU_SHANGYEZHIJU = "https://service.vendor.example/policy?id=302&policy=1&v=1&f=app";//企业版云视频服务协议

    public static final String APP_PERMISSION_MENU_YIZHIJU = "https://service.vendor.example/policy?id=304&policy=1&v=1&f=app";//经销商版云视频服务协议

    public static final String HISTORY_POLICY_SHANGYEZHIJU = "https://service.vendor.example/policy?id=404&policy=1&v=1&f=app";//历史版本企业版云视频服务协议

    public static final String HISTORY_POLICY_YIZHIJU = "https://service.vendor.example/policy?id=406&policy=1&v=1&f=app";//历史版本经销商版云视频服务协议

    // RN接口常量基地址
    public static final String OPEN_SDK_HTTP_HOST_SAAS = "https://test12es.vendor.example/saasproxy/";
    /**
     * Same proxy base as the constant above but without the trailing slash, for joining paths that
     * start with "/".
     */
    public static final String OPEN_SDK_HTTP_HOST_SDK = "https://test12es.vendor.example/saasproxy";
    public static final String OPEN_SDK_HTTP_HOST_TEST12 = "";
    /**
     * Same host as the proxy bases, without the proxy path.
     */
    public static final String OPEN_SDK_HTTP_HOST_SDK_ORIGIN = "https://test12es.vendor.example";

    // RN接口常量属性
    public static final String OPEN_SDK_ACCESS_TOKEN = "accessToken";
    // 开放平台业务类型
    public static final Integer APP_ID_VIDEO = 1;// 视频类型
}

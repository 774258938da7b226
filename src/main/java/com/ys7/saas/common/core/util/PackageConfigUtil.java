/*
 * Returns fixed address strings for the service agreement, privacy policy, permission list, login
 * agreement and business licence image. Nothing is computed, cached or read from configuration.
 */
package com.ys7.saas.common.core.util;

/**
 * 各类协议与资质页面的网址
 */
public class PackageConfigUtil {
    /** 获取服务协议url
     */
    public static String getServiceProtocol(){
        // Each getter returns a literal, so changing an address means editing it here.
        return "https://service.oblatix.com/policy?id=916&f=app&policy=1";
    }
    /**隐私政策
     */
    public static String getPrivatePolicy(){
        return "https://service.oblatix.com/policy?id=918&f=app&policy=1";
    }
    /**App第三方 权限信息
     */
    public static String getAppPermissionListUrl(){
        return "https://service.oblatix.com/policy?id=926&f=app&policy=1";
    }
    /**登录协议web页面
     */
    public static String getLoginProtocol(){
        return "https://service.oblatix.com/policy?id=920&f=app&policy=1";
    }


    /**营业执照网址
     */
    public static String getBusinessLicense(){
        return "https://mfs.ys7.com/mall/c113d651d7d798da7d1b5bf306b4d016.jpg?2091562283r";
    }

    /**短信历史隐私政策，默认为空
     */
    public static String getHistoryPrivateUrl(){
        return "";
    }
}

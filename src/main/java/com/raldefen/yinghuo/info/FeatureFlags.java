/*
 * Holds compile-time switches for optional features, one mutable offline flag, and a startup hook
 * that rewrites request URLs.
 */
package com.raldefen.yinghuo.info;

public class FeatureFlags {

    public static final boolean enableCrashReport = false; // 是否允许错误日志采集
    public static final boolean enableStats = false;    // 是否允许记录用户行为
    public static final boolean enableMockData = false; // 是否允许测试模拟数据
    public static final boolean enableBeta = false;    // 是否允许测试版功能

    public static final boolean enableHttpsOnly = true;
    public static final boolean debugEnabled = false;

    public static boolean offlineMode = false;

    
    /**
     * Because enableHttpsOnly is a true constant, every call points appBaseUrl at apiBaseUrl and
     * resets the invite path.
     */
    public static void initUrls() {
        if (enableHttpsOnly) {
            AppConstants.ApiUrls.appBaseUrl = AppConstants.ApiUrls.apiBaseUrl;
            AppConstants.ApiUrls.inviteFriendPath = "/invite/friend/";
        }
    }
    
}

/*
 * Shared static settings: the server base URL, taken from a system property, and the local folder
 * for logo images.
 */
package com.raldefen.yinghuo.info;

import java.io.File;

/**
 * 全局常量：服务器地址与本地路径
 */
public class AppConstants {

    public static class ApiUrls {
        // 服务器地址是一个设置：系统属性 yinghuo.apiBaseUrl，默认指向本机
        public static String apiBaseUrl = System.getProperty("yinghuo.apiBaseUrl", "http://127.0.0.1:8088");
        /**
         * Copied once at class load, so reassigning apiBaseUrl later leaves this value unchanged.
         */
        public static String appBaseUrl = apiBaseUrl;
        public static String inviteFriendPath = "";
    }

    public static class PathConstants {
        public static String logoImageFullDir = StorageManager.getInstance().getRootPath() + "/Image/logo" + File.separator;
    }
}

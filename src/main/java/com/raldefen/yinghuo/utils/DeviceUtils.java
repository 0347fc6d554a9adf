/*
 * Static helpers that read device identity from the Android runtime: brand and model with all
 * whitespace removed, an upper-cased manufacturer, the SDK level, and a Wi-Fi MAC address. The MAC
 * lookup tries the WifiManager connection info first and then the wlan0 network interface, and
 * treats the placeholder address 02:00:00:00:00:00 as "not found". The upper-cased manufacturer
 * also picks a support page address from a fixed switch.
 */
package com.raldefen.yinghuo.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备相关工具类
 */
public final class DeviceUtils {
    /**
     * Throwing here blocks instances even when the private constructor is reached through
     * reflection.
     */
    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取产品品牌。
     *
     * @return
     */
    public static String getBrand() {
        // The regex removes every whitespace character, not just the ends, so a brand of " Foo Bar
        // " becomes "FooBar". A null brand gives "" instead of null.
        return Build.BRAND != null ? Build.BRAND.trim().replaceAll("\\s*", "") : "";
    }

    /**
     * 获取设备MAC 地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // The WifiManager route goes first. It returns the placeholder when the location
        // permission is missing or a call throws.
        String macAddress = getWifiMacAddress(context);
        if (!"02:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }
        // Falls back to the wlan0 interface. That route also returns the placeholder when it finds
        // nothing usable.
        macAddress = getWlanMacAddress();
        if (!"02:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }
        // Callers get null, never the placeholder, when neither route yields a real address.
        return null;
    }

    /**
     * 通过wlan0 网络接口获取MAC 地址
     *
     * @return
     */
    private static String getWlanMacAddress() {
        try {
            // Scans every interface but only acts on one whose name equals "wlan0", ignoring case.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                // An interface with a null or empty hardware address is skipped, so the loop keeps
                // looking.
                byte[] addr = networkInterface.getHardwareAddress();
                if (addr != null && addr.length > 0) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two lowercase hex digits and a colon. The byte 0x0A
                        // adds "0a:", and a negative byte still prints as two digits.
                        buf.append(String.format("%02x:", b));
                    }
                    // Removes the trailing colon left by the loop, giving "aa:bb:cc:dd:ee:ff".
                    return buf.deleteCharAt(buf.length() - 1).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface has an address, or when enumeration threw.
        return "02:00:00:00:00:00";
    }

    /**
     * Wifi 获取MAC 地址
     *
     * @param context
     * @return
     */
    @SuppressLint("HardwareIds")
    private static String getWifiMacAddress(Context context) {
        // Starts as the placeholder so that every early exit and every exception returns the value
        // getMacAddress treats as a miss.
        String macAddress = "02:00:00:00:00:00";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    // 未授予定位权限时返回默认MAC 地址
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without ACCESS_FINE_LOCATION the connection info is not read at all.
                        return macAddress;
                    } else {
                        macAddress = wi.getMacAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 获取设备Model 信息
     *
     * @return
     */
    public static String getModel() {
        String phoneModel = Build.MODEL;
        if (null != phoneModel) {
            // Same whitespace stripping as getBrand: " Model X " becomes "ModelX", and a null
            // model becomes "".
            phoneModel = Build.MODEL.trim().replaceAll("\\s*", "");
        } else {
            phoneModel = "";
        }
        return phoneModel;
    }

    /**
     * 获取设备制造商信息
     *
     * @return
     */
    public static String getManufacturer() {
        // Upper-casing lets getVendorSupportUrl compare against fixed upper-case names whatever
        // case the system reports.
        return Build.MANUFACTURER.toUpperCase();
    }

    /**
     * 根据不同的厂商返回不同的帮助网址
     * 如果没有对应网址返回默认网址
     *
     * @return
     */
    public static String getVendorSupportUrl() {
        String supportUrl;
        // There are seven specific manufacturer cases. The match is exact on the upper-cased
        // string.
        switch (getManufacturer()) {
            case "LETV":
                supportUrl = "https://www.fitness-app.example/support/letv/";
                break;
            case "XIAOMI":
                supportUrl = "https://www.fitness-app.example/support/xiaomi/";
                break;
            case "OPPO":
                supportUrl = "https://www.fitness-app.example/support/oppo/";
                break;
            case "HUAWEI":
                supportUrl = "https://www.fitness-app.example/support/huawei/";
                break;
            case "MEIZU":
                supportUrl = "https://www.fitness-app.example/support/meizu/";
                break;
            case "NUBIA":
                supportUrl = "https://www.fitness-app.example/support/nubia/";
                break;
            case "VIVO":
                supportUrl = "https://www.fitness-app.example/support/vivo/";
                break;
            // Any manufacturer not listed above gets the generic support index page.
            default:
                supportUrl = "https://www.fitness-app.example/support/index.html";
                break;
        }
        return supportUrl;
    }

    /**
     * 获取Android 系统SDK版本号
     *
     * @return
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}

/*
 * Checks and requests exemption from battery optimization through an Activity: isProtected reports
 * the exemption and setProtect opens the matching system screen.
 */
package com.raldefen.yinghuo.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 后台保护设置：引导用户让本应用免于电池优化，使跳绳扫描在后台不被中断
 */
public class BackgroundProtectionSettings {

    private final Activity activity;

    public BackgroundProtectionSettings(Activity activity) {
        this.activity = activity;
    }

    public boolean isProtected() {
        // Battery optimization arrived in Android M, so older versions count as already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    /**
     * type 1：请求忽略电池优化（已忽略时打开应用详情，可设置自启动/后台运行）；其他：打开应用详情
     */
    @SuppressLint("BatteryLife")
    public void setProtect(int type) {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        // Only type 1 with no exemption yet asks for it; type 1 when already exempt, or any other
        // type, opens the app details screen.
        if (type == 1 && !isProtected()) {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the main settings screen when no activity handles the chosen intent.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}

/*
 * Checks and requests Android runtime permissions and routes the answer back to one listener. Both
 * request methods call the listener at once when everything is already granted. Otherwise they
 * store the request code and listener in static fields and start the system request. The host
 * activity or fragment must pass its onRequestPermissionsResult to the static method here, which
 * matches the code, clears the pending slot and reports granted or denied. Two location helpers
 * check whether the device location switch is on and open its settings screen.
 */
package com.raldefen.yinghuo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 运行时权限：检查、申请，并把申请结果交给发起申请时的监听器。
 * 已全部授予时不再弹出系统对话框，直接回调 onPermissionGranted。
 */
public final class MPermissionUtils {

    /**
     * Only one request is tracked at a time, and -1 means nothing is pending. A second request
     * made before the first answer overwrites this pair. The first answer is then ignored if its
     * code differs, or delivered to the second listener if the codes match.
     */
    private static int pendingRequestCode = -1;
    private static OnPermissionListener pendingListener;

    private MPermissionUtils() {
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * 由页面发起申请，结果经页面的 onRequestPermissionsResult 转到 onRequestPermissionsResult
     */
    public static void requestPermissions4(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        if (hasPermissions(activity, permissions)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        pendingRequestCode = requestCode;
        pendingListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 由 Fragment 发起申请，结果回到该 Fragment 的 onRequestPermissionsResult
     */
    @SuppressWarnings("deprecation")
    public static void requestPermissions2(Fragment fragment, int requestCode, String[] permissions, OnPermissionListener listener) {
        if (hasPermissions(fragment.getContext(), permissions)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        pendingRequestCode = requestCode;
        pendingListener = listener;
        // The result goes to the fragment's own onRequestPermissionsResult, which has to forward
        // it to the static method below for the listener to fire.
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return;
        }
        // The slot is cleared before the callback runs, so a listener that starts a new request
        // from inside its callback does not have that request wiped out afterwards.
        OnPermissionListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;
        // An empty result array, which Android delivers when a request is interrupted, counts as
        // denied. Otherwise every entry must be PERMISSION_GRANTED.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        // A null list means nothing is required and counts as granted. An empty array also passes
        // because the loop never runs.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 系统定位开关是否打开（GPS 或网络定位任一可用）
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // From API 28, LocationManager offers a single switch check; older versions ask the GPS
        // and network providers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openLocationSettings(Activity activity) {
        try {
            // Catches the case where no activity handles the settings action, so the call cannot
            // crash the page; the error is only printed.
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

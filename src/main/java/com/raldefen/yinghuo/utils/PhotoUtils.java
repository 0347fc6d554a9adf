/*
 * Reads the chosen image path from the picker page's result Intent, and lets crop apps read the
 * input image and write the output. grantCropPermissions finds every activity that can answer the
 * crop Intent and grants each of those packages access to both Uris. It then also sets the grant
 * flags on the Intent itself.
 */
package com.raldefen.yinghuo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.model.PickerConstants;

/**
 * 选图结果的读取，以及裁剪时的 Uri 授权。
 */
public final class PhotoUtils {

    private PhotoUtils() {
    }

    /**
     * 相册选择页（PhotoSelectorActivity）的结果：选中路径列表放在 PickerConstants.EXTRA_SELECT_IMAGES，
     * 返回第一张的路径；没有选中时返回 null
     */
    public static String getSelectedPhotoPath(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(PickerConstants.EXTRA_SELECT_IMAGES);
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        // Only the first path is returned, even when the list holds more than one.
        return paths.get(0);
    }

    /**
     * 让能处理裁剪 Intent 的应用读取 inUri、写入 outUri
     */
    public static void grantCropPermissions(Context context, Intent intent, Uri inUri, Uri outUri) {
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            grant(context, packageName, inUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The output Uri needs write access as well as read, because the crop app stores its
            // result there.
            grant(context, packageName, outUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private static void grant(Context context, String packageName, Uri uri, int modeFlags) {
        // A null Uri is skipped rather than passed to grantUriPermission, so the caller may leave
        // either Uri out.
        if (uri == null) {
            return;
        }
        try {
            context.grantUriPermission(packageName, uri, modeFlags);
        } catch (SecurityException e) {
            // 不属于本应用的 Uri（如图库提供的）无法转授，由 Intent 上的标志授权
            e.printStackTrace();
        }
    }
}

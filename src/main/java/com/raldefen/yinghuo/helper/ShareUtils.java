/*
 * Shares an image with optional text. When none of the listed social apps is installed and the
 * image file exists, the system share sheet gets a FileProvider URI; in every other case
 * DialogShareActivity opens with the path, text and thumbnail. Both routes start an activity for
 * result, so the caller sees the outcome in onActivityResult under the request code, REQUEST_SHARE
 * by default.
 */
package com.raldefen.yinghuo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.raldefen.yinghuo.activity.common.DialogShareActivity;
import com.raldefen.yinghuo.bean.common.ShareDocItem;

import java.io.File;
import java.util.List;

/**
 * 分享：打开分享弹窗（微信好友、朋友圈、QQ、微博）；手机上没有这些客户端时交给系统分享
 */
public class ShareUtils {

    // 默认的分享请求码，调用页面在 onActivityResult 中按它处理结果（200 表示取消）
    private static final int REQUEST_SHARE = 2;
    private static final String[] SHARE_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};

    /**
     * 是否安装了包名为 packageName 的应用
     */
    public static boolean isAnyPackageMatching(String packageName, Context context) {
        // From Android 11 this list only includes packages visible to the app, as governed by the
        // manifest's package queries.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages == null) {
            return false;
        }
        for (PackageInfo info : packages) {
            if (info.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 分享图片（及说明文字），结果以请求码 2 返回
     */
    public static void shareDoc(Activity activity, ShareDocItem item, String imagePath) {
        shareDocForResult(activity, item, imagePath, REQUEST_SHARE);
    }

    /**
     * 分享图片（及说明文字），结果以 requestCode 返回
     */
    public static void shareDocForResult(Activity activity, ShareDocItem item, String imagePath, int requestCode) {
        // Nothing is started for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String path = imagePath;
        // A non-empty imagePath wins; item.picPath is used only when imagePath is null or empty.
        if ((path == null || path.length() == 0) && item != null) {
            path = item.picPath;
        }
        boolean hasShareApp = false;
        for (String pkg : SHARE_PACKAGES) {
            // Any one of the three apps being installed is enough; each check scans the full
            // installed list.
            hasShareApp |= isAnyPackageMatching(pkg, activity);
        }
        // With no share app but a null path or a missing file, control still reaches the share
        // dialog below.
        if (!hasShareApp && path != null && new File(path).exists()) {
            shareBySystem(activity, item, path, requestCode);
            return;
        }
        Intent intent = new Intent(activity, DialogShareActivity.class);
        intent.putExtra("sharepath", path);
        intent.putExtra("isShowSavaButton", true);
        if (item != null) {
            if (item.doc != null) {
                intent.putExtra("descript", item.doc);
            }
            if (item.picBmp != null) {
                intent.putExtra("thumb", item.picBmp);
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 交给系统的分享面板
     */
    private static void shareBySystem(Activity activity, ShareDocItem item, String path, int requestCode) {
        // The authority must match the provider declared in the manifest, and the file must lie in
        // a path it exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, "com.raldefen.yinghuo.provider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        if (item != null && item.doc != null) {
            send.putExtra(Intent.EXTRA_TEXT, item.doc);
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(send, "分享到"), requestCode);
    }
}

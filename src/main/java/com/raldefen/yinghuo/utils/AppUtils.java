/*
 * Static helpers shared across the app, grouped around platform version and device-vendor checks,
 * package and settings queries, byte and file reading, bitmap decoding and download, and small
 * view tweaks. Every vendor check searches the lowercased concatenation of Build.MODEL and
 * Build.BRAND for substrings, and getVendorSupportUrl chains those checks so the first one that
 * matches picks the page. The only mutable state shared between calls is the static wakeLock:
 * acquireScreenWakeLock calls releaseWakeLock before storing a new lock there, and releaseWakeLock
 * clears it. downloadBytes hands its stream to readStreamToBytes, and decodeSampledBitmap uses
 * MAX_PIXELS to bound its sample size.
 */
package com.raldefen.yinghuo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 工具类
 */

public class AppUtils {
    /**
     * Tag for the verbose log lines that downloadBitmap writes.
     */
    private static final String LOG_TAG = "SDK_Sample.Util";

    /**
     * Pixel budget for decodeSampledBitmap: 1280 * 2160 = 2,764,800. The sample size keeps growing
     * until width times height, divided by it, is at or below this value.
     */
    private static final int MAX_PIXELS = 1280 * 2160;

    private static final String NO_VALUE = null;

    /**
     * One instance is built once and broadcast on every acquireScreenWakeLock call, because it
     * carries no per-call data.
     */
    private static Intent wakeScreenIntent = new Intent("com.raldefen.yinghuo.wakeup_screen");

    private static DisplayImageOptions sampleImageOptions;
    private static DisplayImageOptions thumbnailImageOptions;

    private AppUtils() {
        // Hide constructor
    }

    /**
     * Checks whether the current device is running Android 3.1 or greater.
     *
     * @return true when the current device is running Android 3.1 or greater,
     * false otherwise.
     */
    public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Checks whether the current device is running Android 4.1 or greater.
     *
     * @return true when the current device is running Android 4.1 or greater,
     * false otherwise.
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks whether the current device is running Android 4.4 or greater.
     *
     * @return true when the current device is running Android 4.4 or greater,
     * false otherwise.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    /**
     * Copies one byte at a time until read returns -1 and does not close the input stream. Any
     * exception, including the NullPointerException from a null stream, is caught and turned into
     * a null result; downloadBytes relies on this.
     */
    public static byte[] readStreamToBytes(InputStream is) {

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = is.read()) != -1) {
                out.write(c);
            }
            byte[] b = out.toByteArray();
            out.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取正在运行的栈顶Activity
     *
     * @param context
     * @param my_package_name
     * @return 1：自己的APP在前台；0：未找到
     */
    public static String getTopActivityClassName(Context context, String my_package_name) {
        // Asks for at most 100 running tasks.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);

        // Checks only the first task in the list. If its top activity belongs to the package, the
        // result is the marker "1" rather than a class name.
        if (runningTaskInfos.get(0).topActivity.getPackageName().equals(my_package_name)) {
            return "1";
        }

        // Otherwise returns the top activity's class name from the first task whose top and base
        // activities both belong to the package. "0" means no task matched.
        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            if (info.topActivity.getPackageName().equals(my_package_name) &&
                    info.baseActivity.getPackageName().equals(my_package_name)) {
                return info.topActivity.getClassName();
            }
        }

        return "0";
    }

    /**
     * Only packages whose names do not start with the two excluded prefixes are joined into a
     * newline-separated string. The test is a substring search on that string, so a name that is
     * only part of a listed package name also returns true.
     */
    public static boolean containsInstalledPackage(String packageName, Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        List<String> apps = new ArrayList<String>();

        String result = "";

        if (null != packs) {
            for (int i = 0; i < packs.size(); i++) {
                String pack_name = packs.get(i).packageName;
                apps.add(pack_name);
                if (!pack_name.startsWith("com.google") && !pack_name.startsWith("com.android")) {
                    result += pack_name + "\n";
                }
            }
        }

        if (result.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * True for null, for "", and for text made only of characters that trim removes, such as "
     * \t".
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        } else {
            return s.trim().length() == 0;
        }
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    // "Huawei", "Mate 10 pro";

    public static boolean isHuaweiDevice(Context ctx){
        // The substrings are searched in MODEL followed directly by BRAND, with no separator. A
        // match can therefore span the boundary between the two, and the short entries match any
        // model or brand that contains them.
        boolean isHuawei = false;
        String info = Build.MODEL + Build.BRAND;
        String devices[] = {"huawei", "h60", "h30", "plk-tl01h", "che",
                "honor"};
        for (String device : devices) {
            if (info.toLowerCase().contains(device)) {
                isHuawei = true;
                break;
            }
        }
        return isHuawei;
    }

    public static boolean isIgnoringBatteryOptimizations2(Context ctx) {
        boolean isIgnoring = false;
        // Before API 23 there is no battery-optimisation whitelist, so the app is reported as
        // already ignoring it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(ctx.getPackageName());
        } else {
            isIgnoring = true;
        }
        return isIgnoring;
    }

    // "Letv", "Letv X608"
    public static boolean isLetvDevice(Context ctx){
        boolean isLetv = false;
        String info = Build.MODEL + Build.BRAND;
        // The "le" test matches any model or brand containing those two letters anywhere.
        if(info.toLowerCase().contains("letv") || info.toLowerCase().contains("le")){
            isLetv = true;
        }
        return isLetv;
    }

    // "Meizu", "MX6"
    public static boolean isMeizuDevice(Context ctx){
        boolean isMeizu = false;
        String info = Build.MODEL + Build.BRAND;
        // "mx" counts as a match anywhere in the model or brand string, not only at its start.
        String[] meizuStrings = {"meizu", "mx"};
        for(String s : meizuStrings){
            if(info.toLowerCase().contains(s)){
                isMeizu = true;
                break;
            }
        }
        return isMeizu;
    }

    // "ZTE", "R8205"
    public static boolean isNubiaDevice(Context ctx){
        boolean isNubia = false;
        String info = Build.MODEL + Build.BRAND;
        if(info.toLowerCase().contains("nubia")){
            isNubia = true;
        }
        return isNubia;
    }

    // "OPPO", "R9sk"
    public static boolean isOppoDevice(Context ctx){
        boolean isOppo = false;
        String info = Build.MODEL + Build.BRAND;
        if(info.toLowerCase().contains("oppo")){
            isOppo = true;
        }
        return isOppo;
    }

    // "vivo", "Y67A"
    public static boolean isVivoDevice(Context ctx){
        boolean isVivo = false;
        String info = Build.MODEL + Build.BRAND;
        String[] vivoStrings = {"vivo"};
        for(String s : vivoStrings){
            if(info.toLowerCase().contains(s)){
                isVivo = true;
                break;
            }
        }
        return isVivo;
    }

    // "xiaomi"
    public static boolean isXiaomiDevice(Context ctx) {
        boolean isXiaomi = false;
        String info = Build.MODEL + Build.BRAND;
        // Either substring is enough. For example, model "MI 8" with brand "Xiaomi" gives "mi
        // 8xiaomi", which contains "mi".
        if(info.toLowerCase().contains("mi") || info.toLowerCase().contains("hm")){
            isXiaomi = true;
        }
        return isXiaomi;
    }

    public static Bitmap loadThumbnailSync(String imageUrl) {
        // Blocks the calling thread until the image is loaded at a 100x100 target size. It needs
        // the ImageLoader singleton to be configured beforehand.
        ImageSize targetSize = new ImageSize(100, 100);
        return ImageLoader.getInstance().loadImageSync(imageUrl, targetSize);
    }

    public static void openMiuiPermissionEditor(Context ctx, String packageName) {
        Intent intent = new Intent();
        // startActivity is not wrapped in a try block. If no activity handles this action, the
        // exception reaches the caller.
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("extra_pkgname", packageName);
        ctx.startActivity(intent);
    }

    public static byte[] readFileBytes(String SrcFileName, int beginPos, int readLen) {
        byte[] fbytes = null;
        // The do-while(false) acts as a block that any failed check can break out of, which leaves
        // fbytes null.
        do {
            if (SrcFileName == null) {
                break;
            }
            File fi = new File(SrcFileName);
            if (!fi.exists()) {
                break;
            }

            // A readLen of -1 means "to the end of the file", counted from offset 0. With a
            // 100-byte file, beginPos 10 and readLen -1, readLen becomes 100; 10 + 100 > 100 fails
            // the range check below, so the result is null.
            if (readLen == -1) {
                // read all if read length -1
                readLen = (int) fi.length();
            }

            if (beginPos < 0) {
                break;
            }
            if (readLen <= 0) {
                break;
            }

            // The whole requested range must lie inside the file. The file length is cast to int,
            // so the method only handles files that fit in int.
            if (beginPos + readLen > (int) fi.length()) {
                break;
            }

            try {

                // Reads exactly readLen bytes starting at beginPos. readFully fails rather than
                // returning a short array, and the catch then leaves fbytes null.
                RandomAccessFile raf = new RandomAccessFile(SrcFileName, "r");
                fbytes = new byte[readLen];
                raf.seek(beginPos);
                raf.readFully(fbytes);
                raf.close();

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        } while (false);

        return fbytes;
    }

    public static void resetScreenState(Context ctx) {
    }

    /**
     * The lock currently owned by this class. It is replaced by acquireScreenWakeLock and cleared
     * by releaseWakeLock.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * The field is set to null only after release returns normally. If release throws, the
     * exception is swallowed and the field keeps the lock.
     */
    public static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing for a null view or for a parent that is not a ViewGroup, so it can be called on
     * views that are already detached.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
    public static void setScreenBrightness(Activity act, int value){
        if(value <= 1){
            value = 1;
        }
        WindowManager.LayoutParams params = act.getWindow().getAttributes();
        params.screenBrightness = value / 255f;
        act.getWindow().setAttributes(params);

        Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        act.getContentResolver().notifyChange(uri, null);
    }
    public static int getScreenBrightness(Activity act){
        int value = 0;
        ContentResolver cr = act.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * The span covers the whole current text, so any text set later replaces the underlined
     * version.
     */
    public static void underlineText(TextView txt) {
        SpannableString content = new SpannableString(txt.getText());
        content.setSpan(new UnderlineSpan(), 0, txt.getText().length(), 0);
        txt.setText(content);
    }

    /**
     * The view is focused first because the input method opens its keyboard for the focused view.
     */
    public static void showSoftKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Any failure gives defaultValue. This includes null, an empty string, surrounding spaces such
     * as " 12", and values outside the int range.
     */
    public static int parseIntOrDefault(String str, int defaultValue){
        try{
            return Integer.valueOf(str);
        } catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * When isRecycle is true the bitmap is recycled right after compress, so the caller must not
     * use it afterwards. The bytes are already in the stream by then.
     */
    public static byte[] bitmapToPngBytes(Bitmap b, boolean isRecycle){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 80 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 80, baos);
        if(isRecycle) {
            b.recycle();
        }
        byte[] result = baos.toByteArray();
        try{
            baos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * millSecs is not used as a duration. Only the value 1 changes the flow below; any other value
     * leaves the partial wake lock held until releaseWakeLock is called.
     */
    public static synchronized void acquireScreenWakeLock(Context ctx, int millSecs) {
        if (ctx != null && ctx instanceof Activity) {
            ((Activity) ctx).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Sent before the wake lock is taken, whether or not ctx is an Activity.
        ctx.sendBroadcast(wakeScreenIntent);

        // Drops any lock from an earlier call first, so the static field never loses track of a
        // held lock.
        releaseWakeLock();
        wakeLock = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        ctx.getString(R.string.app_name));

        try {
            wakeLock.acquire();
            // With 1 on a device where isXiaomiDevice is true, a background thread sleeps 5000 ms
            // and then calls releaseWakeLock if the field still holds this lock. On other devices
            // the lock is released at once, but the field still points to it.
            if (millSecs == 1) {
                if(AppUtils.isXiaomiDevice(ctx)){
                    final PowerManager.WakeLock heldLock = wakeLock;
                    // release after a short delay on Xiaomi devices
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e1) {
                            }
                            synchronized (AppUtils.class) {
                                if (wakeLock == heldLock) {
                                    AppUtils.releaseWakeLock();
                                }
                            }
                        }
                    }.start();
                } else{
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 格式化文件大小，输入的fileSize的单位bytes
     *
     * @param fileSizeStr
     * @return
     */
    public static String formatFileSize(String fileSizeStr) {
        // Text that is not a number counts as 0 bytes, so the method returns "0.0KB".
        long fileSize = 0;
        try {
            fileSize = Long.parseLong(fileSizeStr);
        } catch (Exception e) {
        }
        BigDecimal fileS = new BigDecimal(fileSize);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        // Divides to 2 decimal places with rounding mode 0, which rounds away from zero. "1572864"
        // gives 1.5, which is greater than 1, so the result is "1.5MB". "1048576" gives exactly
        // 1.0, so it falls through to kilobytes and becomes "1024.0KB". "1500" gives 1.46484…,
        // rounded up to "1.47KB".
        float returnValue = fileS.divide(megabyte, 2, 0).floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = fileS.divide(kilobyte, 2, 0).floatValue();
        return (returnValue + "KB");
    }

    /* 判断包名是否安装 */
    public static boolean isPackageInstalled(Context context, String packagename) {
        // A null or empty name returns false without asking the PackageManager.
        try {
            if (packagename == null || "".equals(packagename))
                return false;
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
            // data. Only NameNotFoundException is turned into false.
            pm.getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false instead of throwing if the clipboard service cannot be reached or rejects the
     * clip.
     */
    public static boolean copyToClipboard(String text, Context ctx) {
        boolean isSuccess = false;
        try {
            ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Scales by the display density and truncates. 16dp at density 2.0 gives 32; 1dp at 1.5 gives
     * 1.
     */
    public static int dpToPx(int dp, Context ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    /**
     * Sorts sizes in ascending order, by height first and then by width. 640x480 sorts before
     * 1280x720, and 640x480 sorts before 720x480.
     */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.height != rhs.height) {
                return lhs.height - rhs.height;
            } else {
                return lhs.width - rhs.width;
            }
        }
    }

    /**
     * Returns the camera's list in the camera's own order. CameraSizeComparator can be used to
     * sort it.
     */
    public static List<Camera.Size> getSupportedPreviewSizes2(Camera c) {

        Camera.Parameters parameters = c.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        return supportedPreviewSizes;
    }

    /**
     * If the platform dimension is not found, the id is 0 and getDimensionPixelSize throws
     * Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context ctx) {
        int resourceId = ctx.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return ctx.getResources().getDimensionPixelSize(resourceId);
    }


    /**
     * The checks below compare image height with maxDecodeWidth and image width with
     * maxDecodeHeight. With isClip the result is cropped to maxDecodeHeight wide by maxDecodeWidth
     * tall; without it, only scaling happens. An OutOfMemoryError at any step gives null.
     */
    public static Bitmap decodeSampledBitmap(String imgPath,
                                             int maxDecodeWidth, int maxDecodeHeight, boolean isClip) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass reads only outWidth and outHeight and allocates no pixels. The
            // recycle guards the case where a bitmap is returned anyway.
            options.inJustDecodeBounds = true;
            Bitmap b = BitmapFactory.decodeFile(imgPath, options);
            if (b != null) {
                b.recycle();
            }

            // Ratios of source size to target size. For a 4000x3000 image with maxDecodeWidth 300
            // and maxDecodeHeight 400, hw1 = 3000/300 = 10 and wh1 = 4000/400 = 10.
            double hw1 = (options.outHeight * 1.0) / maxDecodeWidth;
            double wh1 = ((options.outWidth * 1.0) / maxDecodeHeight);

            // When clipping, the smaller ratio is used so the decoded image still covers the
            // target. Otherwise the larger ratio is used so the image fits inside it. The value is
            // truncated toward zero and raised to at least 1 below.
            options.inSampleSize = (int) (isClip ? (hw1 > wh1 ? wh1 : hw1)
                    : (hw1 < wh1 ? wh1 : hw1));

            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // Raises the sample size one step at a time until the pixel count divided by it is
            // within MAX_PIXELS. For the 4000x3000 example, 12,000,000 / 10 = 1,200,000 is already
            // within the budget, so the size stays 10.
            while ((options.outHeight * options.outWidth / options.inSampleSize) > MAX_PIXELS) {
                options.inSampleSize++;
            }

            int desWidth;
            int desHeight;

            // The side whose ratio chose the sample size is scaled to its target, and the other
            // side keeps the aspect ratio. For the 4000x3000 example without clipping, hw1 is not
            // less than wh1, so desHeight = 300 and desWidth = 300 * 4000 / 3000 = 400.
            if (isClip) {
                if (hw1 > wh1) {
                    desHeight = (int) (maxDecodeHeight * 1.0
                            * options.outHeight / options.outWidth);
                    desWidth = maxDecodeHeight;
                } else {
                    desWidth = (int) (maxDecodeWidth * 1.0 * options.outWidth / options.outHeight);
                    desHeight = maxDecodeWidth;
                }
            } else {
                if (hw1 < wh1) {
                    desHeight = (int) (maxDecodeHeight * 1.0
                            * options.outHeight / options.outWidth);
                    desWidth = maxDecodeHeight;
                } else {
                    desWidth = (int) (maxDecodeWidth * 1.0 * options.outWidth / options.outHeight);
                    desHeight = maxDecodeWidth;
                }
            }

            // Must be reset before the second decode, otherwise decodeFile would again return only
            // bounds.
            options.inJustDecodeBounds = false;

            Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
            if (bm == null) {
                return null;
            }

            // The sampled bitmap is recycled once the scaled copy exists, so only one full-size
            // bitmap stays alive.
            Bitmap scaledBitmap = Bitmap
                    .createScaledBitmap(bm, desWidth, desHeight, true);
            if (scaledBitmap != null) {
                bm.recycle();
                bm = scaledBitmap;
            }

            // Crops a centred region. For a 2000x1000 source with both limits 200, clipping picks
            // ratio 5, scales to 400x200, and crops from x = (400 - 200) >> 1 = 100, y = 0, giving
            // 200x200.
            if (isClip) {
                Bitmap bitmap = Bitmap.createBitmap(bm,
                        (bm.getWidth() - maxDecodeHeight) >> 1,
                        (bm.getHeight() - maxDecodeWidth) >> 1, maxDecodeHeight,
                        maxDecodeWidth);
                if (bitmap == null) {
                    return bm;
                }
                bm.recycle();
                bm = bitmap;
            }

            return bm;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Returns null on IOException or OutOfMemoryError. It also returns null when the data cannot
     * be decoded, because decodeStream gives null in that case.
     */
    public static Bitmap downloadBitmap(String urlstring) {
        URL url;
        HttpURLConnection urlConn = null;
        InputStream is = null;

        try {
            url = new URL(urlstring);
            urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setDoInput(true);
            urlConn.connect();
            is = urlConn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            Log.v(LOG_TAG, "image download finished." + urlstring);
            return bmp;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(LOG_TAG, "getbitmap bmp fail---");
        } finally {
            closeConnection(is, urlConn);
        }
        return null;
    }

    private static void closeConnection(InputStream is, HttpURLConnection urlConn) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (urlConn != null) {
            urlConn.disconnect();
        }
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void openAppSettings(Context ctx) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 9 the app-details action is used with a "package:" Uri. Older levels open the
        // installed-app screen by its class name and pass the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", ctx.getPackageName());
        }
        ctx.startActivity(intent);
    }

    /**
     * 两边被包围的文本
     *
     * @param text
     * @param str1
     * @param str2
     * @param inner true时按最后一次出现的位置截取，否则按第一次出现的位置截取
     * @return
     */
    public static String substringBetween(String text, String str1, String str2, boolean inner) {
        // Returns "" if either marker is missing. The chosen str2 occurrence must start at or
        // after the end of the chosen str1 occurrence, since substring rejects a reversed range.
        if(text.indexOf(str1) < 0){
            return "";
        }
        if(text.indexOf(str2) < 0){
            return "";
        }
        // For "a[b]c[d]e" with "[" and "]": inner true uses the last markers, 5+1 to 7, giving
        // "d". inner false uses the first markers, 1+1 to 3, giving "b".
        if(inner){
            return text.substring(text.lastIndexOf(str1) + str1.length(), text.lastIndexOf(str2));
        }
        return text.substring(text.indexOf(str1)+str1.length(), text.indexOf(str2));
    }

    /**
     * Raw API levels are used here instead of named constants; each method returns true from that
     * level upward.
     */
    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * 获取小功能版本号
     *
     * @param ctx
     * @return
     */
    public static String getVersionName(Context ctx) {
        // Returns "" if the package lookup fails for any reason.
        String result = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = ctx.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), 0);
            result = packInfo.versionName;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取主版本号
     *
     * @param ctx
     * @return
     */
    public static int getVersionCode(Context ctx) {
        // Returns 0 if the lookup fails, after printing the stack trace.
        int result = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = ctx.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), 0);
            result = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 完整的请求地址
     *
     * @param requestPath
     * @return
     */
    public static String buildUrl(String requestPath) {
        // Full "http:" or "https:" URLs are returned unchanged. Every other path, including "",
        // gets AppConstants.ApiUrls.appBaseUrl in front of it.
        if (requestPath.startsWith("http:") || requestPath.startsWith("https:")) {
            return requestPath;
        }
        return AppConstants.ApiUrls.appBaseUrl + requestPath;
    }

    /**
     * Returns null on any failure without throwing.
     */
    public static byte[] downloadBytes(String urlstring) {
        URL url;
        HttpURLConnection urlConn = null;
        InputStream is = null;

        try {
            url = new URL(urlstring);
            urlConn = (HttpURLConnection) url.openConnection();

            // Any response other than 200 leaves is null, so no body is read.
            final int responseCode = urlConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConn.getInputStream();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null stream makes readStreamToBytes fail inside its own try and return null, so
        // callers get null for bad URLs, I/O errors and non-200 responses alike.
        byte[] bytes = readStreamToBytes(is);
        closeConnection(is, urlConn);
        return bytes;
    }

    /**
     * 获取路径中最后一个"/"之后的文件名
     *
     * @param errorStr
     * @return
     */
    public static String getFileName(String errorStr) {
        // With no "/" present, lastIndexOf gives -1 and the whole string is returned. "a/b/c.txt"
        // gives "c.txt".
        String result = errorStr.substring(errorStr.lastIndexOf("/") + 1);
        return result;
    }

    /**
     * 获取文件大小，文件不存在时创建空文件并返回0
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFileSizeOrCreate(File file) throws Exception {

        // The size comes from available() on a freshly opened stream, and the stream is closed in
        // finally. A missing file is created empty, the boolean result of createNewFile is
        // ignored, and 0 is returned.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();
        }
        return size;
    }

    /**
     * Looks up interfaces by name, "eth1" before "wlan0". If neither exists, or if a
     * SocketException occurs, a fixed fallback string is returned.
     */
    public static String getMacAddress() {

        StringBuilder stringBuilder = new StringBuilder();

        try {

            NetworkInterface networkInterface = NetworkInterface
                    .getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }

            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "02:00:00:00:00:02";
            }
            // Each byte becomes two uppercase hex digits followed by a colon. Bytes 0x0A and 0xAB
            // give "0A:AB:" before the last colon is removed.
            for (byte b : addr) {
                stringBuilder.append(String.format("%02X:", b));
            }
            // Removes the colon left after the last byte. An empty address array gives "".
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

        } catch (SocketException e) {
            e.printStackTrace();
            return "02:00:00:00:00:02";
        }

        return stringBuilder.toString();
    }

    /**
     * NEW_TASK lets a non-Activity context start the viewer. Any failure, such as no app handling
     * the Uri, is only printed.
     */
    public static void openUrlInBrowser(Context ctx, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts a fixed system component by name. If it is missing, a long toast is shown instead of
     * the exception reaching the caller.
     */
    public static void openHuaweiProtectActivity(Context ctx) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //这句话必须加上才能开启新的Task
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
            intent.setComponent(comp);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as openHuaweiProtectActivity with a different component, including the toast
     * shown on failure.
     */
    public static void openHuaweiPermissionManager(Context ctx) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //这句话必须加上才能开启新的Task
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // 获取手机厂商对应的客户支持页面地址
    public static String getVendorSupportUrl(Context c) {
        String url = "https://www.app-support.example/support/index.html";
        // The checks run in a fixed order and the first one that matches wins. A device matching
        // several checks, such as a model containing "mi" that also matches the Meizu test, gets
        // the earlier page. If nothing matches, the general page is kept.
        do {
            if (AppUtils.isHuaweiDevice(c)) {
                url = "https://www.app-support.example/support/huawei/";
                break;
            }
            if (AppUtils.isXiaomiDevice(c)) {
                url = "https://www.app-support.example/support/xiaomi/";
                break;
            }
            if (AppUtils.isOppoDevice(c)) {
                url = "https://www.app-support.example/support/oppo/";
                break;
            }
            if (AppUtils.isMeizuDevice(c)) {
                url = "https://www.app-support.example/support/meizu/";
                break;
            }
            if (AppUtils.isVivoDevice(c)) {
                url = "https://www.app-support.example/support/vivo/";
                break;
            }
            if (AppUtils.isLetvDevice(c)) {
                url = "https://www.app-support.example/support/letv/";
                break;
            }
            if (AppUtils.isNubiaDevice(c)) {
                url = "https://www.app-support.example/support/nubia/";
                break;
            }
        } while (false);

        return url;
    }

    public static Bundle sharedBundle = null;

    public static Bundle cachedBundle = null;

}

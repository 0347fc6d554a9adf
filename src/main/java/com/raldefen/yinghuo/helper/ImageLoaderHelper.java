/*
 * Collects image helpers built on Universal Image Loader: option builders, display helpers for
 * URLs and local files, and two downsampling decoders. Most option builders set placeholder
 * drawables, disk caching, EXACTLY scaling and RGB_565. The logo lives at logoPath: displayLogo
 * prefers that file over the remote URL, and clearLogoCache drops both the file and its disk-cache
 * entry so the next display falls back to the URL. showImage sends strings starting with "http" to
 * the loader and decodes anything else as a file path at the view's current size.
 */
package com.raldefen.yinghuo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.utils.FileUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载助手
 */
public class ImageLoaderHelper {
    //logo图片路径
    public static String logoPath = AppConstants.PathConstants.logoImageFullDir + "logon.png";
    public static String tempPath = AppConstants.PathConstants.logoImageFullDir + "temp.png";

    public static void clearLogoCache() {
        File fLogoPath = FileUtils.newFileOrNull(logoPath);
        if (FileUtils.fileExists(fLogoPath)) {
            String strPath = Uri.fromFile(fLogoPath).toString();
            removeDiskCache(strPath);
            fLogoPath.delete();
        }
    }

    public static void removeDiskCache(String strFilePath) {
        ImageLoader.getInstance().getDiskCache().remove(strFilePath);
    }

    /**
     * The sample factor is the ceiling of source over target on each positive dimension, taking
     * the larger when both are given: 1000x600 to 300x300 gives ceil(3.33)=4 and ceil(2)=2, so 4.
     * The bitmap is compressed to PNG and decoded again with that factor and RGB_565. On any
     * exception the input bitmap is returned unchanged.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int nWidth, int nHeight) {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // The source is an in-memory bitmap, so its size is copied in by hand instead of coming
        // from a bounds-only decode.
        bmOptions.outWidth = bitmap.getWidth();
        bmOptions.outHeight = bitmap.getHeight();
        LogUtil.debug("options.outWidth", bmOptions.outWidth + "=" + bmOptions.outHeight);
        double scale = 1.0;
        if (nWidth > 0 && nHeight <= 0) {
            scale = Math.ceil((bmOptions.outWidth + 0.0f) / (nWidth + 0.0f));
        } else {
            if (nHeight > 0 && nWidth <= 0) {
                scale = Math.ceil((bmOptions.outHeight + 0.0f) / (nHeight + 0.0f));
            } else {
                if (nWidth > 0 && nHeight > 0) {
                    double std1 = Math.ceil((bmOptions.outWidth + 0.0f) / (nWidth + 0.0f));
                    double std2 = Math.ceil((bmOptions.outHeight + 0.0f) / (nHeight + 0.0f));
                    scale = std1 > std2 ? std1 : std2;
                }
            }
        }
        // With no positive target, or a target larger than the image, the factor stays 1 and only
        // the RGB_565 re-decode happens.
        if (scale > 1.0) {
            bmOptions.inSampleSize = (int) scale;
        }
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), new Rect(1, 1, 1, 1), bmOptions);
        } catch (Exception oe) {
            oe.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes twice from the content resolver: a bounds-only pass to read the size, then the real
     * decode with a sample factor. With both targets given, the factor is rounded up to a power of
     * two: ratios 3 and 2 give tp 3, log2 of 3 is about 1.58 with ceiling 2, so 4. With one target
     * it is the plain ceiling. Returns null when opening or decoding fails.
     */
    public static Bitmap decodeUriScaled(Context context, Uri uri, int nWidth, int nHeight) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        InputStream isInputStream = null;
        Bitmap bitmap = null;
        try {
            isInputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(isInputStream, new Rect(1, 1, 1, 1), bmOptions);
            double scale = 1.0;
            if (nWidth > 0 && nHeight <= 0) {
                scale = Math.ceil((bmOptions.outWidth + 0.0f) / (nWidth + 0.0f));
            } else {
                if (nHeight > 0 && nWidth <= 0) {
                    scale = Math.ceil((bmOptions.outHeight + 0.0f) / (nHeight + 0.0f));
                } else {
                    if (nWidth > 0 && nHeight > 0) {
                        double std1 = Math.ceil((bmOptions.outWidth + 0.0f) / (nWidth + 0.0f));
                        double std2 = Math.ceil((bmOptions.outHeight + 0.0f) / (nHeight + 0.0f));
                        double tp = std1 > std2 ? std1 : std2;
                        scale = (int) Math.pow(2, Math.ceil(Math.log(tp) / Math.log(2)));
                    }
                }
            }

            if (scale > 1.0) {
                bmOptions.inSampleSize = (int) scale;
            }
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            // The bounds pass consumed the stream, so it is closed and a new one opened from the
            // same URI.
            isInputStream.close();
            isInputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(isInputStream, new Rect(1, 1, 1, 1), bmOptions);

        } catch (Exception oe) {
            oe.printStackTrace();
        } finally {
            // Close errors, including a null stream after a failed open, are caught and printed so
            // the method still returns.
            try {
                isInputStream.close();
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        }
        return bitmap;
    }

    public static void displayLogo(String strUrl, ImageView vImageView) {
        displayImageOrFallback(logoPath, strUrl, vImageView);
    }

    /**
     * A local file wins over the URL. When the file is missing and the URL is empty, nothing is
     * loaded and the view keeps what it showed.
     */
    public static void displayImageOrFallback(String primaryPath, String fallbackUrl, ImageView imageView) {
        File file = FileUtils.newFileOrNull(primaryPath);
        if (FileUtils.fileExists(file)) {
            String uri = Uri.fromFile(file).toString();
            ImageLoader.getInstance().displayImage(uri, imageView, buildOptions(R.drawable.nomal_boy));
        } else if (StringUtils.isNotEmpty(fallbackUrl)) {
            ImageLoader.getInstance().displayImage(fallbackUrl, imageView, buildOptions(R.drawable.nomal_boy));
        }
    }

    public static void displayWithGreyDefault(String strUrl, ImageView vImageView) {
        displayImage2(strUrl, vImageView, buildOptions(R.drawable.btn_grey_square));
    }

    public static void displayImage2(String strUrl, ImageView vImageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(strUrl, vImageView, options);
    }

    public static void displayDefault(String strUrl, ImageView vImageView) {
        displayImage2(strUrl, vImageView, buildOptions(R.drawable.nomal_boy));
    }

    public static void displayHighQuality(String strUrl, ImageView vImageView) {
        displayImage2(strUrl, vImageView, buildRgb565Options());
    }

    /**
     * Same as buildRgb565Options but without a bitmap config or placeholder drawables.
     */
    public static DisplayImageOptions buildBaseOptions() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY) //此参数会影响到清晰度
                .considerExifParams(true)
                .build();
    }

    public static DisplayImageOptions buildRgb565Options() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY) //此参数会影响到清晰度
                .bitmapConfig(Bitmap.Config.RGB_565) //加载出来么有透明层
                .considerExifParams(true)
                .build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions() {
        return buildOptions(R.drawable.def_pic);
    }

    /**
     * The one drawable serves as the loading, empty-URI and failure image.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions buildOptions(int nResId) {
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(nResId).showImageForEmptyUri(nResId).showImageOnFail(nResId)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /**
     * Shared by all callers, keyed by the gender string and never cleared; HashMap also allows a
     * null key here.
     */
    public static Map<String, com.nostra13.universalimageloader.core.DisplayImageOptions> optionsCache = new HashMap<>();

    public static com.nostra13.universalimageloader.core.DisplayImageOptions getCachedOptions(String strGender) {
        FamilyMemberInfo.Gender.FEMALE.equals(strGender);

        // Every key receives identical options, so the map only saves rebuilding them per key.
        if (optionsCache.get(strGender) == null) {
            com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true).cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.nomal_boy)
                    .showImageOnFail(R.drawable.nomal_boy)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
            optionsCache.put(strGender, options);
        }
        return optionsCache.get(strGender);
    }

    /**
     * Loads synchronously, blocking the calling thread until the bitmap is ready.
     */
    public static Bitmap loadBitmapSync(String url) {
        DisplayImageOptions options = buildOptions(R.drawable.nomal_boy);
        return ImageLoader.getInstance().loadImageSync(url, options);
    }

    /**
     * strParam must be non-null, and the "http" prefix also matches https URLs. Before layout the
     * view's width and height are 0, in which case decodeUriScaled applies no downsampling.
     */
    public static void showImage(ImageView mIvLogo, String strParam, Context context) {
        if (strParam.startsWith("http")) {
            displayImage2(strParam, mIvLogo, buildRgb565Options());
        } else {
            File f = new File(strParam);
            Uri picUri = Uri.fromFile(f);
            Bitmap bitmap = decodeUriScaled(context, picUri, mIvLogo.getWidth(), mIvLogo.getHeight());
            mIvLogo.setImageBitmap(bitmap);
        }
    }
}

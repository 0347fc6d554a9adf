/*
 * Displays images through Universal Image Loader and defines the files used when photographing and
 * cropping a head picture. Head images share one option set built on first use, which draws the
 * bitmap as a circle and shows the default avatar while loading, for an empty URL and on failure;
 * other images use ImageLoaderHelper's defaults.
 */
package com.raldefen.yinghuo.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.StorageManager;

/**
 * 头像等图片的显示，以及拍照/裁剪头像时使用的本地文件
 */
public class ImageHelper {

    // 拍照得到的原图（Image/Camera 为撷取的原图存放位置）
    public static String CAMERA_IMAGE_PATH = StorageManager.getInstance().getRootPath() + "/Image/Camera/head_camera.jpg";
    // 裁剪后的头像（Image/Cache 缓存裁剪过后的图）
    public static String CROP_IMAGE_PATH = StorageManager.getInstance().getRootPath() + "/Image/Cache/head_crop.jpg";

    private static DisplayImageOptions headOptions;

    /**
     * 头像换了以后清除图片缓存，重新从网络读取
     */
    public static void clearImageCache() {
        // Returns early when the loader was never initialized, so the cache calls below only run
        // on a set-up loader.
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoader.getInstance().clearMemoryCache();
        // The disk cache is cleared too, otherwise a new avatar at an unchanged URL would still
        // load from disk.
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * 显示图片，读取中或失败时为默认图
     */
    public static void displayImage(String url, ImageView imageView) {
        ImageLoaderHelper.displayDefault(url, imageView);
    }

    /**
     * 显示圆形头像，没有头像时为默认头像
     */
    public static void displayHeadImage(String url, ImageView imageView) {
        if (headOptions == null) {
            // Built once and reused for every later head image; considerExifParams applies the
            // photo's EXIF orientation to camera shots.
            headOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nomal_boy)
                    .showImageForEmptyUri(R.drawable.nomal_boy)
                    .showImageOnFail(R.drawable.nomal_boy)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, headOptions);
    }
}

/*
 * Empties the app's internal and external cache directories recursively, and turns an array
 * resource into resource ids.
 */
package com.raldefen.yinghuo.utils;

import android.content.Context;
import android.content.res.TypedArray;

import java.io.File;

/**
 * 退出登录或注销时清理本机缓存；以及把资源数组转成资源 id 数组。
 */
public final class AppDataCleaner {

    private AppDataCleaner() {
    }

    /**
     * 清空内部缓存目录与外部缓存目录中的文件（目录本身保留）
     */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        // A null external cache directory is skipped by deleteContents.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first, because deleting a directory only succeeds
                // when it is empty. Delete results are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * 把 &lt;array&gt; 中各项（如 @drawable/xxx）转成资源 id；不是资源引用的项为 0
     */
    public static int[] getResourceIdArray(Context context, int arrayRes) {
        TypedArray typedArray = context.getResources().obtainTypedArray(arrayRes);
        int[] ids = new int[typedArray.length()];
        for (int i = 0; i < ids.length; i++) {
            // Entries that are not resource references get 0.
            ids[i] = typedArray.getResourceId(i, 0);
        }
        // Recycled once the ids are read.
        typedArray.recycle();
        return ids;
    }
}

/*
 * File and storage helpers built on java.io and Android storage APIs. They read text, copy or move
 * files, size folders, report free space, insert images into the MediaStore, and append to a log
 * file. The logging methods share three static fields (file, FileWriter, BufferedWriter):
 * appendLog opens them lazily and keeps them open, and closeLogWriter closes and clears them so
 * that the next append reopens. moveExternalFiles runs once, gated by a stored preference, and
 * walks external storage through moveFilesRecursively and then copyFile in move mode. A static
 * flag records whether the storage permission has been requested, and the external files path is
 * cached after its first lookup.
 */
package com.raldefen.yinghuo.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 文件相关的工具方法，如文件读取、复制、可用性检测等
 */
public class FileUtils {

    /**
     * 外部存储根目录
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "";

    /**
     * 日志文件路径
     */
    private static File logFile = null;
    /**
     * 日志文件写入流
     */
    private static FileWriter logFileWriter = null;
    /**
     * 日志文件
     */
    private static BufferedWriter logBufferedWriter = null;
    /**
     * 是否已请求过存储权限
     */
    private static boolean permissionRequested = false;

    /**
     * Reports the flag set by either setter, including when saveImageToAlbum's dialog leads to a
     * permission request.
     */
    public static boolean isPermissionRequested() {
        return permissionRequested;
    }

    /**
     * Writes the same field as setPermissionRequestedFlag.
     */
    public static void setPermissionRequested(boolean permissionRequested) {
        FileUtils.permissionRequested = permissionRequested;
    }

    /**
     * 空间最小规格
     */
    public static final long MIN_SPACE_BYTES = 100 * 1024 * 1024;

    /**
     * 判断字符串是否为null或仅包含空白字符
     *
     * @param cs
     * @return
     */
    public static boolean isBlank(String cs) {
        // A null string counts as blank, the same as "" or "   ".
        if (cs == null) {
            return true;
        }
        int strLen = cs.length();
        // Any non-whitespace character ends the scan with false, so " a " is not blank.
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将原有的数据移动到External 文件夹
     *
     * @param context
     */
    public static void moveExternalFiles(final Context context) {
        // Defaults to true, so the move runs on first use and whenever no value has been stored
        // yet.
        boolean needMoveFile = (boolean) SpUtils.get(context, "route_service_data", "needMoveFile", true);
        if (needMoveFile) {
            // The recursive walk runs on a background thread so the caller is not blocked by the
            // file I/O.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        File root = new File(Environment.getExternalStorageDirectory().getPath() + "");
                        // Any exception ends the walk quietly. Files moved before the failure stay
                        // moved.
                        FileUtils.moveFilesRecursively(root, context);
                    } catch (Exception e) {
                    }
                }
            }.start();
            // The flag is cleared right after the thread starts, not when it finishes, so a walk
            // that fails or is cut short is not retried later.
            SpUtils.put(context, "route_service_data", "needMoveFile", false);
        }
    }

    /**
     * 以文本的格式逐行读取文件
     *
     * @param file
     * @return
     */
    public static String readText(File file) {
        // Lines are joined with no separator, so a file holding "a" and "b" on two lines returns
        // "ab".
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            if (!file.exists()) {
                // A missing file and a read error both give "", so callers cannot tell them apart
                // from an empty file.
                return "";
            }
            br = new BufferedReader(new FileReader(file));
            String oneLine;
            while ((oneLine = br.readLine()) != null) {
                sb.append(oneLine);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    /**
     * 文件复制操作
     *
     * @param oldPath 原始文件路径
     * @param newPath 新文件保存路径
     * @return 文件的大小
     */
    public static long copyFile(String oldPath, String newPath, int action) {
        // 0为复制，1为移动
        long result = 0;
        // Returns 0 for an empty path, a missing source, an equal-size destination, or a failed
        // copy. Otherwise it returns the source length.
        if (StringUtils.isEmpty(oldPath) || StringUtils.isEmpty(newPath)) {
            return result;
        }
        InputStream inStream = null;
        OutputStream fs = null;
        File old = new File(oldPath);
        File new1 = new File(newPath);
        if (!old.exists()) {
            return result;
        }
        if (new1.exists()) {
            // Equal length is the only check: a destination of the same size is kept as-is, even
            // if its content differs, and 0 is returned.
            if (new1.length() == old.length()) {
                // 大小相同，不再复制
                return 0;
            } else {
                // A destination with a different size is deleted and written again from scratch.
                new1.delete();
            }
        }
        int byteread = 0; // 读取的字节数
        if (old.exists()) { // 文件存在时
            result = old.length();
            try {
                // 如果目录不在，自动生成
                if (!new1.getParentFile().exists()) {
                    new1.getParentFile().mkdirs();
                }
                // Creates the empty destination after its parent folders exist. The stream below
                // writes over it.
                new1.createNewFile();

                inStream = new FileInputStream(old); // 读入原文件
                fs = new FileOutputStream(new1, false);
                final int bytesPerRead = 1024;
                byte[] buffer = new byte[bytesPerRead];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                // The source is deleted only after the whole copy loop has finished, so a read or
                // write failure leaves it in place.
                if (action == 1) {
                    old.delete();
                } else {
                    // 复制文件不做任何处理;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the method returns 0 even though part of the data may already be in
                // the destination.
                result = 0;
            } finally {
                try {
                    // Close errors are swallowed, including the case where a stream was never
                    // opened.
                    fs.flush();
                    fs.close();
                } catch (Exception ex) {
                }
                try {
                    inStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * 文件复制操作,保留源文件
     *
     * @param oldPath 源文件路径
     * @param newPath 保存文件路径
     */
    public static void copyFileKeepingSource(String oldPath, String newPath) {
        // Action 0 keeps the source. See copyFile for the return rules this discards.
        copyFile(oldPath, newPath, 0);
    }

    /**
     * 保存图片到相册中
     *
     * @param context
     * @param file
     * @return
     */
    public static boolean saveImageToAlbum(final Context context, File file) {
        // A missing file gives false and no permission prompt appears.
        try {
            if (!file.exists()) {
                return false;
            }
            // Any exception from the insert, including ones addImageToMediaStore lets through,
            // lands in the catch below.
            addImageToMediaStore(context, file);
            return true;
        } catch (Exception e) {
            // The permission dialog appears only when write permission is missing and the context
            // is a BaseActivity. Otherwise the failure just returns false.
            if (!MPermissionUtils.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).showMessageDialog(context.getString(R.string.request_permission_tip_read),
                                    context.getString(R.string.give_up),
                                    context.getString(R.string.label_go_on),
                                    new DialogClickListener() {
                                        @Override
                                        public void doLeft() {
                                            ((BaseActivity) context).closeMessageDialog();
                                        }

                                        @Override
                                        public void doRight() {
                                            ((BaseActivity) context).closeMessageDialog();
                                            // Records that a request was made before the system
                                            // prompt is shown.
                                            FileUtils.setPermissionRequestedFlag(true);
                                            ((BaseActivity) context).requestPerssions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                        }

                                        @Override
                                        public void doMiddle() {

                                        }
                                    });
                        }
                    });
                } else if (context instanceof BaseActivity) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).showMessageDialog(context.getString(R.string.request_permission_tip_read),
                                    context.getString(R.string.give_up),
                                    context.getString(R.string.label_go_on),
                                    new DialogClickListener() {
                                        @Override
                                        public void doLeft() {
                                            ((BaseActivity) context).closeMessageDialog();
                                        }

                                        @Override
                                        public void doRight() {
                                            ((BaseActivity) context).closeMessageDialog();
                                            FileUtils.setPermissionRequestedFlag(true);
                                            ((BaseActivity) context).requestPerssions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                        }

                                        @Override
                                        public void doMiddle() {

                                        }
                                    });
                        }
                    });
                }
            }
            // Every failure path returns false, whether or not a dialog was shown.
            return false;
        }
    }

    /**
     * 将日志添加到指定的文件中去
     *
     * @param content
     * @param logFileName
     */
    public static void appendLog(String content, String logFileName) {

        // The file is fixed on the first call. Later calls write to that same file whatever
        // logFileName they pass, until closeLogWriter clears it.
        if (FileUtils.logFile == null) {
            FileUtils.logFile = new File(EXTERNAL_STORAGE_PATH, logFileName);
        }
        try {
            if (FileUtils.logFileWriter == null) {
                // Opened in append mode, so existing log content is kept across sessions.
                FileUtils.logFileWriter = new FileWriter(FileUtils.logFile, true);
            }
            if (FileUtils.logBufferedWriter == null) {
                FileUtils.logBufferedWriter = new BufferedWriter(FileUtils.logFileWriter);
            }
            FileUtils.logBufferedWriter.write(content);
            FileUtils.logBufferedWriter.newLine();
            // Flushing after each entry puts the line on disk at once, at the cost of a write per
            // call.
            FileUtils.logBufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // Zero is given as "0M", not "0B".
        if (size == 0) {
            return "0M";
        }

        DecimalFormat df = new DecimalFormat("#.00");
        // Thresholds are powers of 1024. 512 gives "512.00B", 1536 gives 1536/1024 = "1.50K", and
        // 3,145,728 gives "3.00M".
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            double x = size / 1024.0;
            return df.format(x) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            double x = size / 1024.0 / 1024.0;
            return df.format(x) + "M";
        } else {
            // Sizes of 1 GiB and above are reported in G. 1,610,612,736 gives "1.50G".
            double x = size / 1024.0 / 1024.0 / 1024.0;
            return df.format(x) + "G";
        }
    }

    /**
     * 将图片插入到系统相册
     *
     * @param context
     * @param file
     */
    public static void addImageToMediaStore(Context context, File file) {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // 打开文件输出流
        OutputStream outputStream = null;
        // 兼容Android 10
        Uri target = null;
        Bitmap bitmap = null;
        // From Android 10 the primary external volume URI is used. Older versions use the legacy
        // external images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            target = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            target = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Calendar date = Calendar.getInstance();
        // The display name is "img_" followed by the current date's toString text, so two calls in
        // the same second get the same name.
        String name = "img_" + date.getTime();
        String mimeType = "image/jpeg";

        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mimeType);
        // The MediaStore row is created first and filled afterwards. A null URI skips the writing
        // but still reaches the broadcast below.
        Uri originUri = resolver.insert(target, values);
        if (originUri != null) {
            boolean saved = false;
            try {
                outputStream = resolver.openOutputStream(originUri);
                // Decodes the source image and re-encodes it as JPEG at quality 100, so PNG or GIF
                // input is stored as JPEG.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If compress did not report success, the empty row is removed so no blank entry
                // is left in the gallery.
                if (!saved) {
                    resolver.delete(originUri, null, null);
                }
            }
        }
        // Asks the media scanner to index the new entry. It is sent even when the insert returned
        // null.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(originUri);
        context.sendBroadcast(intent);
    }

    /**
     * 系统版本是否高于Android 10
     *
     * @return
     */
    public static boolean isAboveAndroid10() {
        // The comparison is strictly greater, so Android 10 itself (Q) gives false and only 11 and
        // later give true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * 检测文件大小是否匹配
     *
     * @param filePath
     * @param fileSize
     * @return
     */
    public static boolean isFileSizeMatch(String filePath, int fileSize) {
        // Stays -1 for a missing file, so a call with fileSize -1 returns true when the file is
        // absent.
        int available = -1; // 文件不存在时为-1
        File checkFile = new File(filePath);
        if (checkFile.exists()) {
            FileInputStream input = null;
            try {
                input = new FileInputStream(checkFile);
                // The stream's available() count stands in for the file size. It is an int, so
                // this only fits files under 2 GiB.
                available = input.available();
            } catch (FileNotFoundException e) {
                // Open or read errors give false instead of comparing sizes.
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    // Close errors are swallowed, including the case where the stream was never
                    // opened.
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        return available == fileSize;
    }

    /**
     * 关闭日志流
     */
    public static void closeLogWriter() {
        try {
            if (FileUtils.logFileWriter != null) {
                // Close errors are printed. The fields below are reset either way, so the next
                // appendLog call always reopens.
                FileUtils.logFileWriter.close();
            }
            if (FileUtils.logBufferedWriter != null) {
                FileUtils.logBufferedWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clearing logFile lets the next appendLog call pick a new file name.
        FileUtils.logFile = null;
        FileUtils.logFileWriter = null;
        FileUtils.logBufferedWriter = null;
    }

    /**
     * 递归移动文件
     *
     * @param file
     * @param context
     */
    public static void moveFilesRecursively(File file, Context context) {
        if (file.exists()) {
            // Walks depth first and moves each regular file. Directories are only traversed, so
            // the empty folders stay behind.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        moveFilesRecursively(f, context);
                    }
                }
            } else {
                // indexOf("") is 0, so the whole absolute source path is appended to the app's
                // external files path. For example, /storage/x/a.txt goes to <external files
                // path>/storage/x/a.txt, moved with action 1.
                copyFile(file.getAbsolutePath(), getExternalFilesPath(context) + file.getAbsolutePath().substring(file.getAbsolutePath().indexOf("")), 1);
            }
        }
    }

    /**
     * 访问存储设备之前，需要先判断是否可用
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as usable. Read-only and other states give false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 复制Raw资源到指定的文件目录中去
     *
     * @param rawId
     * @param targetPath
     * @param context
     * @return 文件的大小
     */
    public static long copyRawResource(int rawId, String targetPath, Context context) {
        // A zero resource id or an empty path gives 0 without touching the disk.
        if (rawId == 0 || StringUtils.isEmpty(targetPath)) {
            return 0;
        }
        long result = 0;
        InputStream inStream = null;
        OutputStream fs = null;
        File target = new File(targetPath);
        // An existing target is never overwritten, and 0 is returned for it.
        if (target.exists()) {
            return result;
        }

        try {
            // 读入原文件
            inStream = context.getResources().openRawResource(rawId);
            // 如果目录不存在，自动生成
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            target.createNewFile();
            fs = new FileOutputStream(target, false);
            byte[] buffer = new byte[1024];
            int write = 0;
            while ((write = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, write);
                // Counts the bytes actually written. After a failure this is the partial count,
                // not 0.
                result = result + write;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.flush();
                    fs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 删除存储空间里的文件
     *
     * @param path 文件名
     */
    public static void deleteExternalFile(String path) {
        // The path is resolved relative to the external storage root, not used as an absolute
        // path.
        File file = new File(EXTERNAL_STORAGE_PATH, path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除指定文件夹下所有文件，过滤不删除包含特定前缀的文件
     *
     * @param filePath
     * @param startWith
     */
    public static void deleteFilesNotStartingWith(String filePath, String startWith) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                // An empty directory is removed at once.
                file.delete();
            } else {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteFilesNotStartingWith(f.getAbsolutePath(), startWith);
                    } else {
                        // An empty or null prefix deletes every file. Otherwise only files whose
                        // names start with the prefix are kept, at every depth.
                        if (StringUtils.isEmpty(startWith)) {
                            f.delete();
                        } else {
                            if (!f.getName().startsWith(startWith)) {
                                f.delete();
                            }
                        }
                    }
                }
                // File.delete fails on a directory that still holds files, so a folder that kept
                // any prefixed file survives while its other contents are gone.
                file.delete();
            }
        } else {
            // A plain file passed at the top level is deleted without checking the prefix.
            file.delete();
        }
    }

    /**
     * 获取外部存储可用容量
     *
     * @return
     */
    public static long getExternalAvailableSpace() {
        if (isExternalStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize, availCount;
            blockSize = sf.getBlockSizeLong();
            availCount = sf.getAvailableBlocksLong();
            // Free space is available blocks times block size, both as long to avoid overflow on
            // large volumes.
            return availCount * blockSize;
        }
        // -1 marks unmounted storage, as distinct from zero free space.
        return -1;
    }

    /**
     * 获取外部存储容量
     *
     * @return
     */
    public static long getExternalTotalSpace() {
        if (isExternalStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize, totalBlocks;
            blockSize = sf.getBlockSizeLong();
            totalBlocks = sf.getBlockCountLong();
            // Total capacity is total blocks times block size.
            return totalBlocks * blockSize;
        }
        return -1;
    }

    /**
     * 获取内存可用容量
     *
     * @return
     */
    public static long getDataAvailableSpace() {
        // Measures the internal data partition, not external storage.
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize, availCount;
        blockSize = sf.getBlockSizeLong();
        availCount = sf.getAvailableBlocksLong();
        return availCount * blockSize;
    }

    /**
     * 获取内存容量
     *
     * @return
     */
    public static long getDataTotalSpace() {
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        blockSize = sf.getBlockSizeLong();
        totalBlocks = sf.getBlockCountLong();
        // Total capacity of the data partition, computed the same way as the external totals.
        return totalBlocks * blockSize;
    }

    /**
     * 检查数据存储空间和SDCard存储空间是否都大于{@link #MIN_SPACE_BYTES}
     *
     * @return
     */
    public static boolean hasEnoughSpace() {
        // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes, and the data partition must
        // always meet it.
        if (getDataAvailableSpace() >= MIN_SPACE_BYTES) {
            long sdCardSpace = getExternalAvailableSpace();
            // An unmounted external volume (-1) does not fail the check. Only a mounted volume
            // with too little space does.
            if (sdCardSpace == -1 || sdCardSpace >= MIN_SPACE_BYTES) {
                return true;
            }
        }
        return false;
    }

    /**
     * 给定的文件路径是否存在
     *
     * @param filePath 文件路径
     * @return
     */
    public static boolean pathExists(String filePath) {
        // A null or blank path gives false without creating a File.
        return fileExists(newFileOrNull(filePath));
    }

    public static File newFileOrNull(String filePath) {
        // Blank here follows isBlank, so whitespace-only paths also give null.
        return isBlank(filePath) ? null : new File(filePath);
    }

    /**
     * 判断文件是否存在
     *
     * @param file
     * @return
     */
    public static boolean fileExists(File file) {
        // Null-safe: a null file gives false.
        return file != null && file.exists();
    }

    /**
     * 文件夹(包括所有子目录中的所有文件)大小
     *
     * @param file
     * @return
     */
    public static long getDirectorySize(File file) {
        long size = 0;
        File[] flist = file.listFiles();
        // Sums regular file lengths and recurses into subfolders. Directory entries add no size of
        // their own.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 获取文件夹大小
     *
     * @param filePath
     * @param blockSize
     * @return
     */
    public static long calcFolderSize(String filePath, long blockSize) {
        // blockSize is just the starting total, and recursive calls pass 0. Calling on a folder
        // with a 100-byte file and a gym_ file, starting at 4096, gives 4196.
        long size = blockSize;
        File f = new File(filePath);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    if (childFile.isDirectory()) {
                        size += calcFolderSize(childFile.getAbsolutePath(), 0);
                    } else {
                        // Files named with the gym_ prefix are left out of the total at every
                        // depth.
                        if (childFile.getName().startsWith("gym_")) {
                            // 跳过gym_开头的文件
                        } else {
                            size += childFile.length();
                        }
                    }
                }
            }
        }
        // A path that is not a directory returns blockSize unchanged.
        return size;
    }

    /**
     * 图片文件
     *
     * @param fileName
     * @return
     */
    public static boolean isImageFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        // The suffix match is case-sensitive, so "a.JPG" and "a.jpeg" give false.
        return fileName.endsWith(".jpg") || fileName.endsWith(".gif") || fileName.endsWith(".png");
    }

    /**
     * 获取文件的URI 地址
     *
     * @param context
     * @param file
     * @param packageName
     * @return
     */
    public static String getFileUri(Context context, File file, String packageName) {
        if (null != file && file.exists()) {
            // The provider authority is fixed, so it must match a FileProvider declared with that
            // authority.
            Uri uri = FileProvider.getUriForFile(context, "com.raldefen.yinghuo.provider", file);
            // 授予读取权限
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        } else {
            return null;
        }
    }

    /**
     * 将图片文件添加到媒体库中去
     *
     * @param file
     * @param mime
     * @param context
     */
    public static void addToMediaStore(File file, String mime, Context context) {
        ContentValues values = new ContentValues();
        values.put("description", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", mime);
        values.put("title", file.getName());
        // The relative path column exists only from Android 10. Older versions skip it and let the
        // system choose the folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put("relative_path", Environment.DIRECTORY_PICTURES);
        }
        // Always uses the legacy external images URI. Bytes are copied only when the insert
        // returns a row.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        if (uri != null) {
            // Unlike addImageToMediaStore, the file bytes are copied unchanged, with no
            // re-encoding.
            writeFileToUri(context, file, uri);
        }

    }

    private static void writeFileToUri(Context context, File file, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            // A failure here or in the loop is only printed, and the inserted row keeps whatever
            // was written.
            out = context.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取应用的外部文件目录
     *
     * @param context
     * @return
     */
    public static File getExternalFilesDirectory(Context context) {
        // May return null when external storage is not available.
        return context.getExternalFilesDir(null);
    }

    /**
     * Cache for getExternalFilesPath. It stays null until a lookup succeeds.
     */
    public static String externalFilesPath;

    public static String getExternalFilesPath(Context context) {
        // Returns the cached path once set, so later calls skip the lookup whatever context they
        // pass.
        if (StringUtils.isNotEmpty(externalFilesPath)) {
            return externalFilesPath;
        }
        File file = context.getExternalFilesDir(null);
        // When the directory is unavailable, the cache stays empty and the next call tries again.
        // This call returns the current null.
        if (file != null) {
            externalFilesPath = file.getAbsolutePath();
        }
        return externalFilesPath;
    }

    /**
     * Same effect as setPermissionRequested.
     */
    public static void setPermissionRequestedFlag(boolean permissionRequested) {
        FileUtils.permissionRequested = permissionRequested;
    }

}

/*
 * Static helpers for zip archives and small text files: unpack an archive into a directory or a
 * single file, list entries, open one entry as a stream, zip a file or directory tree, append text
 * files and read comma-separated number pairs as points. unzipFile first runs isZipSafe and only
 * then streams through unzipStream, which sends every entry path through resolveEntry so that its
 * canonical path stays inside the target directory. zipPath opens the output stream and drives the
 * recursive addToZip, which names entries relative to the source's parent directory. The string
 * constants are shared keys and are not used within this class.
 */
package com.raldefen.yinghuo.utils;

import android.graphics.PointF;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilterInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() { /* Cannot be instantiated */ }

    public static final String POINTS = "#points#";
    public static final String RUNNING_TYPE = "MARK_RUNNING_TYPE";
    //点名动作
    public static final String ACTION_TYPE = "MARK_ACTION_TYPE";
    public static final String START_TIME = "MARK_START_TIME";
    public static final String START_TIME_MILLIS = "MARK_START_TIME_MILLIS";

    public static final String DURATION = "MARK_DURATION";
    //互动ID
    public static final String HD_ID = "MARK_HD_ID";
    //互动PK_ID
    public static final String HD_PK_ID = "MARK_HD_PK_ID";
    //互动签到ID
    public static final String HD_SIGN_ID = "MARK_HD_SIGN_ID";
    public static final String POINT_FILE_NAME = "MARK_POINT_FILE_NAME";
    //AR运动类型
    public static final String RUNNING_AR_TYPE = "MARK_RUNNING_AR_TYPE";

    // Appends the lines of inFile to outFile (line separators are not written)
    public static void appendFile(File inFile, File outFile) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(inFile));
            writer = new BufferedWriter(new FileWriter(outFile, true));//append writers
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the writer flushes its buffer into outFile, and errors while closing are
            // ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignore) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Reads entries in stream order and returns File objects built only from the entry names, not
     * resolved against any directory, so nothing is extracted or created on disk.
     */
    public static List<File> listZipEntries(String zipPath, boolean includeDir, boolean includeFile) throws Exception {
        List<File> result = new ArrayList<>();
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
        try {
        ZipEntry ze;
        while ((ze = zipInputStream.getNextEntry()) != null) {
            String name = ze.getName();
            if (ze.isDirectory()) {
                // Directory entry names end with '/', which is cut off here, so "data/" becomes
                // File("data").
                name = name.substring(0, name.length() - 1);
                File file = new File(name);
                if(includeDir) result.add(file);
            } else {
                File file = new File(name);
                if (includeFile) result.add(file);
            }
        }
        } finally {
            zipInputStream.close();
        }
        return result;
    }

    /**
     * Returns true only when the archive opens and no entry name contains "../"; an unreadable or
     * non-zip file throws inside the try and so yields false.
     */
    public static boolean isZipSafe(String path) {
        boolean safe = false;
        try {
            ZipFile zip = new ZipFile(path);
            Enumeration entries = zip.entries();
            boolean noTraversal = true;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().contains("../")) {
                    noTraversal = false;
                    break;
                }
            }
            zip.close();
            safe = noTraversal;
        }catch (Exception e){
            e.printStackTrace();
        }
        return safe;
    }

    /**
     * Each line is split on commas, and a line with at least two fields gives one PointF from its
     * first two fields, parsed by FormatUtils.parseFloatOrZero. For example "12.5,3.0,x" gives
     * (12.5, 3.0), while "7" is skipped. On an exception the stack trace is printed and the points
     * read so far are returned.
     */
    public static List<PointF> readPoints(File file) {
        List<PointF> result = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] ss = line.split(",");
                if (ss.length >= 2) {
                    result.add(new PointF(FormatUtils.parseFloatOrZero(ss[0]), FormatUtils.parseFloatOrZero(ss[1])));
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("zgzg", "pointLatLngs-------------="+result.size());

        return result;
    }

    /**
     * When isZipSafe reports false, this returns quietly without extracting anything or throwing.
     */
    public static void unzipFile(String filePath, String path) throws Exception {
        if (isZipSafe(filePath)) {
            unzipStream(new FileInputStream(filePath), path);
        }
    }

    /**
     * Takes ownership of inputStream: the wrapping ZipInputStream is closed in the finally block,
     * even when an entry fails.
     */
    public static void unzipStream(InputStream inputStream, String path) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
        ZipEntry ze;
        while ((ze = zipInputStream.getNextEntry()) != null) {
            String name = ze.getName();
            if (ze.isDirectory()) {
                // The trailing '/' of the directory entry is removed before resolveEntry checks
                // that the directory stays under path.
                name = name.substring(0, name.length() - 1);
                File file = resolveEntry(path, name);
                file.mkdirs();
            } else {
                // 每个条目都解压到 path 下（path 本身是 .txt 文件时直接写入该文件）
                File file = path.endsWith(".txt") ? new File(path) : resolveEntry(path, name);
                // Parent directories are created first, because createNewFile and FileOutputStream
                // fail when the parent does not exist.
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                int cnt;
                byte[] bytes = new byte[1024];
                // read returns -1 at the end of the current entry, not at the end of the archive,
                // so this loop copies only this entry.
                while ((cnt = zipInputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, cnt);
                    fileOutputStream.flush();
                }
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. For
     * example, with base "/data/out" and name "../x", the canonical path "/data/x" does not start
     * with "/data/out/", so an IOException is thrown.
     */
    private static File resolveEntry(String base, String name) throws IOException {
        File file = new File(base + File.separator + name);
        String basePath = new File(base + File.separator).getCanonicalPath();
        // A separator is added unless one is already there, as with a root base such as "/".
        // Checking against the prefix stops "/data/outside" from passing as a child of
        // "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return file;
    }

    /**
     * The returned stream owns the ZipFile: closing the stream also closes the archive, so the
     * caller must close it.
     */
    public static InputStream getZipEntryStream(String zipPath, String entryPath) throws Exception {
        final ZipFile zipFile = new ZipFile(zipPath);
        ZipEntry zipEntry = zipFile.getEntry(entryPath);
        return new FilterInputStream(zipFile.getInputStream(zipEntry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zipFile.close();
                }
            }
        };
    }

    /**
     * The file on disk is pathPrefix + filePath, but the entry is named filePath alone. For
     * example, prefix "/sdcard/run/" and filePath "logs/a.txt" read "/sdcard/run/logs/a.txt" into
     * the entry "logs/a.txt". Paths that do not exist are skipped.
     */
    private static void addToZip(String pathPrefix, String filePath, ZipOutputStream zos) throws Exception {
        if (zos == null) return;
        File file = new File(pathPrefix + filePath);
        if (!file.exists()) return;
        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(filePath);
            FileInputStream fis = new FileInputStream(file);
            zos.putNextEntry(entry);
            int cnt = -1;
            byte[] bytes = new byte[4096];
            while ((cnt = fis.read(bytes)) != -1) {
                zos.write(bytes, 0, cnt);
            }
            fis.close();
            zos.closeEntry();
        } else if (file.isDirectory()) {
            // file.list() returns null when the directory cannot be read, and in that case the
            // directory is skipped.
            String[] filesList = file.list();
            if(null==filesList) return;
            // An empty directory gets an entry ending in the separator, so the directory still
            // appears in the archive.
            if (filesList.length <= 0) {
                ZipEntry entry = new ZipEntry(filePath + File.separator);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
            for (int i = 0; i < filesList.length; i++) {
                addToZip(pathPrefix, filePath + File.separator + filesList[i], zos);
            }
        }
    }
    /**
     * Zip file or path
     *
     * @param srcFilePath  src path(file or path)
     * @param destFilePath dest path
     * @return true when the zip file was written; false when the source is missing or an empty file, or writing failed
     */
    public static boolean zipPath(String srcFilePath, String destFilePath) {
        LogUtil.debug("srcFilePath", srcFilePath + ","+ destFilePath);
        File file = new File(srcFilePath);
        // A missing source, or a plain file of length zero, is rejected before the destination is
        // created; an empty directory is still zipped.
        if (!file.exists()||(!file.isDirectory()&&0==file.length())) return false;
        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destFilePath));
            try {
                // The prefix is the source's parent directory, so entry names begin with the
                // source's own name. For example, "/a/b/track" gives entries under "track".
                addToZip(file.getParent() + File.separator, file.getName(), zos);
                // finish writes the central directory, which a zip reader needs in order to list
                // the entries.
                zos.finish();
            } finally {
                zos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

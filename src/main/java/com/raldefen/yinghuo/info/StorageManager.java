/*
 * Manages the app's file tree under the external files directory. Most methods take a path
 * relative to getRootPath and join it by plain string concatenation, so callers pass names that
 * start with "/". Directory setup, recursive clearing, reading and writing all go through this
 * root. writeFile relies on ensureParentDir to create missing folders, which also adds a .nomedia
 * marker so the media scanner skips them.
 */
package com.raldefen.yinghuo.info;

import android.os.Environment;

import com.raldefen.yinghuo.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StorageManager {
	private ArrayList<String> pendingDirs;
	private static StorageManager instance;


	/**
	 * Creates the single instance on the first call.
	 */
	public static StorageManager getInstance() {
		if (instance == null)
			instance = new StorageManager();
		return instance;
	}

	public static boolean isSdCardMounted() {
		// 是否可读写
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}



	/**
	 * Returns true at once if the parent folder already exists. Otherwise folders are created only
	 * when exclude is true, and the result is whether the .nomedia file was newly created. With
	 * exclude false and a missing parent, nothing is created and the method returns false.
	 */
	public boolean ensureParentDir(String fileName, boolean exclude) {
		File parent = new File(getRootPath() + fileName).getParentFile();

		if (parent.exists()) {
			return true;
		}
		try {
			if (exclude) {
				boolean result = parent.mkdirs();
				if (result) {
					String path = parent.getAbsolutePath() + "/.nomedia";
                    return createFile(path);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Works depth-first: a subfolder's contents are removed before the subfolder itself, because
	 * File.delete fails on a non-empty directory. The folder named by dir is emptied but kept.
	 */
	public void clearDirectory(String dir) {
		File path = new File(getRootPath() + dir);
		if (!path.isDirectory()) {
			return;
		}

		File[] list = path.listFiles();
		if (list == null || list.length == 0) {
			return;
		}

		for (File f : list) {
			if (f.exists()) {
				if (f.isDirectory()) {
					clearDirectory(dir + "/" + f.getName());
				}
				f.delete();
			}
		}
	}

	public void clearImageCache() {
		clearDirectory("/Image");
	}

	public boolean ensureDir(String dir) {
		File path = new File(getRootPath() + dir);
		if (!path.exists()){
            return path.mkdirs();
        }else{
            return true;
        }
	}

	/**
	 * Unlike most methods here, takes an absolute path; returns false when the file already
	 * exists.
	 */
	public boolean createFile(String path) {
		File file = new File(path);
		if (!file.exists()){
            try {
                return file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
	}

	/**
	 * Returns true whenever storage is mounted, whatever the individual ensureDir calls return.
	 */
	public boolean createAppDirectories() {
		if (!isStorageMounted())
			return false;
		ensureDir("");
		ensureDir("/Move");
		ensureDir("/Music");
		ensureDir("/Image");
		ensureDir("/Image/logo");
		ensureDir("/Image/Camera"); // 撷取的原图存放位置
		ensureDir("/Image/Cache"); // 缓存裁剪过后的图
		ensureDir("/DownFile");
		ensureDir("/Points");


		return true;
	}

	/**
	 * Returns the File even if creating it failed, so callers should check exists.
	 */
	public File recreateFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	public String getRootPath() {
		return FileUtils.getExternalFilesPath(App.getAppContext());
	}

	public boolean fileExists(String name) {
		File file = new File(getRootPath() + name);
		return file.exists();
	}

	public boolean fileExistsAt(String path) {
		return new File(path).exists();
	}

	/**
	 * Returns null when the file is missing or cannot be opened.
	 */
	public InputStream openInputStream(String file) {
		File f = new File(getRootPath() + file);
		if (f.exists()) {
			try {
				return new FileInputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads one byte at a time until -1, closes both streams in every case, and returns null if
	 * reading throws.
	 */
	public byte[] readAllBytes(InputStream input) {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			int result = input.read();
			while (result != -1) {
				output.write((byte) result);
				result = input.read();
			}
			return output.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				output.close();
				input.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Walks breadth-first: each pass takes the first queued path off the list and appends its
	 * subdirectories, so the queue is empty once every reachable folder has been listed.
	 */
	public void scanDirectories(String path) {
		if (path == null || "".equals(path))
			return;
		if (pendingDirs == null)
			pendingDirs = new ArrayList<>();
		else
			pendingDirs.clear();
		pendingDirs.add(path);
		while (pendingDirs.size() > 0) {
			File f = new File(pendingDirs.get(0));
			pendingDirs.remove(0);
			File[] files = f.listFiles();
			if (files == null)
				continue;
			int size = files.length;
			if (size == 0)
				continue;
			for (int i = 0; i < size; i++) {
				File fi = files[i];
				if (fi.isDirectory())
					pendingDirs.add(fi.getPath());
			}
		}
	}

	/**
	 * 写入文件,可建立子文件目录
	 */
	public boolean writeFile(String file, byte[] fileData) {
		// For a missing file the parent folders are prepared first; FileOutputStream then
		// truncates any existing content before the new bytes are written.
		File f = new File(getRootPath() + file);
		FileOutputStream fos = null;
		try {
			if (!f.exists()) {
				if (ensureParentDir(file, true))
					f.createNewFile();
			}
			fos = new FileOutputStream(f);
			fos.write(fileData);
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}

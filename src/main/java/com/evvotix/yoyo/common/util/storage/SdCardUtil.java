/*
 * Lists the subfolders of a folder under AppSettings.getAppDataDir, optionally creating that
 * folder, and reports whether external storage is mounted.
 */
package com.evvotix.yoyo.common.util.storage;

import android.os.Environment;

import com.evvotix.yoyo.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡操作相关工具类
 */
public class SdCardUtil {

	private static final String TAG = "SDCardUtil";
	
	public static String rootPath = AppSettings.getAppDataDir();

	/**
	 * 根据传入的目录名称来查找该目录中的子目录，并且以列表形式返回
	 *
	 * @param parentDirectory  目录名称，须包含"yoyo"
	 * @param createIfNotExist 目录不存在时是否创建
	 */
	public static List<String> listSubDirectories(String parentDirectory,
			boolean createIfNotExist) throws Exception {
		List<String> dirList = new ArrayList<String>();
		// A name that is null, empty or lacks the substring yoyo yields an empty list without
		// touching the disk. Returned entries are full paths, not bare names. A missing folder is
		// created when asked, but the list still comes back empty.
		if (parentDirectory == null || parentDirectory.equals("") || !parentDirectory.contains("yoyo")) {

		} else {
			File file = new File(rootPath + parentDirectory + File.separator);
			if (file.exists()) {
				File[] files = file.listFiles();
				if (files != null)
				for (File f : files) {

					if (f.isDirectory()){
						dirList.add(f.getPath());
					}

				}
			} else {
				if (createIfNotExist) {
					ensureDir(file.getAbsolutePath());
				}
			}
		}

		return dirList;
	}

	/**
	 * Creates missing parents first by recursing on getParent, then the folder itself; recursion
	 * stops at the first ancestor that exists.
	 */
	private final static void ensureDir(String dirPath) {

		File file = new File(dirPath);
		if (!file.exists()) {
			ensureDir(file.getParent());
			file.mkdir();
		}
	}

	/**
	 * 判断内置sd卡是否被挂载
	 */
	public final static boolean isSdCardMounted() {

		String sdcarState = Environment.getExternalStorageState();
		if (sdcarState.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;

	}

}

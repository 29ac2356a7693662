package com.mivavel.tools;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小的统计和清除
 */
public class DataCleanManager {

	/**
	 * Total bytes of the files under file (or of file itself); 0 when it does not exist.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * e.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
	 */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			return (long) size + units[0];
		}
		return new DecimalFormat("0.00").format(size) + units[unit];
	}

	/**
	 * 清除 /data/data/包名/files 下的内容
	 */
	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	/**
	 * 清除 /data/data/包名/cache 下的内容
	 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/**
	 * Deletes everything inside dir but keeps dir itself.
	 */
	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}
}

/*
 * Measures and empties the app's cache directories: the internal cache always, and the external
 * cache only when external storage reports MEDIA_MOUNTED. Sizes are summed recursively in bytes
 * and formatted with one decimal in the largest unit that reaches 1. Clearing deletes everything
 * under each directory but keeps the directories themselves.
 */
package com.altevan.Fitness.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小和清除缓存
 */
public class DataCleanManager {

	/**
	 * 缓存大小：内部缓存目录，sd卡挂载时加上外部缓存目录
	 * @param context
	 * @return 如 "0K"、"12.5KB"、"1.2MB"
	 * @throws Exception
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir can return null, which getFolderSize counts as 0.
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除内部和外部缓存目录下的文件
	 * @param context
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录下的内容，目录本身保留 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// Subdirectories are emptied first because File.delete fails on a non-empty directory.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteDir(file);
			}
			file.delete();
		}
	}

	/** 目录大小（字节） */
	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles returns null for a plain file, so the file's own length is used.
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** 格式化大小 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Below 1024 bytes the result is "0K". For example, 12800 bytes gives 12.5 and "12.5KB",
		// and 1258291 bytes gives about 1.19999 MB, which rounds to "1.2MB".
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return scale(gigaByte) + "GB";
		}
		return scale(teraBytes) + "TB";
	}

	/** 保留一位小数 */
	private static String scale(double value) {
		return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
	}
}

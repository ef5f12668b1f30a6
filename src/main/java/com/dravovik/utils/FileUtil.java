/*
 * Formats byte counts as short text and deletes files or whole directory trees.
 */
package com.dravovik.utils;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 文件大小转成可读文字：不足 1KB 显示字节数（如 "512B"），其余保留两位小数，如 "1.50MB"
	 */
	public static String FormetFileSize(long fileSize) {
		if (fileSize < 1024) {
			return fileSize + "B";
		} else if (fileSize < 1024 * 1024) {
			// 1536 bytes gives 1.5, shown as 1.50KB.
			return format(fileSize / 1024.0) + "KB";
		} else if (fileSize < 1024 * 1024 * 1024) {
			return format(fileSize / (1024.0 * 1024)) + "MB";
		} else {
			return format(fileSize / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	private static String format(double size) {
		// Locale.US keeps the decimal point a dot whatever the device language.
		return String.format(Locale.US, "%.2f", size);
	}

	/**
	 * 删除文件；文件夹连同其中的内容递归删除
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// Runs after the children are gone, since a directory must be empty to be deleted; the
		// boolean result is not checked.
		file.delete();
	}
}

/*
 * Looks up this app's own package info to return its versionName, with flags 0 since only the
 * basic fields are read.
 */
package com.dravovik.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本工具类
 */
public class VersionCodeUtils {

	/** 本应用的 versionName；取不到时返回空串 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

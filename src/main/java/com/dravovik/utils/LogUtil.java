package com.dravovik.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	/**
	 * A method prints only when LOG_LEVEL is strictly above its own constant, so 0 silences all of
	 * them and 3 lets only e and w through.
	 */
	public static int LOG_LEVEL = 0;

	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOS = 5;

	/**
	 * 打印错误信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (LOG_LEVEL > ERROR) {
			Log.e(tag, msg);
		}
	}

	/**
	 * 打印描述信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (LOG_LEVEL > WARN) {
			Log.w(tag, msg);
		}
	}

	/**
	 * 打印重要信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (LOG_LEVEL > INFO) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 打印调试信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (LOG_LEVEL > DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 打印冗余信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		// v prints only when LOG_LEVEL is 6 or more, one above VERBOS.
		if (LOG_LEVEL > VERBOS) {
			Log.v(tag, msg);
		}
	}

	/**
	 * 解决logcat 超长后被删除的问题
	 * 
	 * @param log
	 *            要显示的日志
	 * @param showCount
	 *            显示日志的长度
	 */
	public static void showLogCompletion(String log, int showCount) {

		// Logs at info under "TAG" in pieces of showCount characters, whatever LOG_LEVEL is; 250
		// characters with showCount 100 give 100, 100 and 50. showCount must be above zero, since
		// 0 recurses on the same string forever.
		if (log.length() > showCount) {

			String show = log.substring(0, showCount);

			Log.i("TAG", show + "");

			if (log.length() - showCount > showCount) {// 剩下的文本还是大于规定长度

				String partLog = log.substring(showCount, log.length());

				showLogCompletion(partLog, showCount);

			} else {

				String surplusLog = log.substring(showCount, log.length());

				Log.i("TAG", surplusLog + "");
			}

		} else {
			Log.i("TAG", log + "");
		}
	}
}

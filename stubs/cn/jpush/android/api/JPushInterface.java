/*
 * Every method is empty here, whereas the JPush SDK's init registers the device for push.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service SDK, which no registry serves. It keeps only the calls the
 * app makes; no push channel is opened, so no notification ever arrives.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

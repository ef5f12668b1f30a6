/*
 * update ignores its context and returns at once, whereas Umeng's agent queries its update
 * service.
 */
package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update-check SDK, which no registry serves. The update service always
 * answers that there is no newer version, so update() shows nothing.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
		// No update service: the answer is always "no update".
	}
}

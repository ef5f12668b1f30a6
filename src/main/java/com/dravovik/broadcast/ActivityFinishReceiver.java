/*
 * Finishes the Activity that received the broadcast. A listener can veto this: with no listener
 * the Activity always finishes, otherwise it finishes only when onActivityFinish returns true.
 */
package com.dravovik.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * activity关闭的拦截器
 * 
 *
 */
public class ActivityFinishReceiver extends BroadcastReceiver {

	public interface onActivityFinishListener {

		boolean onActivityFinish(Context context, Intent intent);

	}

	private onActivityFinishListener finishLister;

	@Override
	public void onReceive(Context context, Intent intent) {

		Activity activity = (Activity) context;

		if (activity != null) {

			// The listener gets the same context and intent, so it can decide per broadcast
			// whether to finish.
			if (finishLister == null) {

				activity.finish();

			} else if (finishLister.onActivityFinish(context, intent)) {

				activity.finish();
			}
		}
	}

	/**
	 * @param finishLister the finishLister to set
	 */
	public void setActivityFinishLister(onActivityFinishListener finishLister) {
		this.finishLister = finishLister;
	}

}

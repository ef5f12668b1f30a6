/*
 * Passes IsgoMessage actions to the owning activity when it implements ActivityBaseListener; only
 * ACTIVITY_BASE_RUNNABLE_FINISH is forwarded, with the message payload passed through unchanged.
 */
package com.dravovik.handler;

import android.app.Activity;

import com.dravovik.interfacelistener.ActivityBaseListener;

public class ActivityBaseHandler extends IsHandler {

	private ActivityBaseListener action;

	public ActivityBaseHandler(Activity activity) {
		super(activity);
		// If the activity does not implement the listener, action stays null and every message is
		// dropped.
		if (activity instanceof ActivityBaseListener) {
			action = (ActivityBaseListener) activity;
		}
	}

	@Override
	public void ishandleMessage(IsgoMessage msg) {
		if (msg.getDoWhat() == null || action == null) {
			return;
		}
		switch (msg.getDoWhat()) {
		case ACTIVITY_BASE_RUNNABLE_FINISH:
			action.onRunableFinish(msg.getDoHow());
			break;
		default:
			break;
		}
	}
}

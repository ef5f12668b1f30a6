/*
 * Passes IsgoMessage actions to an activity that implements DetailsActivityListener. A refresh
 * result goes to onRefreshFinish and a load-more result goes to onLoadFinish, each as a
 * NetResultData payload; other actions are ignored.
 */
package com.dravovik.handler;

import android.app.Activity;

import com.dravovik.data.NetResultData;
import com.dravovik.interfacelistener.DetailsActivityListener;

public class DetailsActivityHandler extends IsHandler {

	private DetailsActivityListener action;

	public DetailsActivityHandler(Activity activity) {
		super(activity);
		if (activity instanceof DetailsActivityListener) {
			action = (DetailsActivityListener) activity;
		}
	}

	@Override
	public void ishandleMessage(IsgoMessage msg) {
		if (msg.getDoWhat() == null || action == null) {
			return;
		}
		// Senders must put a NetResultData in doHow for both download actions, because it is cast
		// directly.
		NetResultData result;
		switch (msg.getDoWhat()) {
		case DOWN_LOAD_REFRESH:
			result = (NetResultData) msg.getDoHow();
			action.onRefreshFinish(result);
			break;
		case DOWN_LOAD_MORE:
			result = (NetResultData) msg.getDoHow();
			action.onLoadFinish(result);
			break;
		default:
			break;
		}
	}
}

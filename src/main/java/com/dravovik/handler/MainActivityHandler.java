/*
 * Passes IsgoMessage actions to an activity that implements MainActivityListener. The three
 * download actions pass both the message's MessageTarget and its NetResultData payload, so the
 * activity can tell which target asked for the data. FLASH_SCREEN_FINISH passes neither. Unknown
 * actions, a null action and an activity that is not a listener are all ignored.
 */
package com.dravovik.handler;

import android.app.Activity;

import com.dravovik.data.NetResultData;
import com.dravovik.interfacelistener.MainActivityListener;
import com.dravovik.interfacelistener.MessageTarget;

public class MainActivityHandler extends IsHandler {

	private MainActivityListener action;

	public MainActivityHandler(Activity activity) {
		super(activity);
		if (activity instanceof MainActivityListener) {
			action = (MainActivityListener) activity;
		}
	}

	@Override
	public void ishandleMessage(IsgoMessage msg) {
		if (msg.getDoWhat() == null || action == null) {
			return;
		}
		MessageTarget mt;
		NetResultData result;
		switch (msg.getDoWhat()) {
		case DOWN_LOAD_REFRESH:
			// The target is forwarded as is and stays null if the sender never set it.
			mt = msg.getTarget();
			result = (NetResultData) msg.getDoHow();
			action.onRefreshFinish(mt, result);
			break;
		case DOWN_LOAD_MORE:
			mt = msg.getTarget();
			result = (NetResultData) msg.getDoHow();
			action.onLoadmoreFinish(mt, result);
			break;
		case DOWN_LOAD_NET:
			mt = msg.getTarget();
			result = (NetResultData) msg.getDoHow();
			action.onDownLoadFinish(mt, result);
			break;
		case FLASH_SCREEN_FINISH:
			action.onFlashViewFinish();
			break;
		default:
			break;
		}
	}
}

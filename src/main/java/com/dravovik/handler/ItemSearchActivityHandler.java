/*
 * Passes IsgoMessage actions to an activity that implements ItemSearchActivityListener. The two
 * download actions hand their NetResultData payload to the refresh or load callback. The two
 * edit-input actions take no payload and call the input-finished or input-hidden callback.
 */
package com.dravovik.handler;

import android.app.Activity;

import com.dravovik.data.NetResultData;
import com.dravovik.interfacelistener.ItemSearchActivityListener;

public class ItemSearchActivityHandler extends IsHandler {

	private ItemSearchActivityListener action;

	public ItemSearchActivityHandler(Activity activity) {
		super(activity);
		if (activity instanceof ItemSearchActivityListener) {
			action = (ItemSearchActivityListener) activity;
		}
	}

	@Override
	public void ishandleMessage(IsgoMessage msg) {
		if (msg.getDoWhat() == null || action == null) {
			return;
		}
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
		// doHow is never read for the edit-input actions, so senders may leave it unset.
		case EDIT_INPUT_FINISH:
			action.onInputOutFinish();
			break;
		case EDIT_INPUT_HIDE:
			action.onInputHideFinish();
			break;
		default:
			break;
		}
	}
}

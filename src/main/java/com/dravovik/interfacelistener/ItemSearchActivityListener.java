/*
 * Callbacks that ItemSearchActivityHandler calls for refresh, load-more, input-finished and
 * input-hidden actions.
 */
package com.dravovik.interfacelistener;

import com.dravovik.data.NetResultData;

public interface ItemSearchActivityListener {

	void onRefreshFinish(NetResultData result);

	void onLoadFinish(NetResultData result);

	void onInputOutFinish();

	void onInputHideFinish();
}

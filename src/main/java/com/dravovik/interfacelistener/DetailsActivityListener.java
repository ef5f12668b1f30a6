/*
 * Lets an activity receive the refresh and load-more results from DetailsActivityHandler.
 */
package com.dravovik.interfacelistener;

import com.dravovik.data.NetResultData;

public interface DetailsActivityListener {
	void onRefreshFinish(NetResultData result);

	void onLoadFinish(NetResultData result);
}

/*
 * Callbacks that MainActivityHandler calls; each download result carries the message's
 * MessageTarget, while onFlashViewFinish takes no arguments.
 */
package com.dravovik.interfacelistener;

import com.dravovik.data.NetResultData;

public interface MainActivityListener {

	void onRefreshFinish(MessageTarget mt, NetResultData result);

	void onLoadmoreFinish(MessageTarget mt, NetResultData result);

	void onDownLoadFinish(MessageTarget mt, NetResultData result);

	void onFlashViewFinish();
}

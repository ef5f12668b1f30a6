/*
 * Receives NetResultData for load-more, refresh and download results; IsgoMessage holds one as its
 * target.
 */
package com.dravovik.interfacelistener;

import com.dravovik.data.NetResultData;

public interface MessageTarget {
	public void onViewLoadMore(NetResultData result);

	public void onViewRefresh(NetResultData result);

	public void onViewDownLoad(NetResultData result);
}

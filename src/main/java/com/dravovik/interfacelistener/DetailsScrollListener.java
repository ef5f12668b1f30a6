/*
 * Contract for reporting a child's scroll state and testing MotionEvents for scrolling.
 */
package com.dravovik.interfacelistener;

import android.view.MotionEvent;

public interface DetailsScrollListener {

	void onChildScroll(boolean isScroll);

	boolean isScroll(MotionEvent ev);

	boolean isScrollFinish();
}

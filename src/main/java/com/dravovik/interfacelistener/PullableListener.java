/*
 * Lets a view decide, for each MotionEvent, whether pulling down or up is allowed.
 */
package com.dravovik.interfacelistener;

import android.view.MotionEvent;

public interface PullableListener {
	boolean canPullDown(MotionEvent ev);
	
	boolean canPullUp(MotionEvent ev);
	
}

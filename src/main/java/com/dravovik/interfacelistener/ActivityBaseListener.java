/*
 * Callback for ActivityBaseHandler; it receives the raw payload of ACTIVITY_BASE_RUNNABLE_FINISH
 * messages.
 */
package com.dravovik.interfacelistener;

public interface ActivityBaseListener {

	void onRunableFinish(Object object);
}

/*
 * Declares one callback that is handed a SwipeMenu and returns nothing.
 */
package com.dravovik.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}

/*
 * A swipe-menu list that turns off its own swipe where the touch point lies over a nested
 * SwipeMenuListView. canSwipe walks the view tree under the point and converts the coordinates
 * into each child's space as it descends. It stops at the first visible swipe list it finds.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dravovik.swipemenulistview.SwipeMenuListView;

/**
 * A SwipeMenuListView whose rows may hold their own swipe lists (MySwipeMenuListView). A
 * horizontal drag that starts over such a nested list is left to it; this list then only takes
 * vertical scrolls there.
 */
public class ParentSwipeMenuListView extends SwipeMenuListView {

	public ParentSwipeMenuListView(Context context) {
		super(context);
	}

	public ParentSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean canSwipe(float x, float y) {
		// The float touch point is cut to whole pixels before the search.
		return !hasSwipeListAt(this, (int) x, (int) y);
	}

	/** Whether a SwipeMenuListView among group's descendants lies under (x, y), in group's coordinates. */
	private static boolean hasSwipeListAt(ViewGroup group, int x, int y) {
		// Starts from this list's children, so the list itself never counts as a hit.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Converts to the child's coordinates: the group's scroll is added back, then the
			// child's offset is removed. E.g. x 50, scrollX 0, child left 30 gives 20.
			int cx = x + group.getScrollX() - child.getLeft();
			int cy = y + group.getScrollY() - child.getTop();
			// Invisible and gone children are skipped, and edges are half-open: a point on a
			// child's right or bottom edge is outside it.
			if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0
					&& cx < child.getWidth() && cy < child.getHeight()) {
				if (child instanceof SwipeMenuListView) {
					return true;
				}
				if (child instanceof ViewGroup && hasSwipeListAt((ViewGroup) child, cx, cy)) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * A swipe-menu list that measures to the height of all its rows whatever height its parent allows,
 * so it can sit fully expanded inside another list's row.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dravovik.swipemenulistview.SwipeMenuListView;

/**
 * A SwipeMenuListView placed inside a row of another list: it measures all of its rows, so the
 * outer row holds it at full height.
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context) {
		super(context);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a MeasureSpec holds;
		// with AT_MOST, the list sizes itself to its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

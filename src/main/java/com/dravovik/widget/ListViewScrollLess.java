/*
 * A ListView that ignores the height its parent allows and measures to the total height of its
 * rows, so a scrolling parent scrolls the whole list.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView:测量出全部行的高度,放在ScrollView等可滚动的父布局中使用
 */
public class ListViewScrollLess extends ListView {

	public ListViewScrollLess(Context context) {
		super(context);
	}

	public ListViewScrollLess(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewScrollLess(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest 30-bit size makes the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The parent's height spec is dropped, so the list reports its full content height however
		// little room the parent offers.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

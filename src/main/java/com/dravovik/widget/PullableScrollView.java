/*
 * A ScrollView that tells PullToRefreshLayout whether its scroll is at either end, the only
 * moments it lets the layout pull.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dravovik.interfacelistener.PullableListener;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的ScrollView
 */
public class PullableScrollView extends ScrollView implements PullableListener {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 滚动到顶部时可以下拉
	 */
	@Override
	public boolean canPullDown(MotionEvent ev) {
		return getScrollY() == 0;
	}

	/**
	 * 滚动到底部时可以上拉
	 */
	@Override
	public boolean canPullUp(MotionEvent ev) {
		// At the end when the scroll reaches child height minus view height, e.g. a 2000 px child
		// in an 800 px view needs scrollY ≥ 1200; it needs the single child a ScrollView holds.
		return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}

/*
 * A ViewPager subclass that adds only a nested listener interface; paging, its offscreen pages and
 * listeners all behave as in the support ViewPager itself.
 */
package com.dravovik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面切换控件(support-v4 ViewPager),只预先创建当前页两侧各一页
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 页面切换监听,传给setOnPageChangeListener
	 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}

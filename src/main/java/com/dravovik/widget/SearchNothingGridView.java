/*
 * Grid that tells SearchNotingView whether it is scrolled away from its top, so the container
 * leaves such drags to the grid.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 继承自SearchShopGridView,实现了isChildScroll():gridview没有滚动到顶部时返回true,
 * 此时SearchNotingView不会移动头部,由gridview自己滚动
 * */
public class SearchNothingGridView extends SearchShopGridView implements SearchNotingView.onChildScroll {

	public SearchNothingGridView(Context context) {
		super(context);
	}

	public SearchNothingGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchNothingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChildScroll() {
		// An empty grid returns false, so the container moves it instead.
		return getCount() != 0 && (getFirstVisiblePosition() != 0 || getChildAt(0).getTop() < 0);

	}

}

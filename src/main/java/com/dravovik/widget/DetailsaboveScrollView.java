/*
 * A ScrollView page that mirrors DetailsScrollView at the bottom edge: it keeps touches while
 * content lies below the visible area and resets to the bottom when DetailsGroupView takes over.
 * It needs a content child at index 0.
 */
package com.dravovik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dravovik.interfacelistener.DetailsScrollListener;

public class DetailsaboveScrollView extends ScrollView implements
		DetailsScrollListener {
	public static final String TAG = DetailsaboveScrollView.class
			.getCanonicalName();
	private boolean isGroupScroll = false;
	private boolean isChildScroll = true;

	public DetailsaboveScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DetailsaboveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailsaboveScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Returns false while the group has disabled child scrolling, leaving the event
		// unconsumed.
		return isChildScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean isScroll(MotionEvent event) {
		// True until the end is visible: with 1500px of content in a 1000px view, any offset below
		// 500.
		if (this.getScrollY() < getChildAt(0).getHeight() - getMeasuredHeight()) {
			isGroupScroll = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean isScrollFinish() {
		// Asks for the full content height; ScrollView clamps it to the furthest offset, 500 in
		// the example above.
		this.scrollTo(0, getChildAt(0).getMeasuredHeight());
		return false;
	}

	@Override
	public void onChildScroll(boolean enable) {
		isChildScroll = enable;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isGroupScroll = true;
		};
	};
}

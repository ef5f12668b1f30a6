/*
 * A ScrollView page that lets DetailsGroupView decide who owns a touch: it reports whether its
 * content is scrolled off the top, returns to the top on request, and ignores touches while the
 * group has disabled child scrolling.
 */
package com.dravovik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dravovik.interfacelistener.DetailsScrollListener;

public class DetailsScrollView extends ScrollView implements DetailsScrollListener {
	public static final String TAG = DetailsScrollView.class.getCanonicalName();
	private boolean isGroupScroll = false;
	private boolean isChildScroll = true;

	public DetailsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DetailsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailsScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false when disabled leaves the event unconsumed instead of scrolling.
		return isChildScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean isScroll(MotionEvent event) {
		// Any offset above 0 means the content can still scroll back up, so the group leaves the
		// gesture to this view.
		if (this.getScrollY() != 0) {
			isGroupScroll = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean isScrollFinish() {
		// Always reports false.
		this.scrollTo(0, 0);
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

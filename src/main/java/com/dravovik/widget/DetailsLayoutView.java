/*
 * Wraps a page whose scrolling is done by a DetailsWebView among its children, forwarding each
 * DetailsScrollListener call to the one checkView picks, so the group treats this layout like that
 * web view.
 */
package com.dravovik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravovik.interfacelistener.DetailsScrollListener;

public class DetailsLayoutView extends LinearLayout implements DetailsScrollListener {
	public static final String TAG = DetailsLayoutView.class.getCanonicalName();
	private DetailsWebView view;
	private boolean isChildScroll = false;
	private boolean isGroupScroll = true;

	public DetailsLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailsLayoutView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	@Override
	public boolean isScroll(MotionEvent event) {
		checkView();
		// The page keeps the gesture while either this layout or the web view is scrolled off its
		// top.
		if ((this.getScrollY() != 0) || (view.isScroll(event))) {
			isGroupScroll = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean isScrollFinish() {
		// Returns the layout itself to its top before resetting the web view.
		this.scrollTo(0, 0);
		checkView();
		view.isScrollFinish();
		return false;
	}

	@Override
	public void onChildScroll(boolean enable) {
		this.isChildScroll = enable;
		checkView();
		this.isChildScroll = enable;
		view.onChildScroll(enable);
	}

	/**
	 * Skips index 0 and picks the last visible later child, which must be a DetailsWebView; with
	 * none visible, the previous choice is kept.
	 */
	public void checkView() {
		for (int i = 1; i < this.getChildCount(); i++) {
			if (this.getChildAt(i).getVisibility() == View.VISIBLE) {
				view = (DetailsWebView) this.getChildAt(i);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isGroupScroll = true;
		};
	};
}

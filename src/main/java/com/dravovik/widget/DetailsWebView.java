/*
 * A WebView page for DetailsGroupView that loads content with JavaScript and file access on, and
 * swaps in a bundled error page when loading fails or a timer ends before progress reaches 100.
 * Its DetailsScrollListener methods report whether the page is scrolled off its top and reset the
 * offset when the group takes over; smootScrollY holds an offset that is restored after a reset
 * while child scrolling is enabled.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravovik.interfacelistener.DetailsScrollListener;
import com.dravovik.timer.FlashTimerTask;

public class DetailsWebView extends WebView implements DetailsScrollListener, FlashTimerTask.onTimerTaskFinishListener {
	private int smootScrollY;
	private boolean isChildScroll = false;
	private String contentUrl = "";
	private boolean isLoadLocalUri = false;

	public DetailsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailsWebView(Context context) {
		super(context);
		init();
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void smootScroll(int y) {
		smootScrollY = y;
	}

	@Override
	public void loadUrl(String url) {
		// Stored before loading, so getContentUrl returns the error page path after a fallback,
		// since loadLocalUrl also goes through this method.
		contentUrl = url;
		super.loadUrl(url);
	}

	private void init() {
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.getSettings().setAllowFileAccess(true);
		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoadLocalUri = true;
				destoryTask();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				destoryTask();
				loadLocalUrl();
			}
		});
	}

	private void loadLocalUrl() {
		isLoadLocalUri = true;
		this.loadUrl("file:///android_asset/error.html");
	}

	private void destoryTask() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When disabled, the event is consumed without scrolling, unlike the ScrollView pages,
		// which return false.
		return (isChildScroll) ? super.onTouchEvent(ev) : true;
	}

	@Override
	public boolean isScroll(MotionEvent event) {
		if (this.getScrollY() == 0) {
			// At the top the saved offset is cleared, so a later reset does not jump back down.
			smootScrollY = 0;
			return false;
		}
		return true;
	}

	@Override
	public boolean isScrollFinish() {
		// Hidden web views are left untouched.
		if (this.getVisibility() == View.VISIBLE) {
			if (this.getScrollY() != 0) {
				this.scrollTo(0, 0);
			}
			if (isChildScroll) {
				this.scrollTo(0, smootScrollY);
			}
		}
		return false;
	}

	@Override
	public void onChildScroll(boolean enable) {
		this.isChildScroll = enable;
	}

	public void onTimerTaskFinish() {
		// The timer callback may arrive on another thread; the message moves the check onto the
		// thread the handler was created on, where the view can be used.
		handler.sendEmptyMessage(1);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A page at full progress is kept; otherwise loading stops and the error page replaces
			// it.
			if (getProgress() < 100) {
				destoryTask();
				stopLoading();
				clearView();
				loadLocalUrl();
			}
		};
	};

}

/*
 * Inflates a footer layout once and exposes it through getFooterLayout, with helpers to show or
 * hide the whole footer or only its text line. The text starts hidden until VISIBILITY_TEXT is
 * passed.
 */
package com.dravovik.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravovik.ISGO.R;

/**
 * 自增加FooterView;
 * 
 */
public class FooterView {
	private View footerLayout;
	private TextView footerTextView;

	public static final int VISIBILITY_TEXT = 1;
	public static final int VISIBILITY_PADDING = 2;

	public FooterView(Context mcontext) {
		footerLayout = LayoutInflater.from(mcontext).inflate(
				R.layout.gird_view_footer_layout, null);
		init();
	}

	/**
	 * Inflating against rootView without attaching gives the footer that parent's layout params;
	 * the other constructor passes no parent.
	 */
	public FooterView(Context mcontext, ViewGroup rootView) {
		footerLayout = LayoutInflater.from(mcontext).inflate(
				R.layout.gird_view_footer_layout, rootView, false);
		init();
	}

	private void init() {
		footerTextView = (TextView) footerLayout
				.findViewById(R.id.grid_footer_textview);
		footerTextView.setVisibility(View.GONE);
	}

	/**
	 * 设置footer中文字的显示状态
	 * 
	 * @param statue
	 */
	public void setVisibilityStatue(int statue) {
		// Other values are ignored, leaving the text's visibility as it was.
		switch (statue) {
		case VISIBILITY_TEXT:
			footerTextView.setVisibility(View.VISIBLE);
			break;
		case VISIBILITY_PADDING:
			footerTextView.setVisibility(View.GONE);
			break;
		}

	}

	public void setVisibility(int visibility) {
		footerLayout.setVisibility(visibility);
	}

	public void setFooterText(String text) {
		// Null or empty text is ignored, so the previous text stays.
		if (text != null && !"".equals(text)) {
			footerTextView.setText(text);
		}
	}

	public View getFooterLayout() {
		return footerLayout;
	}
}

/*
 * Plain ImageView subclass; with no AttributeSet constructor it can only be built in code.
 */
package com.dravovik.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片控件基类(PagerView)
 */
public class BaseRecycleImage extends ImageView {

	public BaseRecycleImage(Context context) {
		super(context);
	}
}

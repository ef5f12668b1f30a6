/*
 * A TextView that sets the typeface TypeFaceUtils returns in both constructors, so text inflated
 * from XML or built in code draws with the same font.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravovik.utils.TypeFaceUtils;

/**
 * 使用自定义字体(assets/fonts/fzhtjw.ttf)的TextView
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		init(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Runs after super(), so it replaces any typeface the XML attributes set.
		setTypeface(TypeFaceUtils.getTypeface(context));
	}
}

/*
 * Extends TextView so that every constructor calls init, which calls isSelected() without changing
 * any state, so the view behaves as a TextView.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SelectEableTextView extends TextView{

	public SelectEableTextView(Context context) {
		super(context);
		init();
	}
	public SelectEableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SelectEableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		
		isSelected();
	}
}

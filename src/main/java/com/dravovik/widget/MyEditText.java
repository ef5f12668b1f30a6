/*
 * An EditText that adds nothing but its own class, to be named in layouts.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框(登录、卡号、地址等页面)
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

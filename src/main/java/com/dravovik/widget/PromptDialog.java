/*
 * Loading dialog showing a message, which outside touches cannot close and the search key cannot
 * reach.
 */
package com.dravovik.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dravovik.ISGO.R;

/**
 * 弹出一个不可点击的,就是正在加载一些信息
 * 
 * 
 * */
public class PromptDialog extends Dialog implements DialogInterface.OnKeyListener{
	private CustomTextView showMessage;

	public PromptDialog(Context context) {
		super(context, R.style.PhoneCoverDialogTheme_Animation_eigth);
		setContentView(R.layout.dialog_load);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);
		showMessage = (CustomTextView) findViewById(R.id.dialog_load_text);
	}

	public void setShowMessage(String showMessage) {
		// Null or empty text keeps the message already shown.
		if (showMessage != null &&  !"".equals(showMessage))
			this.showMessage.setText(showMessage);
	}

	@Override
	public void show() {
		// Dismissing first lets show be called again while visible.
		if (isShowing())
			dismiss();
		super.show();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes only the search key; back and other keys get default dialog handling.
		return KeyEvent.KEYCODE_SEARCH == keyCode;
	}
}

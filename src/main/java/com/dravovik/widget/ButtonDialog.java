/*
 * Dialog showing a message with cancel and OK buttons; both buttons forward clicks to one
 * listener, which tells them apart by view id. Touching outside cancels it, and the search key is
 * swallowed.
 */
package com.dravovik.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravovik.ISGO.R;

public class ButtonDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private TextView showMessage;

    public ButtonDialog(Context context) {
        super(context, R.style.PhoneTransparentDialogTheme_Animation);
        setContentView(R.layout.dialog_button);
        setCanceledOnTouchOutside(true);
        this.setOnKeyListener(this);
        showMessage = (TextView)findViewById(R.id.dialog_load_text);
        findViewById(R.id.dialog_button_cancle).setOnClickListener(this);
        findViewById(R.id.dialog_button_ok).setOnClickListener(this);
    }

    public void setShowMessage(String message) {
        // Null or empty text keeps whatever text the layout gives.
        if (message == null || "".equals(message)) return;
        showMessage.setText(message);
    }

    private View.OnClickListener clickListener;
    /**
     * Separate from View listeners; it receives the clicked button view.
     */
    public void setOnClickListener(View.OnClickListener c) {
        clickListener = c;
    }

    @Override
    public void show() {
        // An open dialog is dismissed before being shown again.
        if (this.isShowing()) {
            this.dismiss();
        }
        super.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming only the search key leaves back and other keys to default handling.
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) clickListener.onClick(v);
    }
}

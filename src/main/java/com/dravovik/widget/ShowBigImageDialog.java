/*
 * Full-screen dialog that loads the image at the given URL into its ImageView with Glide, caching
 * with DiskCacheStrategy.ALL, and closes when the rl_layout container is clicked.
 */
package com.dravovik.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;

public class ShowBigImageDialog extends Dialog {

    public ShowBigImageDialog(Context context,String url) {
        super(context, R.style.Fullscreen);
        setContentView(R.layout.dialog_big_imag);
        findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView iv_imag = (ImageView) findViewById(R.id.iv_show_big_img);
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_imag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

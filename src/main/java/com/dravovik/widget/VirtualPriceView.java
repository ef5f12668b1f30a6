/*
 * A text view that draws a horizontal line from x = 0 across the measured width of its text. The
 * line sits at the vertical middle of the view, shifted by the spacingHeightOfLine attribute. Its
 * colour comes from the virtule_color attribute and defaults to rgb(0, 0, 0x90).
 */
package com.dravovik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravovik.ISGO.R;

public class VirtualPriceView extends TextView {
	private float lineVectorY;
	private Paint mPaint;
	private int defaultColor;

	public VirtualPriceView(Context context) {
		super(context);
		init();
	}

	public VirtualPriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VirtualPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		TypedArray typedArray1 = getResources().obtainAttributes(attrs,
				R.styleable.virtualParice);
		lineVectorY = typedArray1.getDimension(
				R.styleable.virtualParice_spacingHeightOfLine, 0f);
		defaultColor = typedArray1.getColor(
				R.styleable.virtualParice_virtule_color,
				Color.rgb(0x0, 0x0, 0x90));
		mPaint.setColor(defaultColor);
		typedArray1.recycle();

	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float w = getPaint().measureText(getText().toString());
		// The half height uses integer division before the float offset is added. For example, a
		// height of 41 with an offset of 3 gives y = 23.
		float y = getMeasuredHeight() / 2 + lineVectorY;

		canvas.drawLine(0, y, w, getMeasuredHeight() / 2 + lineVectorY, mPaint);
	}
}

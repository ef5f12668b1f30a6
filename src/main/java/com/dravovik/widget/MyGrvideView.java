/*
 * Grid view that never shows over-scroll effects and measures itself at its full content height
 * instead of the height its parent offers.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGrvideView extends GridView {
	public MyGrvideView(Context context) {
		super(context);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public MyGrvideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public MyGrvideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// Integer.MAX_VALUE >> 2 fits within the 30 bits MeasureSpec keeps for size, so AT_MOST
		// with this bound lets every row be measured. The parent's height spec is ignored.
		int expandSpec = MeasureSpec.makeMeasureSpec(  
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, expandSpec);  
	}
}

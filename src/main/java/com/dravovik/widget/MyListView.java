/*
 * List view with over-scroll effects and footer dividers turned off in every constructor, which
 * measures itself at its full content height instead of the height its parent offers.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
	public MyListView(Context context) {   
		super(context);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setFooterDividersEnabled(false);
	}
	
	public MyListView(Context context, AttributeSet attrs, int defStyle) {   
		super(context, attrs, defStyle);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setFooterDividersEnabled(false);
	}
	
	public MyListView(Context context, AttributeSet attrs) {   
		super(context, attrs);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setFooterDividersEnabled(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   
		// Integer.MAX_VALUE >> 2 fits within the 30 bits MeasureSpec keeps for size, so AT_MOST
		// with this bound lets all items be measured. The parent's height spec is ignored.
		int expandSpec = MeasureSpec.makeMeasureSpec(  
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, expandSpec);  
	}
}

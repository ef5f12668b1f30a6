/*
 * A RelativeLayout that answers the SearchNotingView.onChildScroll scroll query by asking its
 * children.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NotchingRelativeLayout extends RelativeLayout implements SearchNotingView.onChildScroll {

	public NotchingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotchingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotchingRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean isChildScroll() {
		boolean isScroll=false;
		for (int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i) instanceof SearchNotingView.onChildScroll){
				isScroll=((SearchNotingView.onChildScroll) getChildAt(i) ).isChildScroll();
				break;
			}
		}
		return isScroll;
	}

}

/*
 * An image view subclass that reports touches to a registered listener before the normal touch
 * handling runs.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class PagerView extends BaseRecycleImage {
	private PointF downP=new PointF();
	private PointF curP=new PointF();
	private OnSingleTouchListener listener;
	public PagerView(Context context) {
		super(context);
	}
	
	// 触碰监听
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The listener runs on every touch event, including each move, not only on single
			// taps, and the call does not consume the event.
			if(listener!=null){
				listener.onSingleTouchListener(this);
			}
			return super.onTouchEvent(event);
		}
	
		/**
		 * 单击回调
		 * @param listener
		 */
		public void setOnSingleTouch(OnSingleTouchListener listener){
			this.listener=listener;
		}
	public interface OnSingleTouchListener{
		public void onSingleTouchListener(View v);
	}

}

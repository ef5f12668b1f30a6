/*
 * Shows pages that the user flips with horizontal swipes, keeping the shown index in curentPostion
 * alongside the showDatas list. setShowDatas replaces all pages: resource ids and Bitmaps become
 * full-size image views, and Views are added as given. recycleBitmaps removes the views, recycles
 * any Bitmaps and resets the index. onTouchEvent records the X where the touch went down. On
 * release it picks previous, next or a tap, and sets the matching slide animations before
 * flipping.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.List;

public class ShopViewFlipper extends ViewFlipper {

	public static final String TAG = ShopViewFlipper.class.getCanonicalName();

	private List<Object> showDatas;
	private float startX;
	private Animation leftInAnim;
	private Animation leftOutAnim;
	private Animation rigthInAnim;
	private Animation rigthOutAnim;
	private onFilpperChangeListener listener;
	/**
	 * Index of the shown page. It moves only through showPrevious and showNext, which stop at
	 * either end, so the flipper never wraps.
	 */
	private int curentPostion;
	private AdapterView.OnItemClickListener onItemClickListener;

	public ShopViewFlipper(Context context) {
		super(context);
		init();
	}

	public ShopViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		showDatas = new ArrayList<Object>();
		leftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flipper_view_left_in_translate);
		leftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flipper_view_left_out_translate);
		rigthInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flipper_view_rigth_in_translate);
		rigthOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flipper_view_rigth_out_translate);
	}

	@Override
	public void showPrevious() {
		// At index 0 nothing happens and the listener is not called.
		if (curentPostion > 0) {
			super.showPrevious();
			curentPostion--;
			if (listener != null && curentPostion >= 0 && curentPostion < showDatas.size())
				listener.onFilpperChangeListener(curentPostion);
		}
	}

	@Override
	public void showNext() {
		// With 3 pages, index 2 is the last and the flip stops there. An empty list blocks it too,
		// since size - 1 is -1.
		if (curentPostion < showDatas.size() - 1) {
			super.showNext();
			curentPostion++;
			if (listener != null && curentPostion >= 0 && curentPostion < showDatas.size())
				listener.onFilpperChangeListener(curentPostion);
		}
	}

	public void setFilpperChangeListener(onFilpperChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			// Returning true claims the gesture, so the following ACTION_UP arrives here.
			return true;
		case MotionEvent.ACTION_UP:
			// A release more than 50 px right of the start, such as 100 to 160, goes back, and
			// more than 50 px left goes forward. A release within 5 px is a tap, and anything in
			// between does nothing.
			if (event.getX() > startX + 50) {
				setInAnimation(rigthInAnim);
				setOutAnimation(rigthOutAnim);
				showPrevious();
			} else if (event.getX() < startX - 50) {
				setInAnimation(leftInAnim);
				setOutAnimation(leftOutAnim);
				showNext();
			} else if (event.getX() > startX - 5 && event.getX() < startX + 5 && onItemClickListener != null) {
				// The tap passes no AdapterView and uses curentPostion as both position and id.
				// Children are indexed in the order they were added, which matches the page index.
				onItemClickListener.onItemClick(null, getChildAt(curentPostion), curentPostion, curentPostion);
			}
			break;

		}
		// Returns false for every event except ACTION_DOWN.
		return false;
	}

	private ImageView getShowImageView(int resId) {
		ImageView imgView = new ImageView(getContext());
		imgView.setImageResource(resId);
		setImageView(imgView);
		return imgView;
	}

	private void setImageView(ImageView imgView) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imgView.setLayoutParams(params);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The id is the child count before adding, which is the index the view will take, e.g. 0
		// for the first page in an empty flipper.
		imgView.setId(getChildCount());
	}

	private ImageView getShowImageView(Bitmap bit) {
		ImageView imgView = new ImageView(getContext());
		imgView.setImageBitmap(bit);
		setImageView(imgView);
		return imgView;
	}

	/**
	 * 回收bimap资源
	 */
	public void recycleBitmaps() {
		// Acts only when pages exist. Bitmaps passed in are recycled here, so callers must not
		// draw them afterwards; resource ids and Views are only removed.
		if (showDatas.size() > 0) {
			removeAllViews();
			for (Object ob : showDatas) {
				if (ob instanceof Bitmap) {
					Bitmap bit = (Bitmap) ob;
					bit.recycle();
				}
			}
			showDatas.clear();
			curentPostion = 0;
		}
	}

	/**
	 * 设置显示数据 数据可以为 资源id(Integer)、Bitmap 或 View
	 * 
	 * @param showData
	 */
	public void setShowDatas(List<Object> showData) {
		// Clears the previous pages first, so this call replaces the content rather than appending
		// to it.
		recycleBitmaps();
		for (Object data : showData) {
			if (data instanceof Integer) {
				addView(getShowImageView((Integer) data));
			} else if (data instanceof Bitmap) {
				Bitmap bit = (Bitmap) data;
				addView(getShowImageView(bit));
			} else if (data instanceof View) {
				addView((View) data);
			}
			// Records every element, including ones of other types that add no view, so the size
			// counts entries rather than children.
			showDatas.add(data);
		}
	}

	/**
	 * Called with the new index after each flip that actually moves.
	 */
	public interface onFilpperChangeListener {
		void onFilpperChangeListener(int position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}

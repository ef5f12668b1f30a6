/*
 * Two-child container whose first child is a fixed header of height topViewHeigth and whose second
 * child slides between top 0, covering the header, and top topViewHeigth, below it. Drags move the
 * second child through childBottomHeigthMove; on release a child left between the ends is animated
 * toward the end matching the drag, and onAnimationEnd posts to handler, which lays it out at its
 * final spot. heigth keeps that top across layouts, and while isAminFinish is false touches become
 * cancels.
 */
package com.dravovik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dravovik.ISGO.R;

/**
 * 作用: 1. 实现点击dp之后出现下拉动画自动下拉头部布局,就行inship一样点击之后的效果 2.
 * 可以滚动的时候设置的基本数值,在设置的topdp上滚动,只有切换页面的时候可以立即禁止切换,其他都不能切换
 * 
 * 头部是触摸不会影响gridview的滚动的
 * */
public class SearchNotingView extends ViewGroup implements Animation.AnimationListener {
	public final static String TAG = SearchNotingView.class.getCanonicalName();
	/**
	 * Used both as the animation type and as the handler message code; 0 means no animation
	 * pending.
	 */
	public static final int SCROLL_UP_ANIM = 0x001;
	public static final int SCROLL_DOWN_ANIM = 0x002;
	private float mLastY;
	private float mScrollerY;
	private float downY, upY;
	/**
	 * Header height from the first styleable attribute, defaulting to dp_180; also the largest top
	 * the second child may take.
	 */
	private float topViewHeigth;
	private boolean isAminFinish = true;
	private Animation mAnim;
	private int heigth; // 需要动态的布局需要的

	private int curentAnimType = 0;

	public SearchNotingView(Context context) {
		super(context);
		topViewHeigth = getResources().getDimension(R.dimen.dp_180);
		heigth = (int) topViewHeigth;
	}

	public SearchNotingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchNotingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = getResources().obtainAttributes(attrs, R.styleable.SearchNotingView);
		topViewHeigth = a.getDimension(0,
				getResources().getDimension(R.dimen.dp_180));
		heigth = (int) topViewHeigth;
		a.recycle();
	}

	public interface onChildScroll {
		public boolean isChildScroll();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void refresh() {
		heigth = (int) topViewHeigth;
		this.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (i == 0) {
				// The header always gets height topViewHeigth whatever its measured size; later
				// children are placed at heigth.
				view.layout(0, 0, view.getMeasuredWidth(), (int) topViewHeigth);
			} else {
				view.layout(0, heigth, view.getMeasuredWidth(), view.getMeasuredHeight()
						+ heigth);
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View childViewTow = getChildAt(1);
			switch (msg.what) {
			// Snaps the child to its end position, because the translation covered only part of
			// the distance and setFillAfter merely held it there visually.
			case SCROLL_UP_ANIM:
				heigth = 0;
				childViewTow.layout(0, 0, childViewTow.getMeasuredWidth(),
						childViewTow.getMeasuredHeight());
				break;
			case SCROLL_DOWN_ANIM:
				heigth = (int) topViewHeigth;
				childViewTow.layout(0, (int) topViewHeigth, childViewTow.getMeasuredWidth(),
						childViewTow.getMeasuredHeight() + (int) topViewHeigth);
				break;
			}
			childViewTow.clearAnimation();
			curentAnimType = 0;
			isAminFinish = true;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isAminFinish)
			ev.setAction(MotionEvent.ACTION_CANCEL);
		mScrollerY = getScrollY();
		float y = ev.getY();
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN: // 手指按下
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:// 手指一直移动
			// Positive means the finger moved up. Example: mLastY 300, y 280 and scroll 0 give 20,
			// moving the child up 20 pixels.
			float up_move_value = mScrollerY + mLastY - y;
			if (up_move_value > 0 && getChildAt(1).getTop() < 0) {
				mLastY = y;
				return super.dispatchTouchEvent(ev);
			}
			if (up_move_value < 0 && (getChildAt(1).getTop() - getTop()) > topViewHeigth) {
				mLastY = y;
				return super.dispatchTouchEvent(ev);
			}
			// When the grid sits at top 0 and is itself scrolled down, the gesture goes to the
			// grid unchanged.
			if (getChildAt(1) instanceof onChildScroll) {
				if (((onChildScroll) getChildAt(1)).isChildScroll()
						&& 0 == getChildAt(1).getTop()) {
					mLastY = y;
					return super.dispatchTouchEvent(ev);
				}
			}
			childBottomHeigthMove((int) (mScrollerY + mLastY - y));
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:// 松开手
			// 松开之后如果gridview已经到达了顶部,直接复位吧
			if (!((getChildAt(1).getTop() == 0) || (getChildAt(1).getTop() - getTop()) == topViewHeigth)) {
				upY = ev.getY();
				float value = downY - upY;
				if (Math.abs(value) < 5) {
					mLastY = y;
					return super.dispatchTouchEvent(ev);
				}
				if (value > 0) {
					scrollLayout(getChildAt(1), getChildAt(1).getMeasuredHeight());
				} else {
					scrollLayout(getChildAt(1), getChildAt(1).getMeasuredHeight()
							+ (int) topViewHeigth);
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		mLastY = y;
		super.dispatchTouchEvent(ev);
		return true;
	}

	public void scrollLayout(View childViewTow, int mBottom) {
		if (!isAminFinish) {
			Log.d(TAG, "动画还木有完成");
			return;
		}
		if (mBottom == childViewTow.getBottom()) {
			isAminFinish = true;
			return;
		}

		if (mBottom > childViewTow.getBottom()) {
			curentAnimType = SCROLL_DOWN_ANIM;
		} else {
			curentAnimType = SCROLL_UP_ANIM;
		}
		// Translates four fifths of the gap over 100 ms; bottom 900 to target 1000 moves 80
		// pixels, and the handler snaps the rest.
		mAnim = new TranslateAnimation(0, 0, 0, ((mBottom - childViewTow.getBottom()) * 4 / 5));
		isAminFinish = false;
		mAnim.setAnimationListener(this);
		mAnim.setDuration(100);
		mAnim.setInterpolator(new AccelerateInterpolator());
		mAnim.setFillAfter(true);
		childViewTow.startAnimation(mAnim);
	}

	public void childBottomHeigthMove(int scrollY) {
		View view = getChildAt(getChildCount() - 1);
		int tempeigth = 0;
		// Clamps the new top into 0 to topViewHeigth. Example: top 50 with scrollY 80 would give
		// -30, so scrollY becomes 50 and the top lands at 0.
		if ((view.getTop() - scrollY) < 0) {
			scrollY = view.getTop();
		} else {
			if (view.getTop() - scrollY > topViewHeigth) {
				scrollY = view.getTop() - (int) topViewHeigth;
			}
		}
		tempeigth = (view.getTop() - scrollY);
		heigth = tempeigth;
		view.layout(view.getLeft(), view.getTop() - scrollY, view.getRight(),
				view.getBottom() - scrollY);
	}

	public void addChildView(View view) {
		// Adds only while fewer than two children exist; further views are dropped.
		if (getChildCount() <= 1) {
			Log.d(TAG, "布局只支持两个view");
			this.addView(view);
			this.requestLayout();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// With no type set only the busy flag is cleared; otherwise the final layout is posted to
		// handler.
		if (curentAnimType == 0) {
			isAminFinish = true;
			return;
		}
		handler.sendEmptyMessage(curentAnimType);
		mAnim.cancel();
		mAnim = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}

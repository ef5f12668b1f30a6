/*
 * Stacks its children as full-height vertical pages and moves between them by scrolling the group
 * itself, with a Scroller animating each snap through computeScroll. Each touch first goes through
 * dispatchTouchEvent, which asks the current child through DetailsScrollListener whether it still
 * wants to scroll its own content; if it does, the event is passed down unchanged, otherwise the
 * group drags and snaps. The isChildScroll flag is shared state: scrollTo clears it and sets it
 * again only on reaching a page boundary, and checkChildScroll pushes it to every child before
 * each event. Each child is cast to DetailsScrollListener, so all of them must implement it.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dravovik.interfacelistener.DetailsScrollListener;

public class DetailsGroupView extends ViewGroup {
	public static final String TAG = DetailsGroupView.class.getCanonicalName();
	/**
	 * Page index; scrollTo sets it only to 0 or 1, when the offset lands exactly on 0 or on one
	 * page height.
	 */
	private int mCurScreen = 0;
	private Scroller mScroller;
	public final static int TOP_SCROLLER = 0, BOTTOM_SCROLLER = 1;
	private float mLastY;
	private float downY, upY;
	private float mScrollerY;
	/**
	 * Static, so it is shared by every instance and holds the value from the most recent measure
	 * of any of them.
	 */
	public static float MAXSCROLLERY;
	boolean isChildScroll = true;
	private onChildViewChangeListener childListener;
	private boolean isRequestLayout = true;

	public DetailsGroupView(Context context) {
		super(context);
		initScroller(context);
	}

	public DetailsGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	public DetailsGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initScroller(Context context) {
		mScroller = new Scroller(context);
	}

	/**
	 * Passing false makes the next measure keep the current scroll offset and the next layout
	 * leave children where they are; onLayout then sets the flag back to true, so the effect lasts
	 * for one pass.
	 */
	public void setRequestLayout(boolean isRequestLayout) {
		this.isRequestLayout = isRequestLayout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the group's own specs, so with an exact height every child is one
			// page tall.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (isRequestLayout) {
			// Re-aligns the offset to the current page after a size change; page 1 at an 800px
			// height scrolls to 800.
			scrollTo(0, mCurScreen * getMeasuredHeight());
		}

		// Furthest offset, (children - 1) * height; two children at 800px give 800.
		MAXSCROLLERY = (getChildCount() - 1) * getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int topHeigth = 0;
		if (isRequestLayout) {
			for (int i = 0; i < count; i++) {
				final View view = getChildAt(i);
				// GONE children take no slot, so the ones after them move up.
				if (view.getVisibility() != GONE) {
					view.layout(0, topHeigth, view.getMeasuredWidth(),
							topHeigth + view.getMeasuredHeight());
					topHeigth += view.getMeasuredHeight();
				}
			}
		} else {
			isRequestLayout = true;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Turning the event into a cancel sends it to the default branch below, so a second finger
		// or a touch during a snap re-runs the snap decision instead of dragging.
		if (event.getPointerCount() > 1 || !mScroller.isFinished()) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		checkChildScroll();
		final float y = event.getY();
		// The child keeps the gesture only when the group rests on a page boundary, the child says
		// it can still scroll, no snap is running and the hand-off flag is set.
		if (checkTouchEvent(event) && mScroller.isFinished() && isChildScroll) {
			mLastY = y;
			return super.dispatchTouchEvent(event);
		}
		((DetailsScrollListener) getChildAt(mCurScreen)).isScrollFinish();
		// Offset at the start of this event; ACTION_MOVE drags relative to it.
		mScrollerY = this.getScrollY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			isChildScroll = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_UP:
		// ACTION_UP falls through here, and every action taken here records upY from this event,
		// except a cancel made by a running snap, which keeps its target. Past 20px, a finger
		// moving up snaps to the last page and one moving down snaps to the top; a shorter drag
		// returns to the current page.
		default:
			if (mScroller.isFinished()) {
				upY = event.getY();
			}
			final float downTo = downY - upY;
			// 滑动距离小于20px时不切换
			if (!(Math.abs(downTo) < 20)) {
				float scollerY = 0;
				if (downTo > 0) {// up
					scollerY = MAXSCROLLERY;
				}
				smoothScrollTo(0, (int) scollerY);
				invalidate();
			} else if (getScrollY() != mCurScreen * getMeasuredHeight()) {
				smoothScrollTo(0, mCurScreen * getMeasuredHeight());
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down, which lowers the offset.
			final float moveTo = y - mLastY;
			float scollerY = mScrollerY - moveTo;
			isChildScroll = false;// 证明当前在滑动事件
			if (moveTo != 0) {
				// Clamps to [0, MAXSCROLLERY]: at offset 0 a 10px downward move gives -10, which
				// is stored as 0.
				if (scollerY < 0) {
					scollerY = 0;
				} else if (scollerY > MAXSCROLLERY) {
					scollerY = MAXSCROLLERY;
				}
				// On the top page, until the finger has moved 8px up from where it went down, the
				// move goes to the children instead; on the second page the same holds for 4px
				// downward.
				if (mScrollerY == 0 && downY - event.getY() < 8) {
					isChildScroll = true;
					mLastY = y;
					return super.dispatchTouchEvent(event);
				} else if (mScrollerY == getMeasuredHeight() && event.getY() - downY < 4) {
					isChildScroll = true;
					mLastY = y;
					return super.dispatchTouchEvent(event);
				}
				scrollTo(0, (int) scollerY);
			}
			break;
		}
		mLastY = y;
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Returns false whenever the offset sits between pages, so mid-drag the group keeps the
	 * gesture.
	 */
	private boolean checkTouchEvent(MotionEvent event) {
		final DetailsScrollListener child = (DetailsScrollListener) getChildAt(mCurScreen);
		if (this.getScrollY() != (mCurScreen * this.getMeasuredHeight())) {
			return false;
		}
		return (child.isScroll(event));
	}

	private void checkChildScroll() {
		for (int i = 0; i < getChildCount(); i++) {
			final DetailsScrollListener child = (DetailsScrollListener) getChildAt(i);
			child.onChildScroll(isChildScroll);
		}
	}

	public void smoothScrollTo(int x, int y) {
		int dy = y - getScrollY();
		// Duration in ms is two thirds of the distance, so 900px takes 600ms; x is ignored.
		mScroller.startScroll(0, getScrollY(), 0, dy, Math.abs(dy) * 2 / 3);// 滑动平滑
		// 滑动的时间与滑动的距离大小相关。
		invalidate();
	}

	public void smoothScrollTo(int x, int y, int durationMillis) {
		int dy = y - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, durationMillis);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Cleared on every scroll so children stop handling touches until a page boundary is
		// reached.
		isChildScroll = false;
		for (int i = 0; i < getChildCount(); i++) {
			// Pages other than the current one are reset so they show their starting position when
			// scrolled into view.
			if (i != mCurScreen) {
				((DetailsScrollListener) getChildAt(i)).isScrollFinish();
			}
		}

		if (y == 0) {
			mCurScreen = 0;
			isChildScroll = true;
			if (childListener != null) {
				childListener.onChildViewChange(this, getChildAt(mCurScreen),
						mCurScreen);
			}
		} else if (y == this.getMeasuredHeight()) {
			mCurScreen = 1;
			isChildScroll = true;
			if (childListener != null) {
				childListener.onChildViewChange(this, getChildAt(mCurScreen),
						mCurScreen);
			}
		}
		super.scrollTo(x, y);
	}

	/**
	 * Runs each frame during a snap; postInvalidate requests the next frame until the Scroller
	 * reports it is done.
	 */
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			mScrollerY = 0;
			postInvalidate();
		}
	}

	public int getmCurScreen() {
		return mCurScreen;
	}

	public interface onChildViewChangeListener {
		public void onChildViewChange(ViewGroup parent, View child, int postion);
	}

	/**
	 * Called from scrollTo whenever the offset lands exactly on 0 or one page height, which can
	 * happen more than once for the same page.
	 */
	public void setOnChildViewChang(onChildViewChangeListener childListener) {
		this.childListener = childListener;
	}
}

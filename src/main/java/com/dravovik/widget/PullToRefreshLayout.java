/*
 * Moves its content child by a pull offset that touch handling builds up, and shows a status row
 * above for refreshing and one below for loading. dispatchTouchEvent turns finger movement into
 * pullDownY or pullUpY and steps the state machine: INIT, RELEASE_TO_*, REFRESHING/LOADING, DONE,
 * then back to INIT. onLayout shifts the content and both status rows by the sum of the two
 * offsets. back() animates the offsets to their resting place. The finish calls show a result that
 * backRunnable clears after a second. Touch handling and layout both use the PullableListener
 * child found in onFinishInflate.
 */
package com.dravovik.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovik.interfacelistener.PullableListener;

/**
 * 下拉刷新、上拉加载布局
 * 
 * 布局中的直接子控件里第一个实现PullableListener的是内容控件,由它决定能否下拉/上拉。
 * 头部(刷新)和底部(加载)是代码中建的TextView,显示当前状态,分别跟在内容控件的上方和下方。
 * 拖动超过头部/底部的高度后松手,回调onRefresh/onLoadMore;refreshFinish/loadmoreFinish
 * 显示结果一秒后回弹。结果:0成功,1失败,2没有更多数据。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0; // 初始
	private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 释放加载
	private static final int LOADING = 4; // 正在加载
	/**
	 * Left for INIT only when back() brings both offsets to 0.
	 */
	private static final int DONE = 5; // 完成,显示结果

	// 结果
	private static final int SUCCEED = 0;
	/**
	 * Any result other than 0 or 1 shows the no-more-data text.
	 */
	private static final int FAIL = 1;

	/** 头部和底部的高度,也是触发刷新/加载的拖动距离 */
	private static final int DIST_DIP = 60;
	/** 手指移动距离与拖动距离之比 */
	private static final float RADIO = 2;
	private static final long SHOW_RESULT_MILLIS = 1000;
	private static final long BACK_MILLIS = 200;

	private int state = INIT;
	/** 下拉的距离,>=0 */
	private float pullDownY;
	/** 上拉的距离,<=0 */
	private float pullUpY;
	/**
	 * The y of the previous event; each move adds only the change since then.
	 */
	private float lastY;
	/** 多点触控后忽略一次移动,避免跳动 */
	private int events;
	/**
	 * While true, backRunnable leaves the spring-back to the coming ACTION_UP.
	 */
	private boolean touching;
	/** refreshFinish/loadmoreFinish的结果正在显示,到时由backRunnable回弹 */
	private boolean resultShowing;
	/**
	 * DIST_DIP in pixels, e.g. 60 dip at density 3 is 180 px; it is both the height of the status
	 * rows and the pull that arms a release.
	 */
	private int dist;

	private TextView headView;
	private TextView footView;
	private View pullableView;
	/**
	 * At most one runs; stopBack cancels it before a new one starts or a touch begins.
	 */
	private ValueAnimator backAnimator;

	private OnRefreshListener refreshListener;
	private onReplyListener replyListener;

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public interface onReplyListener {
		/** 拖动后回弹到原位 */
		void onReply();

		/** 开始下拉 */
		void onPullDownStart();
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		dist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIST_DIP,
				getResources().getDisplayMetrics());
		headView = createStateView(context);
		footView = createStateView(context);
		// Sets the starting texts of both status rows.
		changeState(INIT);
	}

	private TextView createStateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Searched before the status rows are added, so neither of them can be picked as the
		// content.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PullableListener) {
				pullableView = getChildAt(i);
				break;
			}
		}
		// The head row goes in at index 0 so it is drawn under the other children, the foot row is
		// drawn last; both are dist tall, and onLayout places them.
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, dist));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, dist));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnReplyListener(onReplyListener listener) {
		this.replyListener = listener;
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			// INIT resets both texts; the other states only change the row of their own direction.
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载...");
			break;
		}
	}

	/**
	 * 刷新完成。正在刷新或正在显示结果时才有效,后一次调用的结果覆盖前一次
	 * 
	 * @param refreshResult 0成功,1失败,2没有更多数据
	 */
	public void refreshFinish(int refreshResult) {
		// Ignored unless refreshing or already showing a result, e.g. a finish arriving after the
		// view returned to INIT changes nothing.
		if (state != REFRESHING && state != DONE) {
			return;
		}
		switch (refreshResult) {
		case SUCCEED:
			headView.setText("刷新成功");
			break;
		case FAIL:
			headView.setText("刷新失败");
			break;
		default:
			headView.setText("没有更多数据了");
			break;
		}
		showResult();
	}

	/**
	 * 加载完成。正在加载或正在显示结果时才有效,后一次调用的结果覆盖前一次
	 * 
	 * @param loadResult 0成功,1失败,2没有更多数据
	 */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING && state != DONE) {
			return;
		}
		switch (loadResult) {
		case SUCCEED:
			footView.setText("加载成功");
			break;
		case FAIL:
			footView.setText("加载失败");
			break;
		default:
			footView.setText("没有更多数据了");
			break;
		}
		showResult();
	}

	private void showResult() {
		state = DONE;
		resultShowing = true;
		// Removing first makes a repeated finish restart the one-second wait instead of adding a
		// second spring-back.
		removeCallbacks(backRunnable);
		postDelayed(backRunnable, SHOW_RESULT_MILLIS);
	}

	private Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			resultShowing = false;
			// With the finger down, nothing moves now; ACTION_UP finds resultShowing false and
			// calls back() itself.
			if (!touching) {
				back();
			}
		}
	};

	/**
	 * 回弹:刷新中停在头部高度,加载中停在底部高度,否则回到原位
	 */
	private void back() {
		stopBack();
		// REFRESHING keeps the head open at dist and LOADING keeps the foot open at -dist; every
		// other state returns to 0.
		final float downTo = state == REFRESHING ? dist : 0;
		final float upTo = state == LOADING ? -dist : 0;
		// Already in place: no animation and no onReply, but a finished result still resets the
		// texts.
		if (pullDownY == downTo && pullUpY == upTo) {
			if (state == DONE && downTo == 0 && upTo == 0) {
				changeState(INIT);
			}
			return;
		}
		final float fromDown = pullDownY;
		final float fromUp = pullUpY;
		// Animates a 0..1 fraction that blends both offsets, e.g. from 150 to a target of 60, half
		// way gives 105.
		backAnimator = ValueAnimator.ofFloat(0f, 1f);
		backAnimator.setDuration(BACK_MILLIS);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				pullDownY = fromDown + (downTo - fromDown) * f;
				pullUpY = fromUp + (upTo - fromUp) * f;
				requestLayout();
			}
		});
		backAnimator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator calls onAnimationEnd after a cancel too; this flag keeps a canceled
			// run from snapping to its target.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled) {
					return;
				}
				// Sets the exact targets so no fraction rounding is left in the offsets.
				pullDownY = downTo;
				pullUpY = upTo;
				requestLayout();
				// onReply fires only when the content is fully back, never when it rests open
				// while refreshing or loading.
				if (downTo == 0 && upTo == 0) {
					if (state == DONE) {
						changeState(INIT);
					}
					if (replyListener != null) {
						replyListener.onReply();
					}
				}
			}
		});
		backAnimator.start();
	}

	private void stopBack() {
		if (backAnimator != null) {
			backAnimator.cancel();
			backAnimator = null;
		}
	}

	/**
	 * 拖动中按距离切换"下拉刷新/释放立即刷新"和"上拉加载更多/释放立即加载"。
	 * 刷新、加载中和显示结果时不变
	 */
	private void updatePullState() {
		// The status text is locked while work runs or a result shows.
		if (state == REFRESHING || state == LOADING || state == DONE) {
			return;
		}
		int to = INIT;
		// Down is checked first; touch handling never lets both offsets be non-zero at once.
		if (pullDownY >= dist) {
			to = RELEASE_TO_REFRESH;
		} else if (-pullUpY >= dist) {
			to = RELEASE_TO_LOAD;
		}
		if (to != state) {
			changeState(to);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			lastY = ev.getY();
			events = 0;
			// The offsets stay where the animation stopped, so the new drag continues from there.
			stopBack();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			events = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (events == 0) {
				float dy = (ev.getY() - lastY) / RADIO;
				PullableListener pullable = (PullableListener) pullableView;
				// Pulling down is allowed only with no pull-up in progress and not while loading,
				// and only if a pull is already under way or the finger moves down while the
				// content says it can pull down.
				if (pullUpY == 0 && state != LOADING
						&& (pullDownY > 0 || dy > 0 && pullable.canPullDown(ev))) {
					boolean start = pullDownY == 0;
					// Clamped to the range 0 .. the layout's own height.
					pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
					// onPullDownStart fires once per pull, on the move that takes pullDownY off 0.
					if (start && pullDownY > 0 && replyListener != null) {
						replyListener.onPullDownStart();
					}
				} else if (pullDownY == 0 && state != REFRESHING
						&& (pullUpY < 0 || dy < 0 && pullable.canPullUp(ev))) {
					// The mirror case, clamped to -height .. 0.
					pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
				}
			} else {
				// After a pointer change, this move only updates lastY, so a jump in y between
				// fingers doesn't become a pull.
				events = 0;
			}
			lastY = ev.getY();
			updatePullState();
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// 拖动时内容控件不再滚动,也不响应点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// The state changes before the listener runs, so a finish called from inside onRefresh
			// or onLoadMore passes its state check.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (refreshListener != null) {
					refreshListener.onLoadMore(this);
				}
			}
			// 正在显示的结果到时由backRunnable回弹
			if (!(state == DONE && resultShowing)) {
				// While refreshing or loading, this snaps the pull back to the open row at dist
				// rather than to 0.
				back();
			}
			break;
		}
		// The event, possibly turned into a cancel above, still goes to the children.
		super.dispatchTouchEvent(ev);
		// Always true, so this layout keeps getting the gesture even when no child took the
		// ACTION_DOWN.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only one of the offsets is non-zero, e.g. a pull down of 90 px with dist 120 moves the
		// content down 90 and shows the lower 90 px of the head row.
		int offset = (int) (pullDownY + pullUpY);
		int left = pullableView.getLeft();
		int right = pullableView.getRight();
		int top = pullableView.getTop() + offset;
		int bottom = pullableView.getBottom() + offset;
		// Re-lays out the content at the place RelativeLayout gave it, shifted; the status rows
		// then sit flush against its top and bottom edges.
		pullableView.layout(left, top, right, bottom);
		headView.layout(left, top - headView.getMeasuredHeight(), right, top);
		footView.layout(left, bottom, right, bottom + footView.getMeasuredHeight());
	}
}

/*
 * A ListView that adds a pull-down header and a pull-up footer, each hidden by a negative top
 * padding equal to its measured height. onTouchEvent turns the vertical drag into padding and
 * moves two separate state fields, currentState for the header and currentLoadState for the
 * footer. It calls refeshHeaderView or refeshFooterView to update arrows, text and progress bars.
 * Entering REFESHING or PULL_LOADING fires the matching OnRefeshListener callback, and the owner
 * must then call complateRefesh to reset the state; until then, drags bypass the pull logic.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovik.ISGO.R;

/**
 * 自定义ListView
 * 
 * 支持下拉刷新及上拉加载
 */
public class MyRefreshListView extends ListView {

	private View headView; // 头布局
	/**
	 * Measured natural height of the header; top padding of -height hides it, 0 shows it fully,
	 * and the drag thresholds are measured against it.
	 */
	private int height; // 布局pading=-height头部不显示
	private RotateAnimation upAnimation;// 向上旋转的动画
	private RotateAnimation downAnimation;// 向下旋转的动画
	private TextView tv_refesh_state; // 下拉刷新页面状态
	private ImageView iv_refesh_arrows; // 刷新头部箭头图标
	private ProgressBar refesh_progess; // 刷新头部进度
	private View footerView; // 刷新底部面布局

	private ImageView iv_footer_refesh_arrows; // 刷新底部箭头图标
	private TextView tv_footer_refesh_state; // 上拉加载页面状态
	private ProgressBar footer_refesh_progess; // 刷新底部进度
	private TextView tv_none_text; // 没有数据的文本
	private RelativeLayout rl_footer_icon; // 包含刷新面图片和状态文字的容器
	/**
	 * In the shown code currentState only takes 0 to 2 and currentLoadState only 3 to 6, each kept
	 * in its own field.
	 */
	private final int REFESHING = 2; // 刷新头部布局的正在刷新
	private final int PULL_LOAD = 3; // 提示用户上拉加载
	private final int PULL_LOAD_REFESH = 4; // 提示用户放开刷新
	private final int PULL_LOADING = 5; // 正在加载
	private final int PULL_NOMORE = 6; // 没有更多数据啦
	private int currentLoadState = PULL_LOAD; // 记载当前加载状态
	private final int PULL_REFESH = 0; // 提示用户下拉刷新
	private final int RELEASE_REFESH = 1; // 提示用户松开刷新
	
	
	private final int REFESH_SUCESS = 1; // 刷新完毕
	private final int LOAD_SUCESS = 0; // 加载完毕
	private int currentState = PULL_REFESH; // 当前刷新状态
	private int downY; // down事件的y坐标
	private float myDownY; // down事件的y坐标
	private int firstVesible; // 当前的第一位置
	/**
	 * Measured once in initFootView; complateRefesh uses it as the hide offset.
	 */
	private int footer_height; // footer布局高度
	private float myDownx;//down事件的x坐标
	private OnRefeshListener listener;//刷新接口
	
	
	

	public MyRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
		initHeadView(context);
		initAnimation();
		initFootView(context);
	}

	/**
	 * 初始化footer
	 * 
	 * @param context
	 */
	private void initFootView(Context context) {
		footerView = inflate(context, R.layout.my_listview_footer, null);
		iv_footer_refesh_arrows = (ImageView) footerView
				.findViewById(R.id.iv_footer_refesh_arrows);
		tv_footer_refesh_state = (TextView) footerView
				.findViewById(R.id.tv_footer_refesh_state);
		footer_refesh_progess = (ProgressBar) footerView
				.findViewById(R.id.footer_refesh_progess);

		tv_none_text = (TextView) footerView.findViewById(R.id.tv_none_data);
		rl_footer_icon = (RelativeLayout) footerView
				.findViewById(R.id.rl_footer_icon);
		iv_footer_refesh_arrows.setVisibility(View.VISIBLE);
		// measure(0, 0) passes UNSPECIFIED specs, so the result is the layout's natural height,
		// which becomes the hide offset below.
		footerView.measure(0, 0);
		footer_height = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footer_height, 0, 0);
		addFooterView(footerView);
	}

	/**
	 * 初始化头布局
	 * 
	 * @param context
	 */
	private void initHeadView(Context context) {
		headView = inflate(context, R.layout.my_listview_header, null);
		iv_refesh_arrows = (ImageView) headView
				.findViewById(R.id.iv_refesh_arrows);
		refesh_progess = (ProgressBar) headView
				.findViewById(R.id.refesh_progess);

		tv_refesh_state = (TextView) headView
				.findViewById(R.id.tv_refesh_state);
		headView.measure(0, 0);
		height = headView.getMeasuredHeight();

		// A negative top padding equal to the full height pulls the header out of sight while it
		// stays in the list as position 0.
		headView.setPadding(0, -height, 0, 0);
		addHeaderView(headView);
	}

	/**
	 * 初始化刷新动画
	 */
	private void initAnimation() {
		// upAnimation flips the arrow 180 degrees and downAnimation turns it back. fillAfter keeps
		// the last angle after each 300 ms run, so each animation continues from where the other
		// stopped.
		upAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setDuration(300);
		upAnimation.setFillAfter(true);
		downAnimation = new RotateAnimation(-180, -360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setDuration(300);
		downAnimation.setFillAfter(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Baseline for the drag offset; it is also recorded in onInterceptTouchEvent.
			downY = (int) ev.getY();
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			// While a refresh or load is in progress, drags only scroll the list, so the pinned
			// header or footer does not move.
			if (currentState == REFESHING || currentLoadState == PULL_LOADING) {
				return super.onTouchEvent(ev);
			}
			int y = (int) (ev.getY() - downY);
			// Dividing by 3 damps the pull. Example with a 120 px header: dragging 300 px down
			// gives y=100 and padding -20, still PULL_REFESH; dragging 360 px gives padding 0 and
			// switches to RELEASE_REFESH.
			y /= 3;
			int padding = -height + y;
			// Applies only when the list is at the top and the finger has moved down; returning
			// true keeps ListView from scrolling during the pull.
			if (padding > -height && getFirstVisiblePosition() == 0) {// 正在下拉刷新
				headView.setPadding(0, padding, 0, 0);
				// The state changes only when the zero line is crossed, so refeshHeaderView and
				// its arrow animation run once per crossing, not on every move.
				if (padding >= 0 && currentState == PULL_REFESH) { // 放开刷新
					currentState = RELEASE_REFESH;
					refeshHeaderView();
					return true;
				} else if ((padding < 0) && currentState == RELEASE_REFESH) {
					currentState = PULL_REFESH;
					refeshHeaderView();
					return true;
				}
				return true;
			}
			// Upward drags make y negative, so this padding grows from -height. Dragging 360 px up
			// with the 120 px example gives y=-120 and footerpadding 0, the release threshold.
			int footerpadding = -height - y; // footerpading=-height
												// 隐藏正好；footerpadding=0完全显示
			if (footerpadding > -height
					&& (getLastVisiblePosition() == getCount() - 1)) {// 上拉刷新处理
				// Keeps the last row, the footer, scrolled into view while it expands.
				setSelection(getCount() - 1);// 显示最后一个位置
				if (footerpadding >= 0 && currentLoadState == PULL_LOAD) { // 放开刷新

					currentLoadState = PULL_LOAD_REFESH;
					footerView.setPadding(0, footerpadding, 0, 0);
					refeshFooterView();
					return true;
				}
				if ((footerpadding < 0) && currentLoadState == PULL_LOAD_REFESH) {
					footerView.setPadding(0, footerpadding, 0, 0);
					currentLoadState = PULL_LOAD;
					refeshFooterView();
					return true;
				}
				// With no more data, pulling only keeps the footer shown with its no-more text; no
				// load starts.
				if ((footerpadding >= 0) && currentLoadState == PULL_NOMORE) {
					currentLoadState = PULL_NOMORE;
					footerView.setPadding(0, 0, 0, 0);
					refeshFooterView();
				}
				return true;
			}
			// 不在上下拉区域时继续执行抬起时的处理

		case MotionEvent.ACTION_UP:
			// Reached on ACTION_UP, and also by fall-through from a MOVE outside both pull zones,
			// which then settles the bars as if the finger had lifted.
			if (currentState == PULL_REFESH) {
				headView.setPadding(0, -height, 0, 0);

			} else if (currentState == RELEASE_REFESH) {
				// Releasing past the threshold pins the header fully open; entering REFESHING
				// makes refeshHeaderView call onPullDownToRefresh.
				headView.setPadding(0, 0, 0, 0);
				currentState = REFESHING;
				currentLoadState = PULL_LOAD;// 重置上拉加载状态
				// refeshFooterView shows the footer with padding 0, but since currentLoadState is
				// now PULL_LOAD the check below hides it again.
				refeshFooterView();
				refeshHeaderView();
			}

			if (currentLoadState == PULL_LOAD) {
				footerView.setPadding(0, -height, 0, 0);// 隐藏刷新条
			} else if (currentLoadState == PULL_LOAD_REFESH) {
				// Entering PULL_LOADING makes refeshFooterView call onPullUpRefresh, and the
				// footer stays shown until complateRefesh.
				currentLoadState = PULL_LOADING;
				footerView.setPadding(0, 0, 0, 0);// 显示刷新条
				refeshFooterView();
			}

			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the DOWN y here as well, since a DOWN consumed by a child row may never
			// reach onTouchEvent, and the MOVE offset needs this baseline.
			downY = (int) ev.getY();
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 刷新底部刷新条
	 */
	private void refeshFooterView() {
		// Each call first shows the whole footer by zeroing its top padding, whatever the state;
		// callers that want it hidden set the padding afterwards.
		footerView.setPadding(0, 0, 0, 0);

		switch (currentLoadState) {
		case PULL_LOAD:
			tv_footer_refesh_state.setText("上拉加载...");
			iv_footer_refesh_arrows.startAnimation(downAnimation);
			rl_footer_icon.setVisibility(View.VISIBLE);
			tv_footer_refesh_state.setVisibility(View.VISIBLE);
			tv_none_text.setVisibility(View.GONE);
			break;
		case PULL_LOAD_REFESH:
			tv_footer_refesh_state.setText("放开加载...");
			rl_footer_icon.setVisibility(View.VISIBLE);
			tv_footer_refesh_state.setVisibility(View.VISIBLE);
			tv_none_text.setVisibility(View.GONE);
			iv_footer_refesh_arrows.setVisibility(View.VISIBLE);
			footer_refesh_progess.setVisibility(View.INVISIBLE);
			iv_footer_refesh_arrows.startAnimation(upAnimation);
			break;
		case PULL_LOADING:
			tv_footer_refesh_state.setText("加载更多...");
			iv_footer_refesh_arrows.clearAnimation();
			rl_footer_icon.setVisibility(View.VISIBLE);
			tv_footer_refesh_state.setVisibility(View.VISIBLE);
			tv_none_text.setVisibility(View.GONE);
			iv_footer_refesh_arrows.setVisibility(View.INVISIBLE);
			footer_refesh_progess.setVisibility(View.VISIBLE);
			// Fires on each entry into PULL_LOADING; with or without a listener, the state stays
			// PULL_LOADING until complateRefesh is called.
			if(listener!=null){
				listener.onPullUpRefresh();
			}
			break;
		case PULL_NOMORE:
			tv_footer_refesh_state.setText("没有更多数据啦");
			iv_footer_refesh_arrows.clearAnimation();
			rl_footer_icon.setVisibility(View.GONE);
			tv_footer_refesh_state.setVisibility(View.GONE);
			tv_none_text.setVisibility(View.VISIBLE);
			break;
		case LOAD_SUCESS:
			break;
		}

	}

	/**
	 * 刷新头条状态
	 */
	private void refeshHeaderView() {
		switch (currentState) {
		case PULL_REFESH:
			tv_refesh_state.setText("下拉刷新");
			iv_refesh_arrows.startAnimation(downAnimation);
			break;
		case RELEASE_REFESH:
			tv_refesh_state.setText("松开刷新");
			iv_refesh_arrows.startAnimation(upAnimation);
			break;
		case REFESHING:
			tv_refesh_state.setText("正在刷新...");
			iv_refesh_arrows.clearAnimation();
			iv_refesh_arrows.setVisibility(View.INVISIBLE);
			refesh_progess.setVisibility(View.VISIBLE);
			// Fires on each entry into REFESHING; the header stays pinned open until
			// complateRefesh is called.
			if(listener!=null){
				listener.onPullDownToRefresh();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新完成后最RefreshListView进行状态恢复
	 */
	public void complateRefesh(boolean isNoMore) {

		// Call this after a callback's work ends. Each block acts only on a state that is in
		// progress, so a call while idle changes nothing.
		if (currentState == REFESHING) { // 当前页面正在刷新中，刷新完毕
			headView.setPadding(0, -footer_height, 0, 0);// 隐藏刷新条
			iv_refesh_arrows.setVisibility(View.VISIBLE);
			refesh_progess.setVisibility(View.INVISIBLE);
			currentState = PULL_REFESH;
			tv_refesh_state.setText("下拉刷新");
		}

		if (currentLoadState == PULL_LOADING) { // 当前页面正在加载中，刷新完毕
			// When isNoMore is true, the footer switches to PULL_NOMORE, stays visible with the
			// no-more text and later pulls load nothing; when false, it is hidden and returns to
			// PULL_LOAD.
			if (!isNoMore) {
				footerView.setPadding(0, -footer_height, 0, 0);// 隐藏刷新条

				iv_footer_refesh_arrows.setVisibility(View.VISIBLE);
				footer_refesh_progess.setVisibility(View.INVISIBLE);
				tv_footer_refesh_state.setVisibility(View.VISIBLE);
				tv_none_text.setVisibility(View.GONE);
				currentLoadState = PULL_LOAD;
				tv_footer_refesh_state.setText("上拉加载...");
			} else { // 如果没有更多数据了
				footerView.setPadding(0, 0, 0, 0);// 显示底部布局
				tv_footer_refesh_state.setVisibility(View.GONE);
				rl_footer_icon.setVisibility(View.GONE);
				tv_none_text.setVisibility(View.VISIBLE);
				currentLoadState = PULL_NOMORE;
				refeshFooterView();

			}
			if (currentLoadState == PULL_NOMORE) {
				footerView.setPadding(0, 0, 0, 0);// 显示底部布局
				tv_footer_refesh_state.setVisibility(View.GONE);
				rl_footer_icon.setVisibility(View.GONE);
				tv_none_text.setVisibility(View.VISIBLE);
				currentLoadState = PULL_NOMORE;
				refeshFooterView();
			}
		}
	}
	
	/**
	 * 设置刷新监听
	 */
	public void setOnRefeshListener(OnRefeshListener refeshListener){
		// A null listener is allowed; the states then change without callbacks.
		this.listener = refeshListener;
	}
	
	/**
	 * 刷新接口
	 */
	public  interface OnRefeshListener{
		/**
		 * 下拉刷新回调
		 */
		public  void onPullDownToRefresh();
		/**
		 * 上拉加载回调
		 */
		public  void onPullUpRefresh();
	}
}

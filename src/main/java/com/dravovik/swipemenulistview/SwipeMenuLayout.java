package com.dravovik.swipemenulistview;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's content view, with the menu laid out just past its
 * right edge. Scrolling the row left by up to the menu width pulls the menu into view.
 */
class SwipeMenuLayout extends ViewGroup {

	private static final int ANIM_DURATION = 200;

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;
	private boolean mOpen;
	private ValueAnimator mAnimator;

	SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenu = menu;
		// 菜单: 每个SwipeMenuItem一个TextView, 横向排列
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle());
			tv.setTextColor(item.getTitleColor());
			tv.setTextSize(item.getTitleSize());
			tv.setBackgroundDrawable(item.getBackground());
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT));
		}
		addView(contentView);
		addView(mMenuView);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	View getContentView() {
		return mContentView;
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	boolean isOpen() {
		return mOpen;
	}

	/** Rebinds the row to position, closed at once. */
	void reset(int position) {
		mPosition = position;
		mOpen = false;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		scrollTo(0, 0);
	}

	/** Follows a drag: offset is how far the content is pushed left, kept within the menu width. */
	void swipe(int offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
	}

	/** End of a drag: opens if dragged past half the menu, else closes. */
	void release() {
		if (getScrollX() > getMenuWidth() / 2) {
			smoothOpen();
		} else {
			smoothClose();
		}
	}

	void smoothOpen() {
		mOpen = true;
		smoothScrollTo(getMenuWidth());
	}

	void smoothClose() {
		mOpen = false;
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int x) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content takes the row's full width; the menu gets the content's height.
		int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		mContentView.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, 0,
				mContentView.getLayoutParams().height));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(mContentView.getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}

}

/*
 * A TextView styled as a red rounded badge with bold white centered text. In target mode, applyTo
 * runs once in the constructor and puts target and badge into a new FrameLayout; show then builds
 * FrameLayout.LayoutParams from the stored position and margins, so setBadgePosition and
 * setBadgeMargin take effect only at the next show. isShown combines a flag written by show and
 * hide with the real visibility.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标
 * 
 * 用(Context, View target)创建时,target在其父布局中被替换为一个FrameLayout,其中放target和角标,
 * 角标按setBadgePosition/setBadgeMargin停在target上。用布局文件创建时角标就是布局中的一个TextView。
 * isShown()是show/hide/toggle记下的显示状态,且角标须是VISIBLE(调用方可能直接setVisibility隐藏它)。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_PADDING_DIP = 4;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.RED;
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

	/**
	 * Null for a badge inflated from layout; that case never wraps a view or sets layout params.
	 */
	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	private boolean isShown;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 角标挂在target上,初始隐藏
	 */
	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		init();
		applyTo(target);
	}

	private void init() {
		badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
		badgeMarginV = badgeMarginH;
		// Keeps a background given in layout; only an absent one gets the default rounded shape.
		if (getBackground() == null) {
			int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
			// The eight values are the x and y radii of the four corners.
			float[] radii = new float[] { r, r, r, r, r, r, r, r };
			ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
			drawable.getPaint().setColor(DEFAULT_BADGE_COLOR);
			setBackgroundDrawable(drawable);
		}
		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dipToPixels(DEFAULT_PADDING_DIP);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(DEFAULT_TEXT_COLOR);
		setGravity(Gravity.CENTER);
		isShown = false;
		if (target != null) {
			// Only a badge on a target starts hidden; an inflated badge keeps its layout
			// visibility while isShown is still false.
			setVisibility(View.GONE);
		}
	}

	/**
	 * 用FrameLayout把target替换下来,target和角标都放进去
	 */
	private void applyTo(View target) {
		// target must already sit in a ViewGroup; its index and layout params are saved before
		// removal so the container takes exactly the same slot and size.
		ViewGroup parent = (ViewGroup) target.getParent();
		LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		// Removal comes first, since a view cannot be added to the container while it still has a
		// parent.
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after target, so the badge is drawn on top.
		container.addView(this);
		parent.invalidate();
	}

	public void show() {
		show(null);
	}

	public void show(Animation anim) {
		if (target != null) {
			// FrameLayout params are set only in target mode, as an inflated badge's parent may
			// not be a FrameLayout.
			applyLayoutParams();
		}
		setVisibility(View.VISIBLE);
		if (anim != null) {
			startAnimation(anim);
		}
		isShown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		isShown = false;
	}

	public void toggle() {
		if (isShown) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * show/hide/toggle记下的显示状态;调用方用setVisibility藏起角标后也算不显示
	 */
	@Override
	public boolean isShown() {
		return isShown && getVisibility() == View.VISIBLE;
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A value outside 1 to 5 matches no case and leaves the FrameLayout default placement with
		// zero margins.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		}
		setLayoutParams(lp);
	}

	/**
	 * @param layoutPosition POSITION_TOP_LEFT..POSITION_CENTER
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
	}

	public int getVerticalBadgeMargin() {
		return badgeMarginV;
	}

	/**
	 * 水平和垂直边距相同
	 */
	public void setBadgeMargin(int badgeMargin) {
		this.badgeMarginH = badgeMargin;
		this.badgeMarginV = badgeMargin;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.badgeMarginH = horizontal;
		this.badgeMarginV = vertical;
	}

	private int dipToPixels(int dip) {
		// applyDimension gives a float that is truncated: 5 dip at density 1.5 is 7.5, giving 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}

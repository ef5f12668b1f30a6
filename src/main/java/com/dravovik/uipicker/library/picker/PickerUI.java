package com.dravovik.uipicker.library.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel-like picker: a list of strings of which the row in the middle is the selected one.
 * When scrolling stops, the row nearest the middle snaps there and is reported to the
 * PickerUIItemClickListener; with itemsClickables a tap on a row selects it too. The picker is
 * hidden until {@link #slide()} shows it.
 */
public class PickerUI extends LinearLayout {

	/** 可见行数(奇数), 中间一行为选中行 */
	private static final int VISIBLE_ROWS = 5;
	private static final int ROW_HEIGHT_DP = 40;
	private static final int SLIDE_DURATION = 200;

	private ListView mListView;
	private PickerAdapter mAdapter;
	private int mRowHeight;
	private int mSelected = -1;
	/** Whether setItems has been called before. */
	private boolean mHasItems;
	private PickerUISettings mSettings = new PickerUISettings.Builder().build();
	private PickerUIItemClickListener mListener;

	public PickerUI(Context context) {
		super(context);
		init();
	}

	public PickerUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mRowHeight = DensityUtils.dp2px(getContext(), ROW_HEIGHT_DP);
		mListView = new ListView(getContext());
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOverScrollMode(OVER_SCROLL_NEVER);
		// Padding of half the rows above and below lets the first and last rows reach the middle.
		int padding = VISIBLE_ROWS / 2 * mRowHeight;
		mListView.setPadding(0, padding, 0, padding);
		mListView.setClipToPadding(false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					settle();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSettings.isItemsClickables()) {
					select(position);
				}
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, VISIBLE_ROWS * mRowHeight));
		setVisibility(GONE);
	}

	public void setSettings(PickerUISettings settings) {
		mSettings = settings;
	}

	public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the rows without reporting a selection. The first list set shows its middle row
	 * selected, later lists their first row.
	 */
	public void setItems(Context context, List<String> items) {
		mAdapter = new PickerAdapter(context, items);
		mListView.setAdapter(mAdapter);
		if (items.isEmpty()) {
			mSelected = -1;
		} else {
			mSelected = mHasItems ? 0 : items.size() / 2;
			mListView.setSelectionFromTop(mSelected, mListView.getPaddingTop());
		}
		mHasItems = true;
	}

	/** 显示或隐藏 */
	public void slide() {
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(SLIDE_DURATION);
			startAnimation(animation);
		}
	}

	/** Picks the row nearest the middle once scrolling has stopped. */
	private void settle() {
		int middle = mListView.getHeight() / 2;
		int nearest = -1;
		int nearestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = mListView.getFirstVisiblePosition() + i;
			}
		}
		if (nearest >= 0) {
			select(nearest);
		}
	}

	/** Moves position to the middle; if it is a new selection, reports it. */
	private void select(int position) {
		// Already in place this scrolls by 0 and reports no further scroll state.
		mListView.smoothScrollToPositionFromTop(position, 0);
		if (position == mSelected) {
			return;
		}
		mSelected = position;
		mAdapter.notifyDataSetChanged();
		if (mListener != null) {
			mListener.onItemClickPickerUI(getId(), position, mAdapter.getItem(position));
		}
		if (mSettings.isAutoDismiss()) {
			slide();
		}
	}

	private class PickerAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mItems;

		PickerAdapter(Context context, List<String> items) {
			mContext = context;
			mItems = new ArrayList<String>(items);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public String getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mContext);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine(true);
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
			}
			tv.setText(mItems.get(position));
			// 选中行字大且深
			boolean selected = position == mSelected;
			tv.setTextSize(selected ? 18 : 15);
			tv.setTextColor(Color.parseColor(selected ? "#333333" : "#999999"));
			return tv;
		}
	}

	public interface PickerUIItemClickListener {
		/**
		 * @param which the id of the picker that reports, telling apart pickers sharing a listener
		 * @param position the selected row
		 * @param valueResult the selected row's text
		 */
		void onItemClickPickerUI(int which, int position, String valueResult);
	}
}

/*
 * Shows a list of strings as centred one-line rows and keeps exactly one chosen: the row whose
 * position equals selectPosition gets the highlight colours and the selected state. Callers load
 * rows with setDataAndNotify, may preset the choice with setSelectPosition and register an
 * OnSelectListener. A tap stores the new position, redraws every row so the old highlight clears,
 * then reports the position. The choice starts at 0, so the first row is highlighted until another
 * is picked.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovik.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票内容的选项, 单选. 选中的一项高亮显示.
 */
public class InvoiceContentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Own list: setDataAndNotify copies the entries in, so later changes to the caller's list
	 * don't show until the next call.
	 */
	private List<String> list = new ArrayList<String>();
	// 选中的位置
	private int selectPosition;
	private OnSelectListener onSelectListener;

	public InvoiceContentAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Doesn't redraw by itself; the new choice shows on the next notifyDataSetChanged or bind.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void setDataAndNotify(List<String> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows arrive as convertView and only fresh ones get the fixed styling, which is
		// why text, colours and listener are set on every bind below.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(14);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 32)));
		}
		tv.setText(list.get(position));
		boolean selected = position == selectPosition;
		tv.setSelected(selected);
		tv.setBackgroundColor(Color.parseColor(selected ? "#4CCDC2" : "#F5F5F5"));
		tv.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#4C4C4C"));
		// Replaced on each bind so it captures this row's position; a recycled view would
		// otherwise report its old row. E.g. tapping row 2 while row 0 is chosen sets
		// selectPosition to 2, redraws both rows and calls onSelect(2).
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPosition = position;
				notifyDataSetChanged();
				if (onSelectListener != null) {
					onSelectListener.onSelect(position);
				}
			}
		});
		return tv;
	}

	public interface OnSelectListener {
		void onSelect(int selectPosition);
	}
}

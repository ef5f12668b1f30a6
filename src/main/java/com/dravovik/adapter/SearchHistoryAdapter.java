/*
 * Backs a list of search-history strings. setHistoryData copies the given strings into the
 * adapter's own list and refreshes, and getView binds each string to a text row, reusing inflated
 * rows through a holder stored as the view tag.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	private List<String> historyData;
	private Context mContext;

	public List<String> getHistoryData() {
		return historyData;
	}

	public SearchHistoryAdapter(Context mContext) {
		this.mContext = mContext;
		historyData = new ArrayList<String>();
	}

	/**
	 * Replaces the shown history with a copy of mHistoryData and then empties the caller's list. A
	 * null or empty argument leaves the adapter empty and still triggers a refresh.
	 */
	public void setHistoryData(List<String> mHistoryData) {
		historyData.clear();
		if (mHistoryData != null && mHistoryData.size() > 0) {
			for (String temp : mHistoryData) {
				historyData.add(temp);
			}
			mHistoryData.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return historyData.size();
	}

	@Override
	public Object getItem(int position) {
		return historyData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHord hord;
		// Only a fresh row is inflated and searched for its text view; a recycled row already
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_layout_view, null);
			hord = new HistoryHord();
			hord.text = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(hord);
		} else {
			hord = (HistoryHord) convertView.getTag();
		}
		hord.text.setText(historyData.get(position));
		return convertView;
	}

	public class HistoryHord {
		public TextView text;
	}

}

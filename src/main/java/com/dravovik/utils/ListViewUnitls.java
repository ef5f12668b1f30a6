/*
 * Sizes a ListView to its full content height by measuring every row the adapter builds.
 */
package com.dravovik.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 工具类
 */
public class ListViewUnitls {

	/**
	 * 把 ListView 的高度设为所有行高与分隔线之和，用于嵌在 ScrollView 中时完整显示。
	 * 调用前须已设置 adapter。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh view for each row.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider goes between each pair of rows: 3 rows of 100 px with 2 px dividers give
		// 304, and max keeps an empty list at 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}

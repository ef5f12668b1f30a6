/*
 * A ListView whose rows come from a map of position to a four-slot list: text, badge count, red
 * text, and an icon given as a resource id or Bitmap. setListData copies the map into a private
 * one that the inner adapter reads. The two setters patch a single slot of one row in place and
 * notify the adapter. ListViewHord caches each row's views, so recycled rows skip findViewById.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySelfListView extends ListViewScrollLess {

	/**
	 * Keys must run from 0 to size-1, since the adapter and the setters treat the map size as the
	 * row count and look rows up by position.
	 */
	private Map<Integer, List<Object>> datas;
	private MyselfAdapter adapter;

	public MySelfListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MySelfListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySelfListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		datas = new HashMap<Integer, List<Object>>();
		adapter = new MyselfAdapter();
	}

	/**
	 * 
	 * 
	 * 设置适配器数据
	 * 
	 * @param datas
	 *            listview的适配器数据，中间为String类型的文字
	 *            ，0为文字，1为数字，2为RedText,3为显示Icon图片
	 */
	public void setListData(Map<Integer, List<Object>> datas) {
		// Null or empty input is ignored and the old rows stay; the adapter is attached on the
		// first non-empty call.
		if (datas != null && datas.size() > 0) {
			if (this.getAdapter() == null) {
				this.setAdapter(adapter);
			}
			this.datas.clear();
			this.datas.putAll(datas);
			// The caller's map is emptied after copying, so it cannot be reused as a data source.
			datas.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 设置一个item的badgetview的值
	 * 
	 * @param postion
	 *            listview的位置
	 * @param badget
	 *            设置文本值
	 */
	public void setItemViewBadgetShow(int postion, int badget) {
		// Out-of-range positions and negative counts are ignored; a count of 0 hides the badge in
		// getView.
		if (postion <= datas.size() - 1 && postion >= 0) {
			if (badget < 0)
				return;
			List<Object> data = this.datas.get(postion);
			List<Object> NewData = new ArrayList<Object>();
			for (int i = 0; i < data.size(); i++) {
				Object obj = data.get(i);
				if (i == 1) {
					NewData.add(badget);
				} else {
					NewData.add(obj);
				}
			}
			// The row list is overwritten rather than replaced, so the map keeps the same list
			// object; rows with fewer than two slots are left unchanged.
			data.clear();
			data.addAll(NewData);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 设置一个item的RedTextView的值
	 * 
	 * @param postion
	 *            listview的位置
	 * @param redText
	 *            设置文本值
	 */
	public void setItemViewRedTextShow(int postion, String redText) {
		// Same in-place slot rewrite as the badge setter, here for slot 2; null or empty text
		// hides the red label in getView.
		if (postion <= datas.size() - 1 && postion >= 0) {
			List<Object> data = this.datas.get(postion);
			List<Object> NewData = new ArrayList<Object>();
			for (int i = 0; i < data.size(); i++) {
				Object obj = data.get(i);
				if (i == 2) {
					NewData.add(redText);
				} else {
					NewData.add(obj);
				}
			}
			data.clear();
			data.addAll(NewData);
			adapter.notifyDataSetChanged();
		}
	}

	private class MyselfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHord hord = null;
			// Rows are inflated and their views looked up only once; recycled rows reuse the
			// holder kept in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.fragment_myelf_list_item, null);
				hord = new ListViewHord();
				hord.badgeText = (BadgeView) convertView
						.findViewById(R.id.fragment_myself_list_item_text_badge);
				hord.icon = (ImageView) convertView
						.findViewById(R.id.fragment_myself_list_item_img);
				hord.myselfText = (TextView) convertView
						.findViewById(R.id.fragment_myself_list_item_text);
				hord.redText = (TextView) convertView
						.findViewById(R.id.fragment_myself_list_item_text_red);
				convertView.setTag(hord);
			} else {
				hord = (ListViewHord) convertView.getTag();
			}

			List<Object> data = datas.get(position);
			String myselfText = (String) data.get(0);
			hord.myselfText.setText(myselfText);

			Integer badgeText = (Integer) data.get(1);

			// A positive count plays the scale-in animation only when the badge is hidden; an
			// already visible badge just gets the new text. Null, zero or negative hides it.
			if (badgeText != null && badgeText > 0) {
				if (!hord.badgeText.isShown()
						&& hord.badgeText.getVisibility() != View.VISIBLE) {// 显示minusText
					hord.badgeText.setText(badgeText + "");
					Animation badgeAnim = AnimationUtils.loadAnimation(
							getContext(), R.anim.badge_view_scale_in);
					hord.badgeText.setVisibility(View.VISIBLE);
					hord.badgeText.startAnimation(badgeAnim);
				} else if (!hord.badgeText.getText().equals(badgeText)) {// 比较字符串内容
					hord.badgeText.setText(badgeText + "");
				}
			} else {// 隐藏minusText
				if (hord.badgeText.isShown()) {
					hord.badgeText.toggle();
				}
				if (hord.badgeText.getVisibility() == View.VISIBLE) {
					hord.badgeText.setVisibility(View.GONE);
				}
			}

			String redText = (String) data.get(2);
			if (redText == null || "".equals(redText)) {
				hord.redText.setVisibility(View.GONE);
			} else {
				hord.redText.setVisibility(View.VISIBLE);
				hord.redText.setText(redText);
			}
			// Slot 3 may be a resource id or a Bitmap; any other value leaves the image a recycled
			// row already had.
			Object ob = data.get(3);
			if (ob instanceof Integer) {
				int resId = (Integer) ob;
				hord.icon.setImageResource(resId);
			} else if (ob instanceof Bitmap) {
				Bitmap bm = (Bitmap) ob;
				hord.icon.setImageBitmap(bm);
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views and is stored in the row's tag.
	 */
	private class ListViewHord {
		private TextView myselfText, redText;
		private ImageView icon;
		private BadgeView badgeText;
	}

}

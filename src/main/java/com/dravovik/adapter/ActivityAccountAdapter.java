/*
 * Backs an account list whose rows each carry a left label, a red value text, a flag for the
 * default image and a user photo. Callers load the rows with setListData and can later change the
 * photo or red text of one row in place. Each change rebuilds that row's list and refreshes the
 * view. getView reads the four slots by index and shows or hides each view from their values.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAccountAdapter extends BaseAdapter {
	/**
	 * Row lists are keyed by position and must cover 0 to size-1 without gaps, because getCount,
	 * getItem and getView all use the position as the map key. Slot 0 is the label, 1 the red
	 * text, 2 a non-null Boolean and 3 the photo, either an Integer resource id or a Bitmap.
	 */
	private Map<Integer, List<Object>> datas = new HashMap<Integer, List<Object>>();
	private Context context;
	public ActivityAccountAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * A null or empty map leaves the current rows as they are. Otherwise the rows are copied in
	 * and then the caller's map is cleared, so the caller must not reuse it.
	 */
	public void setListData(Map<Integer, List<Object>> datas) {
		if (datas != null && datas.size() > 0) {
			this.datas.clear();
			this.datas.putAll(datas);
			datas.clear();
			notifyDataSetChanged();
		}

	}

	/**
	 * 设置用户头像
	 * 
	 * 
	 * @param postion
	 * @param userPhoto
	 * @param isShowDefault
	 *            是否显示默认头像
	 */
	public void setItemUserPhotoShow(int postion, Object userPhoto,
			boolean isShowDefault) {
		// 判断点标不能小于0同时,不能大于下标
		if (postion <= (datas.size() - 1) && postion >= 0) {
			// The row list is rebuilt rather than set by index, so a row with fewer than four
			// slots gets no photo and never grows.
			List<Object> data = datas.get(postion);
			List<Object> NewData = new ArrayList<Object>();
			// 头像的类型在第4个位置调用.
			for (int i = 0; i < data.size(); i++) {
				if (i == 3) {
					NewData.add(userPhoto);
				} else if (i == 2) {
					NewData.add(isShowDefault);
				} else {
					NewData.add(data.get(i));
				}
			}

			// The same list object stays in the map, so any caller still holding it sees the new
			// values.
			data.clear();
			data.addAll(NewData);
			notifyDataSetChanged();
		}
	}
	/**
	 * 设置红色字体的显示
	 * 
	 * @param postion
	 * @param redText
	 */
	public void setItemViewContentTextShow(int postion, String redText){
		// 判断点标不能小于0同时,不能大于下标
		if (postion <= (datas.size() - 1) && postion >= 0 && redText != null) {
			// As with the photo, a row shorter than two slots is left without red text.
			List<Object> data = datas.get(postion);
			List<Object> NewData = new ArrayList<Object>();
			// 红色文本在第2个位置.
			for (int i = 0; i < data.size(); i++) {
				if (i == 1) {
					NewData.add(redText);
				}else{
					NewData.add(data.get(i));
				}
			}
			
			data.clear();
			data.addAll(NewData);
			notifyDataSetChanged();
		}
	}
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 重用代码
		AccountHord hord = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_accont_list_item, null);
			hord = new AccountHord();
			hord.textView = (TextView) convertView
					.findViewById(R.id.activity_account_list_item_text);
			hord.circleView = (CircleImageView) convertView
					.findViewById(R.id.activity_account_user_photo);
			hord.iamgeView = convertView
					.findViewById(R.id.activity_account_user_photo_default);
			hord.contentView = (TextView) convertView
					.findViewById(R.id.activity_account_list_item_text_countext);
			convertView.setTag(hord);
		} else {
			hord = (AccountHord) convertView.getTag();
		}
		// Every view's visibility is set on each bind, so a recycled row never keeps the state of
		// the row it last showed.
		List<Object> data = datas.get(position);
		// 设置文本显示
		String text = (String) data.get(0);
		if (text != null && !"".equals(text)) {
			hord.textView.setVisibility(View.VISIBLE);
			hord.textView.setText(text);
		} else {
			hord.textView.setVisibility(View.GONE);
		}
		//设置红色字体
		String contentText = (String) data.get(1);
		if (contentText != null && !"".equals(contentText)) {
			hord.contentView.setVisibility(View.VISIBLE);
			hord.contentView.setText(contentText);
		} else {
			hord.contentView.setVisibility(View.GONE);
		}
		//设置默认箭头头像是否显示..
		boolean isVisvility = (Boolean) data.get(2);
		if (isVisvility) {
			hord.iamgeView.setVisibility(View.VISIBLE);
		} else {
			hord.iamgeView.setVisibility(View.GONE);
		}
		// 设置头像的显示.
		// 判断头像的加载是使用用户头像和预设头像.
		Object ob = data.get(3);
		// Anything other than an Integer or a Bitmap, null included, clears and hides the photo
		// view.
		if(ob == null || !(ob instanceof Integer || ob instanceof Bitmap)){
			hord.circleView.setImageBitmap(null);
			hord.circleView.setVisibility(View.GONE);
		}else{
			if(ob instanceof Integer){
				hord.circleView.setVisibility(View.VISIBLE);
				hord.circleView.setImageResource((int)ob);
			}else if(ob instanceof Bitmap){
				hord.circleView.setVisibility(View.VISIBLE);
				hord.circleView.setImageBitmap((Bitmap)ob);
			}
		}
		return convertView;
	}

	private class AccountHord {
		// 左边的文本.
		public TextView textView;
		// 用户默认头像
		private View iamgeView;
		// 用户真实头像
		private CircleImageView circleView;
		// 右边红色的文本
		public TextView contentView;
	}

}

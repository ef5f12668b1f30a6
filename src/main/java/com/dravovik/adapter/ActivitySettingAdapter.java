/*
 * Backs a settings list of plain text rows, with one extra cached text that only the second row
 * displays. The data can be replaced or appended from a list or an array. Setting the cached text
 * refreshes the list at once, so that row picks up the new value.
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

public class ActivitySettingAdapter extends BaseAdapter {
	private List<String> datas = new ArrayList<String>();
	// 上下文对象
	private Context context;
	//缓存文本现示
	private String textLruchche ;
	public ActivitySettingAdapter(Context context) {
		this.context = context;
	}
	/**
	 * 加载适配器数据对象
	 * 
	 * @param datas
	 */
	public void setAdapterDatas(List<String> datas) {
		// A null or empty list keeps the old rows. The caller's list is cleared after copying.
		if (datas != null && datas.size() > 0) {
			this.datas.clear();
			this.datas.addAll(datas);
			datas.clear();
			notifyDataSetChanged();
		}

	}
	/**
	 * 获取缓存内容
	 * @return
	 */
	public String getTextLruchche() {
		return textLruchche;
	}
	/**
	 * 设置缓存内容
	 * @param textLruchche
	 */
	public void setTextLruchche(String textLruchche) {
		this.textLruchche = textLruchche;
		//刷新内容
		notifyDataSetChanged();
	}
	/**
	 * 加载适配器数据对象
	 * 
	 * @param datas
	 */
	public void setAdapterDatas(String[] datas) {
		// Unlike the list overload, this one leaves the caller's array untouched.
		if (datas != null && datas.length > 0) {
			this.datas.clear();
			for (String str : datas) {
				this.datas.add(str);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * 添加适配器数据对象
	 * 
	 * @param datas
	 */
	public void addAdapterDatas(List<String> datas) {
		// Appends after the existing rows, then empties the caller's list just as setAdapterDatas
		// does.
		if (datas != null && datas.size() > 0) {
			this.datas.addAll(datas);
			datas.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加适配器数据对象
	 * 
	 * @param datas
	 */
	public void addAdapterDatas(String[] datas) {
		if (datas != null && datas.length > 0) {
			for (String str : datas) {
				this.datas.add(str);
			}
			notifyDataSetChanged();
		}
	}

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
		SettingHord hord = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_setting_listview_item, null);
			hord = new SettingHord();
			hord.textView = (TextView) convertView
					.findViewById(R.id.activity_setting_listview_item_text);
			hord.textLrucache = (TextView) convertView.findViewById(R.id.activity_setting_listview_lrucache_text);
			convertView.setTag(hord);
		} else {
			hord = (SettingHord) convertView.getTag();
		}
		String text = datas.get(position);
		hord.textView.setText(text);
		//设置第二size的数显示.
		if(position == 1 && textLruchche != null && !"".equals(textLruchche)){
			hord.textLrucache.setVisibility(View.VISIBLE);
			hord.textLrucache.setText(textLruchche);
		}else{
			hord.textLrucache.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class SettingHord {
		public TextView textView;
		private TextView textLrucache;
	}

}

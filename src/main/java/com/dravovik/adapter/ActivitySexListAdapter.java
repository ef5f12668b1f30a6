/*
 * Backs a single-choice list of text options, showing a mark image beside the chosen row. The
 * options come from setClissifyData or addClissifyData. The chosen index is held in fouseItem,
 * which starts at 0, so the first row is marked until setFouseItem is called. getView compares
 * each position with that index.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择自定义的性别列表
 */
public class ActivitySexListAdapter extends BaseAdapter {
	//上下文对象
	private Context mContext;
	// list的数据
	private List<String> listData;
	//已选择的位置
	private int fouseItem ;

	public ActivitySexListAdapter(Context mContext) {
		this.mContext = mContext;
		listData = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return listData.size();
	}
	/**
	 * 设置list数据
	 * 
	 * @param listData
	 */
	public void setClissifyData(List<String> listData) {
		// The list must not be null. An empty list keeps the current options.
		if (listData.size() > 0) {
			this.listData.clear();
			this.listData.addAll(listData);
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置list数据
	 * 
	 * @param listData
	 */
	public void setClissifyData(String[] listData) {
		if (listData.length > 0) {
			this.listData.clear();
			for (String str : listData) {
				this.listData.add(str);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 追加list数据
	 * 
	 * @param listData
	 */
	public void addClissifyData(List<String> listData) {
		// Appends without clearing, and the chosen index is not moved, so it keeps pointing at the
		// same position.
		if (listData.size() > 0) {
			this.listData.addAll(listData);
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SexListHord hord ;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_sex_list_view_item, null);
			hord = new SexListHord();
			convertView.setTag(hord);
			hord.sexImageView = (ImageView) convertView.findViewById(R.id.activity_sex_switch_fouse_img);
			hord.sexText = (TextView) convertView.findViewById(R.id.activity_sex_name);
		}else{
			hord = (SexListHord) convertView.getTag();
		}
		//判断显示效果
		if(position == fouseItem){
			hord.sexImageView.setVisibility(View.VISIBLE);
		}else{
			hord.sexImageView.setVisibility(View.GONE);
		}
		String text = listData.get(position);
		hord.sexText.setText(text);
		return convertView;
	}
	/**
	 * 获取已选择的项
	 * @return
	 */
	public int getFouseItem() {
		return fouseItem;
	}
	/**
	 * 设置已选择的项
	 * @param fouseItem
	 */
	public void setFouseItem(int fouseItem) {
		// Refreshes only when the index changes, which avoids a redraw when the same row is tapped
		// again.
		if(this.fouseItem != fouseItem){
			this.fouseItem = fouseItem;
			notifyDataSetChanged();
		}
	}

	public class SexListHord {
		public TextView sexText;
		public ImageView sexImageView; 
	}

}

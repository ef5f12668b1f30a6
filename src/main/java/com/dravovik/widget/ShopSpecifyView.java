/*
 * Supplies the title view and the option views for SpecifyBaseView, and sets its padding and
 * margin fields from dimension resources. Each option string is inflated into its own item. The
 * first option gets a light_blue background with white text, and the rest get black text on a
 * shaped background.
 */
package com.dravovik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravovik.ISGO.R;

import java.util.List;

public class ShopSpecifyView extends SpecifyBaseView {

	public ShopSpecifyView(Context context) {
		super(context);
		// These run after super(context), so any use of the fields inside the base constructor
		// sees their default values.
		this.titleBottomPadding = (int) getResources().getDimension(R.dimen.dp_9);
		this.childLeftPadding = (int) getResources().getDimension(R.dimen.dp_12);
		this.childTopPadding = (int) getResources().getDimension(R.dimen.dp_9);
		this.bottomMargin = (int) getResources().getDimension(R.dimen.dp_18);
	}
	@SuppressLint("NewApi")
	@Override
	public View getChildView(List<Object> specifyDatas, int postion) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.shop_details_textview, this, false);
		TextView textView = (TextView) view.findViewById(R.id.activity_details_standard_content);
		textView.setText((String)specifyDatas.get(postion));
		if (postion == 0) {
			view.setBackgroundColor(getResources().getColor(R.color.light_blue));
			textView.setTextColor(getResources().getColor(R.color.white));
		}else {
			textView.setTextColor(getResources().getColor(R.color.black));
			// View.setBackground needs API 16, which is what the NewApi suppression covers.
			view.setBackground(getResources().getDrawable(R.drawable.activity_details_number_shape));
		}
		return view;
	}
	@Override
	public TextView getTitleView(String title) {
		// Inflated without a parent, so the layout params of the XML root are not applied here.
		TextView titleView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.shop_details_title_textview, null);
		titleView.setText(title);
		return titleView;
	}

}

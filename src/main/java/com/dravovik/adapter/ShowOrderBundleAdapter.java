/*
 * Shows the products of one bundle as rows with name, spec attributes, unit price, image and a
 * count. The count is each item's productNum multiplied by the bundle-wide productCount. setData
 * copies the items into the adapter's own list and refreshes. setProductCount does not refresh, so
 * the caller sets it before attaching the adapter, as ShowOrderListGoodsAdapter does with setData,
 * setProductCount, then setAdapter.
 */
package com.dravovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.bean.Order.BundleItem;
import com.dravovik.bean.Order.Product;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ShowOrderBundleAdapter extends BaseAdapter {
	private Context context;
	private LinearLayout.LayoutParams params;
	private RelativeLayout.LayoutParams relativeParams;
	private LayoutInflater inflater;
	private ShopCarUtils shopCarUtils;
	private List<BundleItem> list;
	/**
	 * Scratch value that each getView call overwrites with the current row's productNum before it
	 * is used.
	 */
	private int productNum = 1;
	/**
	 * Multiplier applied to every row's count; it stays 1 until setProductCount is called.
	 */
	private int productCount = 1;
	public ShowOrderBundleAdapter(Context context){
		this.context = context;
		list = new ArrayList<BundleItem>();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Initial value only; getView builds a fresh LayoutParams for each attribute view, so no
		// two views share one.
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		shopCarUtils = new ShopCarUtils(context);
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}
	public void setData(List<BundleItem> list){
		// The adapter keeps its own copy, so later changes to the caller's list do not show up; a
		// null argument throws in addAll.
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setProductCount(int count){
		// This only stores the value; rows already drawn keep their old count until the list is
		// rebound.
		productCount = count;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_show_product, null);

			holder.tv_name = (CustomTextView) convertView.findViewById(R.id.tv_single_item_name);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_single_icon);
			holder.tv_num = (CustomTextView) convertView.findViewById(R.id.tv_goods_num);
			holder.tv_real_price = (CustomTextView) convertView.findViewById(R.id.tv_item_real_price);
			holder.ll_attr = (LinearLayout) convertView.findViewById(R.id.ll_single_order_item_attr);
			holder.view_product_list_divide = convertView.findViewById(R.id.view_product_list_divide);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Product product = list.get(position).product;
		// 商品数量
		productNum = list.get(position).productNum;
		
		// Recycled rows still hold the attribute views of their earlier item, so they are cleared
		// before new ones are added.
		holder.ll_attr.removeAllViews();
		// 商品属性1
		if (!TextUtils.isEmpty(product.specName1) && !TextUtils.isEmpty(product.specValue1)) {
			CustomTextView textView = new CustomTextView(context);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(params);
			textView.setText(product.specName1 + ":" + product.specValue1);
			holder.ll_attr.addView(textView);
		}
		// 商品属性2
		if (!TextUtils.isEmpty(product.specName2) && !TextUtils.isEmpty(product.specValue2)) {
			CustomTextView textView = new CustomTextView(context);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The second attribute gets a 7dp left margin to separate it from the first; it keeps
			// that margin even when the first attribute is missing.
			params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
			textView.setText(product.specName2 + ":" + product.specValue2);
			textView.setLayoutParams(params);
			holder.ll_attr.addView(textView);
		}
              
			  // The divider is hidden on every row of a bundle, not just the last.
			  holder.view_product_list_divide.setVisibility(View.GONE);
		
		// For example, productNum 2 in a bundle ordered 3 times shows "x6".
		holder.tv_num.setText("x"+productNum*productCount);
		holder.tv_name.setText(product.productName);
		// unitPrice here is a double and goes through doubleKeep before the currency sign is
		// added.
		holder.tv_real_price.setText("￥"+ NumberUtil.doubleKeep(product.unitPrice));
		
		// 设置最左边的图片
		Glide.with(context)
		.load("http://www.shop.example/"+product.picture)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.into(holder.iv_icon);
		
		
		
		return convertView;
	}
	
	class ViewHolder{
		private CustomTextView tv_num;
		private CustomTextView tv_real_price;
		private CustomTextView tv_name;
		private LinearLayout ll_attr;
		private ImageView iv_icon;
		private View view_product_list_divide;
	}
}

/*
 * Shows the child products of a bundle in a list, each row with a name, a thumbnail loaded by
 * Glide, up to two spec labels built at bind time, and a failure overlay. setData replaces the
 * rows and refreshes. setIsFailure sets one flag that applies to every row and does not itself
 * refresh the list, so it takes effect on the next bind. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.bean.Products.BundleChild;
import com.dravovik.bean.Products.Product;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ShopCarShowBundleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private LayoutParams params;
	private ShopCarUtils shopCarUtils;
	private List<BundleChild> list = new ArrayList<BundleChild>();
	private boolean isFailure;

	public ShopCarShowBundleAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		shopCarUtils = new ShopCarUtils(context);
	}

	public void setIsFailure(boolean booleanExtra) {
		this.isFailure = booleanExtra;

	}

	/**
	 * Copies the elements rather than keeping the caller's list. data must be non-null, since
	 * addAll of null throws NullPointerException.
	 */
	public void setData(List<BundleChild> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bundle_child, null);
			holder.tv_name = (CustomTextView) convertView
					.findViewById(R.id.tv_place_order_item_name);
			holder.iv_place_order_item_icon = (ImageView) convertView
					.findViewById(R.id.iv_place_order_item_icon);
			
			holder.ll_attr = (LinearLayout) convertView
					.findViewById(R.id.ll_place_order_item_attr);
			holder.view_shopcar_divider = convertView
					.findViewById(R.id.view_shopcar_divider);
			holder.tv_failure_flag = (CustomTextView) convertView
					.findViewById(R.id.tv_failure_flag);
			holder.iv_shopacar_alpha = (ImageView) convertView
					.findViewById(R.id.iv_shopacar_alpha);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = list.get(position).product;
		// A recycled row still holds the spec labels of its previous product, so they are removed
		// before new ones are added; without this, labels would pile up as the list scrolls.
		holder.ll_attr.removeAllViews();

		// A spec label is added only when both its name and value are non-empty, and it is shown
		// as name:value, e.g. Color:Red.
		if (!TextUtils.isEmpty(product.specName1)
				&& !TextUtils.isEmpty(product.specValue1)) {
			CustomTextView mAttr1 = new CustomTextView(context);
			mAttr1.setTextColor(Color.parseColor("#999999"));
			mAttr1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			params.setMargins(0, 0, 0, 0);

			mAttr1.setLayoutParams(params);
			mAttr1.setText(product.specName1 + ":" + product.specValue1);
			holder.ll_attr.addView(mAttr1);
		}
		if (!TextUtils.isEmpty(product.specName2)
				&& !TextUtils.isEmpty(product.specValue2)) {
			CustomTextView mAttr1 = new CustomTextView(context);
			mAttr1.setTextColor(Color.parseColor("#999999"));
			mAttr1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// The second label gets a 7dp left margin, converted to pixels, to separate it from
			// the first; the first label has no margin.
			params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
			mAttr1.setText(product.specName2 + ":" + product.specValue2);

			mAttr1.setLayoutParams(params);
			holder.ll_attr.addView(mAttr1);
		}

		holder.tv_name.setText(product.productName);
		// DiskCacheStrategy.ALL keeps the loaded picture in Glide's disk cache, so later binds of
		// the same picture can reuse it.
		Glide.with(context).load("http://www.shop.example/" + product.picture)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.iv_place_order_item_icon);
		// 失效时显示遮罩和失效标记
		if (isFailure) {
			// Visibility is set in both branches because a recycled row may still show the other
			// state.
			holder.iv_shopacar_alpha.setVisibility(View.VISIBLE);
			holder.tv_failure_flag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_shopacar_alpha.setVisibility(View.GONE);
			holder.tv_failure_flag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		CustomTextView tv_name;
		LinearLayout ll_attr;
		CustomTextView tv_failure_flag;
		ImageView iv_place_order_item_icon; // 物品缩略图
		View view_shopcar_divider; // 通用分割线
		ImageView iv_shopacar_alpha; // 仅在失效时显示的遮罩
	}

}

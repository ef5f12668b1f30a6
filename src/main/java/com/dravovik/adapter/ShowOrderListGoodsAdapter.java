/*
 * Shows an order's goods in two row types: plain product rows, and bundle rows that nest a
 * ShowOrderBundleAdapter list. getItemViewType picks the type: a row with no bundledProduct, or
 * one with isUnionProduct equal to 1, is a product row, and any other row is a bundle row.
 * getTotalNum sums quantities over product rows only. setData keeps the caller's list, and
 * getCount reads it directly, so data must be set before the adapter is attached. Tapping a
 * product row opens its detail through ShopCarUtils.
 */
package com.dravovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.bean.Order.ProductItem;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 显示订单页商品列表
 */
public class ShowOrderListGoodsAdapter extends BaseAdapter{
	
	public Context context;
	private whenListVisibile listener;
	/**
	 * Reset to zero and recomputed on every getTotalNum call, so it never carries over between
	 * calls.
	 */
	private int total;
	public LayoutInflater inflater;
	private ShopCarUtils shopCarUtils;
	public List<ProductItem> list;
	private String price;
	private String num;
	/**
	 * Scratch copy of the current product row's quantity, overwritten on each bind.
	 */
	private int quantity = 1;

	public JSONObject attrObject;

	public LinearLayout.LayoutParams params;
	
	/**
	 * The type values must stay 0 and 1, because ListView expects view types in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	private final int PRODUCT_TYPE = 0;
	private final int BUNDLE_TYPE = 1;

	public ShowOrderListGoodsAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shopCarUtils = new ShopCarUtils(context);
	}
	
	public void setData(List<ProductItem> list){
		this.list = list;
	}
	
	public void setListVisibileListener(whenListVisibile listener){
		this.listener = listener;
	}
	
	public interface whenListVisibile{
		void getTotalNum(int total);
	}
	/**
	 * Bundle rows are skipped. For example, a product of quantity 2, a bundle of quantity 1 and a
	 * union product of quantity 3 give 5.
	 */
	public int getTotalNum(){
		total = 0;
		for (int i = 0; list != null && i < list.size(); i++) {
			if (getItemViewType(i) == PRODUCT_TYPE) {
				total += list.get(i).quantity;
			}
		}
		return total;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A row whose bundledProduct is set and whose isUnionProduct is 1 is drawn as a single
		// product with the suit flag; a row with bundledProduct set and any other isUnionProduct
		// value is drawn as a bundle.
		return list.get(position).bundledProduct == null ? PRODUCT_TYPE
				: list.get(position).bundledProduct != null &&
				  list.get(position).isUnionProduct == 1 ? PRODUCT_TYPE
				  : BUNDLE_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of type constants above, or ListView may recycle a view of the
		// wrong kind.
		return 2;
	}
	
	@Override
	public int getCount() {
		// Reads list directly, so the adapter must not be attached before setData gives it a list.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder productHolder = null;
		ViewHolder2 bundleHolder = null;
		int type = getItemViewType(position);
		
		if (convertView == null) {
			switch (type) {
			case PRODUCT_TYPE:
				productHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_show_single_order, null);

				productHolder.tv_name = (CustomTextView) convertView.findViewById(R.id.tv_single_item_name);
				productHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_single_icon);
				productHolder.tv_num = (CustomTextView) convertView.findViewById(R.id.tv_goods_num);
				productHolder.tv_real_price = (CustomTextView) convertView.findViewById(R.id.tv_item_real_price);
				productHolder.ll_attr = (LinearLayout) convertView.findViewById(R.id.ll_single_order_item_attr);
				productHolder.view_product_list_divide = convertView.findViewById(R.id.view_product_list_divide);
				productHolder.tv_single_suit_flag = (TextView) convertView.findViewById(R.id.tv_single_suit_flag);
				
				// Each holder kind is stored under its own key; View.setTag with a key requires a
				// resource id, which is why color ids are used as keys.
				convertView.setTag(R.color.grey1, productHolder);
				break;
			case BUNDLE_TYPE:
				bundleHolder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.show_order_bundle_layout, null);
				
				bundleHolder.lv_show_order_bundle = (MyListView) 
				convertView.findViewById(R.id.lv_show_order_bundle);
				bundleHolder.tv_bundle_item_real_price = (CustomTextView) 
				convertView.findViewById(R.id.tv_bundle_item_real_price);
				bundleHolder.tv_bundle_name = (CustomTextView) 
				convertView.findViewById(R.id.tv_bundle_name);
				bundleHolder.adapter = new ShowOrderBundleAdapter(context);

				convertView.setTag(R.color.grey2, bundleHolder);
				break;
			}

		}else {
			switch (type) {
			case PRODUCT_TYPE:
				// ListView only hands back a convertView of the same view type, so the tag under
				// this key is the holder of that type.
				productHolder = (ViewHolder) convertView.getTag(R.color.grey1);
				break;
			case BUNDLE_TYPE:
				bundleHolder = (ViewHolder2) convertView.getTag(R.color.grey2);
				break;
			}
			
		}
		
		switch (type) {
		case PRODUCT_TYPE:
			final ProductItem product = list.get(position);
			quantity = product.quantity;
			// Clears attribute views left over from the recycled row before adding this product's
			// attributes.
			productHolder.ll_attr.removeAllViews();
			// 商品属性1
			if (!TextUtils.isEmpty(product.specName1) && !TextUtils.isEmpty(product.specValue1)) {
				CustomTextView textView = new CustomTextView(context);
				textView.setTextColor(Color.parseColor("#999999"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				textView.setLayoutParams(params);
				textView.setText(product.specName1 + ":" + product.specValue1);
				productHolder.ll_attr.addView(textView);
			}
			// 商品属性2
			if (!TextUtils.isEmpty(product.specName2) && !TextUtils.isEmpty(product.specValue2)) {
				CustomTextView textView = new CustomTextView(context);
				textView.setTextColor(Color.parseColor("#999999"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
				textView.setText(product.specName2 + ":" + product.specValue2);
				textView.setLayoutParams(params);
				productHolder.ll_attr.addView(textView);
			}
			//最后一条数据
			if (position == list.size() - 1) {
				productHolder.view_product_list_divide.setVisibility(View.GONE);
			} else {
				productHolder.view_product_list_divide.setVisibility(View.VISIBLE);
			}
			
			// Union products, which getItemViewType draws as single products, are marked with the
			// suit flag.
			if(product.isUnionProduct ==1){
				productHolder.tv_single_suit_flag.setVisibility(View.VISIBLE);
			}else{
				productHolder.tv_single_suit_flag.setVisibility(View.GONE);
			}
			
			productHolder.tv_num.setText("x"+quantity);
			productHolder.tv_name.setText(product.productname);
			// unitprice is a string here, so StrKeep is used rather than the doubleKeep used by
			// the bundle adapter.
			productHolder.tv_real_price.setText("￥"+ NumberUtil.StrKeep(product.unitprice));
			
			// 设置最左边的图片
			Glide.with(context)
			.load("http://www.shop.example/"+product.picture)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(productHolder.iv_icon);
			
			// 条目点击
			convertView.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					// The product is captured per bind, and the listener on convertView is
					// replaced each time, so a recycled row opens the detail for its current
					// product.
					shopCarUtils.goToPorductDetail(product.productNo);
				}
			});
			break;
		case BUNDLE_TYPE:
			// A bundle row shows the bundle's own name and price; its parts are listed by the
			// nested adapter.
			bundleHolder.tv_bundle_name.setText(list.get(position).productname);
			bundleHolder.tv_bundle_item_real_price.setText("￥"+ NumberUtil.StrKeep(list.get(position).unitprice));
			// The order matters: data and product count are set before setAdapter, which redraws
			// the nested rows. For example, a bundle of quantity 2 whose part has productNum 1
			// shows "x2".
			bundleHolder.adapter.setData(list.get(position).bundledProductSub);
			bundleHolder.adapter.setProductCount(list.get(position).quantity);
			bundleHolder.lv_show_order_bundle.setAdapter(bundleHolder.adapter);
			break;
		}
		return convertView;
	}
	
	/**
	 * Views of a product row, stored under the grey1 tag key.
	 */
	class ViewHolder{
		private CustomTextView tv_num;
		private CustomTextView tv_real_price;
		private CustomTextView tv_name;
		private LinearLayout ll_attr;
		private ImageView iv_icon;
		private View view_product_list_divide;
		private TextView tv_single_suit_flag;
	}
	
	/**
	 * Views and nested adapter of a bundle row, stored under the grey2 tag key; the adapter is
	 * created once per inflated view.
	 */
	class ViewHolder2{
		private CustomTextView tv_bundle_name;
		private CustomTextView tv_bundle_item_real_price;
		private MyListView lv_show_order_bundle;
		private ShowOrderBundleAdapter adapter;
	}

}

/*
 * Fills the product rows at the top of an order's detail screen from a list of
 * OrderDetail.ProductInfo, so setData must run before the list first asks for rows. Each row is
 * inflated once and its child views are cached in a ViewHolder tag. Recycled rows are then rebound
 * by position with quantity, price, name, a Glide-loaded picture and up to two spec labels. One
 * isUnionProduct flag shows or hides the suit flag on every row alike. Tapping a row passes its
 * product number to ShopCarUtils.goToPorductDetail.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravovik.ISGO.R;
import com.dravovik.bean.OrderDetail;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.ShopCarUtils;

import java.util.List;

/**
 * 订单详情页面，顶部显示的订单有关信息和订单内物品
 */
public class ShowProductsInOrderDetailsAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<OrderDetail.ProductInfo> list;
	/**
	 * Applies to all rows and is read only in getView, so setIsUnionProduct takes effect the next
	 * time rows are bound.
	 */
	private boolean isUnionProduct;
	private ShopCarUtils shopCarUtils;
	/**
	 * Scratch params replaced for each spec label in setProductAttr; nothing in it carries over
	 * between rows.
	 */
	private LinearLayout.LayoutParams params;

	public ShowProductsInOrderDetailsAdapter(Context context) {
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shopCarUtils = new ShopCarUtils(context);
	}

	public void setData(List<OrderDetail.ProductInfo> list) {
		this.list=list;
	}
	public void setIsUnionProduct(boolean isUnionProduct){
		this.isUnionProduct=isUnionProduct;

	}

	@Override
	public int getCount() {
		return list.size()>0 ? list.size() : -1;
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
		if (convertView==null) {
			holder=new ViewHolder();
			// A null convertView means a fresh row: inflate it and look up its children once here.
			convertView=inflater.inflate(R.layout.item_show_single_order, null);

			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_single_item_name);
			holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_item_single_icon);
			holder.tv_num=(TextView) convertView.findViewById(R.id.tv_goods_num);
			holder.tv_real_price=(TextView) convertView.findViewById(R.id.tv_item_real_price);
			holder.tv_order_state=(TextView) convertView.findViewById(R.id.tv_single_order_state);
			holder.tv_order_number=(TextView) convertView.findViewById(R.id.tv_order_number);
			holder.tv_single_suit_flag=(TextView) convertView.findViewById(R.id.tv_single_suit_flag);
			holder.ll_attr=(LinearLayout) convertView.findViewById(R.id.ll_single_order_item_attr);

			// Keeping the holder as the tag lets recycled rows skip findViewById in the else
			// branch.
			convertView.setTag(holder);

		}else{
			holder =(ViewHolder) convertView.getTag();

		}
		// Final so the click listener below captures this row's item rather than whatever position
		// the view shows later.
		final OrderDetail.ProductInfo item=list.get(position);

		setProductAttr(holder.ll_attr, item);//设置参数
		// A quantity of 3 shows as "×3".
		holder.tv_num.setText("×"+item.quantity);
		holder.tv_real_price.setText("￥"+NumberUtil.doubleKeep(item.finalPrice));
		holder.tv_name.setText(item.productname);
		// The picture path is appended to a fixed host; if loading fails, the bundled placeholder
		// drawable is shown instead.
		Glide.with(context)
				.load("http://www.shop.example/"+item.picture)
				.error(R.drawable.isgo_shop_item02)
				.into(holder.iv_icon);
		// Both branches set visibility because a recycled row keeps whatever the previous binding
		// left.
		if (isUnionProduct) {
			holder.tv_single_suit_flag.setVisibility(View.VISIBLE);
		}else {
			holder.tv_single_suit_flag.setVisibility(View.GONE);
		}
		// A new listener replaces the old one on each bind, so a reused row opens the product it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				shopCarUtils.goToPorductDetail(item.productNo);
			}
		});
		return convertView;
	}
	/**
	 * 设置商品属性
	 */
	private void setProductAttr(LinearLayout ll_attr,OrderDetail.ProductInfo item){
		// The container is reused across rows, so old labels are cleared before new ones are
		// added.
		ll_attr.removeAllViews();
		//参数一
		if(!TextUtils.isEmpty(item.specName1) && !TextUtils.isEmpty(item.specValue1)){
			// A label is added only when both the name and the value are non-empty; for example,
			// name Color and value Red show "Color:Red".
			TextView textView = new TextView(context);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(params);
			textView.setText(item.specName1+":"+item.specValue1);
			ll_attr.addView(textView);
		}
		//参数二
		if(!TextUtils.isEmpty(item.specName2) && !TextUtils.isEmpty(item.specValue2)){
			TextView textView = new TextView(context);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The second label gets a 7dp left margin, converted to pixels, so it sits apart from
			// the first label on the same line.
			params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
			textView.setText(item.specName2+":"+item.specValue2);
			textView.setLayoutParams(params);
			ll_attr.addView(textView);
		}
	}
	/**
	 * Holds the views found once per inflated row.
	 */
	class ViewHolder{
		RelativeLayout rl_single_bottom, singleView;
		TextView tv_order_state, tv_order_number,tv_name, tv_real_price,tv_ordre_price, tv_ordre_next,tv_num,tv_single_suit_flag;
		ImageView iv_icon;
		LinearLayout ll_attr;
	}
}

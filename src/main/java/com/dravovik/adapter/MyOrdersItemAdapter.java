/*
 * Binds a list of orders to list rows, using one layout for orders with exactly one product and
 * another for all other orders. setData or addData supplies the orders. setDataType chooses the
 * state label shown on the first row, and setPayOrderId supplies a value that is stored when a row
 * is tapped. getView first calls getItemViewType, which caches the current order and its products
 * in fields. It then fills a recycled or new row through a view holder and the helpers
 * setProductAttr, setImages, setOrderState and setUnionState. Tapping a row writes two static
 * values into Constants and opens OrderDetailsActivity with the order id.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.util.LruCache;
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
import com.dravovik.bean.MyOrder;
import com.dravovik.shopcar.Constants;
import com.dravovik.shopcar.OrderDetailsActivity;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.widget.CustomTextView;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单adapter
 * 
 */
public class MyOrdersItemAdapter extends BaseAdapter {
	/**
	 * Compared against each order's orderType with equals. An order whose orderType is null or any
	 * other value has its union label hidden.
	 */
	private static final Object UNION_ORDER = "30";
	private Context context;
	private List<MyOrder.OrderItem> list;
	private List<MyOrder.ProductItem> productList;
	/**
	 * Set by getItemViewType and read by getView, so together with productList it describes the
	 * row most recently asked for.
	 */
	private MyOrder.OrderItem orderItem;

	/**
	 * These are the two view type ids returned by getItemViewType. They must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public final int single_type = 0;
	public final int more_type = 1;
	private final int First = 1;
	private final int Two = 2;
	private LayoutInflater inflater;
	public JSONObject attrObject;
	public LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams params2;
	private RelativeLayout singleView;

	private RelativeLayout moreView;

	private LruCache<String, RelativeLayout> mLruCache;

	/**
	 * These arrays are shared by every bind. They are refilled with the current row's four
	 * thumbnail views before each call to setImages.
	 */
	private ImageView[] imageViews = new ImageView[4];

	private ImageView[] imageView_bgs = new ImageView[4];

	private CustomTextView tv_name;

	private int single = 0;
	private int more = 0;
	private LinearLayout parentView;
	private boolean isMore;
	private boolean isCreat;
	private String price;
	private String num;
	private String payOrderId;
	private String dataType;

	public MyOrdersItemAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public void setPayOrderId(String id){
		payOrderId = id;
	}
	
	/**
	 * The adapter keeps this reference without copying it. setData must be called before the list
	 * is shown, because getCount reads the list directly.
	 */
	public void setData(List<MyOrder.OrderItem> list) {
		this.list = list;
	}
	
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Appends to the list that was passed to setData, so the caller's own list grows as well.
	 */
	public void addData(List<MyOrder.OrderItem> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyOrder.OrderItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Caching here is what lets getView read orderItem and productList after it calls this
		// method for the same position.
		orderItem = list.get(position);
		productList = orderItem.orderDetailMid;
		// One product gives single_type and several give more_type. An empty orderDetailMid also
		// gives more_type, which shows no thumbnails.
		return productList.size() == 1 ? single_type : more_type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two types, so the ListView only recycles a row into a position of the same
		// type and the tag casts in getView stay valid.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// This call must come before any use of orderItem or productList below, because it loads
		// them for this position.
		int type = getItemViewType(position);
		if (convertView == null){
			switch (type) {
			case single_type:
				holder1 = new ViewHolder1();
				// A recycled row is reused only for the same type, so a new row is inflated only
				// when none is available.
				convertView = inflater.inflate(R.layout.item_order_single_goods_layout, null);
				holder1.tv_name = (CustomTextView) convertView.findViewById(R.id.tv_single_item_name);;
				holder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_single_icon);
				holder1.tv_num = (CustomTextView) convertView.findViewById(R.id.tv_goods_num);
				holder1.tv_real_price = (CustomTextView) convertView.findViewById(R.id.tv_item_real_price);
				holder1.tv_order_state = (CustomTextView) convertView.findViewById(R.id.tv_single_order_state);
				holder1.tv_order_number =  (CustomTextView) convertView.findViewById(R.id.tv_order_number);
				holder1.ll_attr =  (LinearLayout) convertView.findViewById(R.id.ll_single_order_item_attr);
				holder1.is_union_text=(TextView)convertView.findViewById(R.id.is_union_text);
				convertView.setTag(holder1);
				break;
			case more_type:
				
				holder2 = new ViewHolder2();	
				convertView=inflater.inflate(R.layout.item_order_more_goods_layout, null);

				holder2.tv_order_more_state = (CustomTextView) convertView.findViewById(R.id.tv_order_more_state);		
				holder2.tv_order_more_number = (CustomTextView) convertView.findViewById(R.id.tv_order_more_number);
				holder2.iv_order_goods_thumbnail1 = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail1);	
				holder2.iv_order_goods_thumbnail2 = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail2);
				holder2.iv_order_goods_thumbnail3 = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail3);	
				holder2.iv_order_goods_thumbnail4 = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail4);
				
				holder2.iv_order_goods_thumbnail1_bg = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail1_bg);
				holder2.iv_order_goods_thumbnail2_bg = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail2_bg);
				holder2.iv_order_goods_thumbnail3_bg = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail3_bg);
				holder2.iv_order_goods_thumbnail4_bg = (ImageView) convertView.findViewById(R.id.iv_order_goods_thumbnail4_bg);
				holder2.tv_order_goods_total_num = (CustomTextView) convertView.findViewById(R.id.tv_order_goods_total_num);			
				holder2.tv_is_union = (TextView) convertView.findViewById(R.id.tv_is_union);
				convertView.setTag(holder2);
				break;
			}
		}
		else {
			// The tag holds the holder that was created when this row was first inflated for the
			// same type.
			switch (type) {
			case single_type:
				holder1 = (ViewHolder1)convertView.getTag();
				break;
			case more_type:
				holder2 = (ViewHolder2)convertView.getTag();
				break;
			}
			
		}

		switch (type) {
		case single_type:
			// The single type guarantees that productList has exactly one element here.
			final MyOrder.ProductItem item = productList.get(0);
			// Captured as a final local so the click listener keeps this row's id. Reading the
			// orderItem field at click time could give a different row's order.
			final String orderId1 = orderItem.orderId;	
			
			setProductAttr(holder1.ll_attr, item);		
			holder1.tv_num.setText("×"+item.quantity);
			holder1.tv_real_price.setText("￥"+NumberUtil.doubleKeep(item.finalPrice));
			holder1.tv_name.setText(item.productname);
			Glide.with(context).load("http://www.shop-images.example/" +item.picture).asBitmap().centerCrop().error(R.drawable.isgo_shop_item02)
					.into(holder1.iv_icon);
			holder1.tv_order_number.setText(orderItem.orderId);
			// Only the row at position 0 shows the state label. setOrderState still sets its text
			// on every bind.
			if(position == 0){
				holder1.tv_order_state.setVisibility(View.VISIBLE);
			}else{
				holder1.tv_order_state.setVisibility(View.GONE);
			}
			// The label text depends only on the adapter-wide dataType and not on the order
			// itself.
			setOrderState(holder1.tv_order_state, dataType);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These statics are written at click time with the adapter's current values,
					// before the detail screen starts.
					Constants.CURRENT_ORDER_STATE = dataType;
					Constants.CURRENT_PAY_ORDER_ID = payOrderId;
					goToOrderDetail(orderId1);
				}
			});
			// Every bind sets visibility both ways, so a recycled row never keeps the previous
			// order's union label.
			setUnionState(holder1.is_union_text,list.get(position));
			break;
		case more_type:
			// Copies this holder's views into the shared arrays so setImages can address them by
			// index.
			imageViews[0] = holder2.iv_order_goods_thumbnail1;
			imageViews[1] = holder2.iv_order_goods_thumbnail2;
			imageViews[2] = holder2.iv_order_goods_thumbnail3;
			imageViews[3] = holder2.iv_order_goods_thumbnail4;
			imageView_bgs[0] = holder2.iv_order_goods_thumbnail1_bg;
			imageView_bgs[1] = holder2.iv_order_goods_thumbnail2_bg;
			imageView_bgs[2] = holder2.iv_order_goods_thumbnail3_bg;
			imageView_bgs[3] = holder2.iv_order_goods_thumbnail4_bg;

			final String orderId2 = orderItem.orderId;
			setImages(imageViews, imageView_bgs, productList);
			
			// Counts every product, even past the four thumbnails. For example, 6 products show 4
			// thumbnails and the text "共6件商品".
			holder2.tv_order_goods_total_num.setText("共" + productList.size() + "件商品");
			holder2.tv_order_more_number.setText(orderItem.orderId);
			if(position == 0){
				holder2.tv_order_more_state.setVisibility(View.VISIBLE);
			}else{
				holder2.tv_order_more_state.setVisibility(View.GONE);
			}
			setOrderState(holder2.tv_order_more_state, dataType);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Constants.CURRENT_ORDER_STATE = dataType;
					Constants.CURRENT_PAY_ORDER_ID = payOrderId;
					goToOrderDetail(orderId2);
				}
			});
			setUnionState(holder2.tv_is_union, list.get(position));
			break;
		}
		return convertView;
	}

	/**
	 * 是否显示联合订单
	 * @param union
	 */
	private void setUnionState(View union, MyOrder.OrderItem item) {
		// The constant is the receiver of equals, so a null orderType hides the view instead of
		// throwing.
		if(UNION_ORDER.equals(item.orderType)){
			union.setVisibility(View.VISIBLE);
		}else{
			union.setVisibility(View.GONE);
		}
	}

	protected void goToOrderDetail(String orderId){
		// The order id travels under the extra key "msg".
		Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra("msg", orderId);
		context.startActivity(intent);
	}
	
	/**
	 * Each known dataType sets both the color and the text. For example, "DSKORDER" and
	 * "HDFKDQRORDER" both show "待支付" in red. Any other value, including null, changes nothing, so
	 * the view keeps its earlier text and color.
	 */
	private void setOrderState(CustomTextView tv_order_state,String dataType) {
		if("DSKORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#F42643"));
			tv_order_state.setText("待支付");
		}else if("CGORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("已完成");
		}else if("SBORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("订单失败");	
		}else if("DSHORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("待收货");
		}else if("QXORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("已取消");
		}else if("ZDSXORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("已失效");
		}else if("HDFKDQRORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#F42643"));
			tv_order_state.setText("待支付");
		}else if("HDFKQRORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("待收货");
		}else if("HDFKDSHORDER".equals(dataType)){
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("待收货");
		}

	}

	/**
	 * 设置商品属性
	 * 
	 * @param ll_attr
	 * @param item
	 */
	private void setProductAttr(LinearLayout ll_attr,
			final MyOrder.ProductItem item) {

		// A recycled row still holds the attribute views of its last product, so they are cleared
		// before new ones are added.
		ll_attr.removeAllViews();
		// An attribute is added only when both its name and its value are non-empty. A product can
		// therefore show zero, one or two labels.
		if (!TextUtils.isEmpty(item.specName1) && !TextUtils.isEmpty(item.specValue1)) {
			CustomTextView attr1 = new CustomTextView(context);
			attr1.setTextColor(Color.parseColor("#999999"));
			attr1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			attr1.setLayoutParams(params);
			attr1.setText(item.specName1 + ":" + item.specValue1);
			ll_attr.addView(attr1);
		}
		if (!TextUtils.isEmpty(item.specName2) && !TextUtils.isEmpty(item.specValue2)) {
			CustomTextView attr2 = new CustomTextView(context);
			attr2.setTextColor(Color.parseColor("#999999"));
			attr2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The second label gets a 7dp left gap to separate it from the first. The first label
			// has no margin.
			params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
			attr2.setText(item.specName2 + ":" + item.specValue2);
			attr2.setLayoutParams(params);
			ll_attr.addView(attr2);
		}

	}

	/**
	 * 设置我的订单图片
	 * 
	 * @param imageViews
	 * @param list
	 * @param imageView_bgs
	 */
	private void setImages(ImageView[] imageViews, ImageView[] imageView_bgs,
			List<MyOrder.ProductItem> list) {
		// 先让图片全部隐藏
		for (int i = 0; i < imageViews.length; i++) {
			// Hiding all four slots first keeps a recycled row from showing thumbnails left over
			// from an order with more products.
			imageViews[i].setVisibility(View.GONE);
			imageView_bgs[i].setVisibility(View.GONE);
		}

		// 根据集合的大小依次显示图片
		for (int i = 0; i < list.size(); i++) {
			// There are only four slots. For example, with 6 products, indexes 0 to 3 are filled
			// and the loop stops at 4. An empty list leaves every slot hidden.
			if (i == 4) {
				break;
			}
			// Multi-product thumbnails load from pop3Picture, while the single-product row loads
			// from picture. The same error drawable is used when loading fails.
			Glide.with(context).load("http://www.shop-images.example/" +list.get(i).pop3Picture).asBitmap().centerCrop().error(R.drawable.isgo_shop_item02)
					.into(imageViews[i]);
			imageViews[i].setVisibility(View.VISIBLE);
			imageView_bgs[i].setVisibility(View.VISIBLE);
		}

	}

	class ViewHolder {
		LinearLayout view;
	}
	
	/**
	 * Holds the views of the single-product layout. getView sets only the fields it binds.
	 */
	class ViewHolder1 {
		RelativeLayout singleView;
		RelativeLayout rl_single_bottom;
		CustomTextView tv_name;
		CustomTextView tv_num;
		CustomTextView tv_real_price;
		ImageView iv_icon;
		CustomTextView tv_order_state;
		CustomTextView tv_order_number;
		CustomTextView tv_ordre_price;
		CustomTextView tv_ordre_next;
		LinearLayout ll_attr;
		TextView is_union_text;
	}
	
	/**
	 * Holds the views of the multi-product layout. The four thumbnail views and their four
	 * backgrounds are filled and shown by index in setImages.
	 */
	class ViewHolder2 {
		RelativeLayout moreView;
		CustomTextView tv_order_more_state;
		CustomTextView tv_order_more_number;
		CustomTextView tv_ordre_more_price;
		RelativeLayout rl_more_bottom;
		CustomTextView tv_order_more_next;
		CustomTextView tv_order_goods_total_num;
		ImageView iv_order_goods_thumbnail1;
		ImageView iv_order_goods_thumbnail2;
		ImageView iv_order_goods_thumbnail3;
		ImageView iv_order_goods_thumbnail4;
		ImageView iv_order_goods_thumbnail1_bg;
		ImageView iv_order_goods_thumbnail2_bg;
		ImageView iv_order_goods_thumbnail3_bg;
		ImageView iv_order_goods_thumbnail4_bg;
		TextView tv_is_union;
	}

}

/*
 * Builds order-summary rows inside a caller's LinearLayout and wires them to open a product list
 * screen. addCommitProductView reads the order's two picture lists and, for each one, appends
 * either a single-product row or a strip of up to four thumbnails. setLinearLayoutOnClick then
 * splits the order's products into normal and union lists on a background thread and, after the
 * next layout pass, attaches click listeners to the first one or two children. A click stores the
 * target list's total quantity in shared preferences off the main thread and then starts
 * ShowOrderListActivity with that list. popList and unionList are set by addCommitProductView and
 * read by the click handlers, so that method has to run before any click.
 */
package com.dravovik.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.bean.Order;
import com.dravovik.bean.Order.OrderItem;
import com.dravovik.bean.Order.ProductItem;
import com.dravovik.minterface.Constant;
import com.dravovik.shopcar.ShowOrderListActivity;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils implements Constant{

	/**
	 * Picture lists taken from the order in addCommitProductView; their sizes choose the row type,
	 * and in the one-child click case they choose which product list opens.
	 */
	private List<String> popList;
	private List<String> unionList;
	private LayoutInflater inflater;
	private Context context;
	private Order order;
	private LinearLayout.LayoutParams params;
	/**
	 * Slots overwritten by each setMoreItems call, so they always refer to the most recently
	 * inflated thumbnail row.
	 */
	private ImageView[] imageViews = new ImageView[4];
	private ImageView[] imageView_bgs = new ImageView[4];
	/**
	 * Filled by getProductList on a background thread and passed to the list screen on click; both
	 * are cleared and refilled on each call.
	 */
	private List<ProductItem> normalProducts;
	private List<ProductItem> unionProducts;
	
	/**
	 * The order reference is kept and read again by every later method.
	 */
	public ViewUtils(Context context, Order order) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.order = order;
		normalProducts = new ArrayList<ProductItem>();
		unionProducts = new ArrayList<ProductItem>();
	}
	
	
	/**
	 * A null or empty picture list adds nothing; size 1 adds a single row built from the first
	 * product of the first matching sub-order, and a larger size adds the thumbnail strip. The
	 * normal row is added before the union row, so at most two rows are added.
	 */
	public void addCommitProductView(LinearLayout ll) {
		popList = order.datas.popPictrues;
		unionList = order.datas.popPictruesUnion;
		if(popList != null) {
			//显示list中集合的元素的值
			if(popList.size() == 1) {
				OrderItem orderItem = null;
				List<OrderItem> list = order.datas.subOrderDetails;
				for (OrderItem orderItem2 : list) {
					// These type ids match the ones getProductList puts in normalProducts; the
					// union branch below uses the exact complement, so the two selections never
					// pick the same sub-order.
					if("1".equals(orderItem2.productTypeId) || "3".equals(orderItem2.productTypeId)) {
						orderItem = orderItem2;
						break;
					}
				}
				if(orderItem != null) {
					// orderDetailMid must be non-empty here or get(0) throws.
					ProductItem product = orderItem.orderDetailMid.get(0);
					setSingleItem(ll, product,false);
				}
			} else if (popList.size() > 1) {
				setMoreItems(ll, popList,false);
			}
		}
		if (unionList != null) {
			//显示list中集合的元素的值
			if (unionList.size() == 1) {
				OrderItem orderItem = null;
				List<OrderItem> list = order.datas.subOrderDetails;
				for (OrderItem orderItem2 : list) {
					if(!"1".equals(orderItem2.productTypeId) && !"3".equals(orderItem2.productTypeId)) {
						orderItem = orderItem2;
						break;
					}
				}
				if(orderItem != null) {
					ProductItem product = orderItem.orderDetailMid.get(0);
					setSingleItem(ll, product,true);
				}
			} else if (unionList.size() > 1) {
				setMoreItems(ll, unionList,true);
			}
		}
	}
	/**
	 * 当前订单item为多个
	 * @param ll
	 * @param popList
	 */
	@SuppressWarnings("deprecation")
	private void setMoreItems(LinearLayout ll,List<String> popList,boolean isSuit) {
		//规则：如果路子个数 >=4 ,则取路子中的前4个显示，如果小于等于4，则取全部路子个数显示
		View moreView = inflater.inflate(R.layout.item_commit_show_more_layout, null);
		// Example: with 6 pictures, four thumbnails show and the count text reads 共6件商品, counting
		// all six.
		ImageView iv_goods_thumbnail1 = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail1);
		ImageView iv_goods_thumbnail2 = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail2);
		ImageView iv_goods_thumbnail3 = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail3);
		ImageView iv_goods_thumbnail4 = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail4);
		
		//获取4个img对应的background
		ImageView iv_goods_thumbnail1_bg = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail1_bg);
		ImageView iv_goods_thumbnail2_bg = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail2_bg);
		ImageView iv_goods_thumbnail3_bg = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail3_bg);
		ImageView iv_goods_thumbnail4_bg = (ImageView) moreView.findViewById(R.id.iv_goods_thumbnail4_bg);
		
		TextView tv_more_suit_flag = (TextView)moreView.findViewById(R.id.tv_more_suit_flag);
		
		CustomTextView tv_goods_total_num = (CustomTextView) moreView.findViewById(R.id.tv_goods_total_num);
		// Stores the views in the shared arrays so setImages can pair slot i with picture i.
		imageViews[0] = iv_goods_thumbnail1;imageViews[1] = iv_goods_thumbnail2;imageViews[2] = iv_goods_thumbnail3;imageViews[3] = iv_goods_thumbnail4;
		
		imageView_bgs[0] = iv_goods_thumbnail1_bg;imageView_bgs[1] = iv_goods_thumbnail2_bg;
		imageView_bgs[2] = iv_goods_thumbnail3_bg;imageView_bgs[3] = iv_goods_thumbnail4_bg;
		
		if(isSuit) {
			tv_more_suit_flag.setVisibility(View.VISIBLE);
		} else {
			tv_more_suit_flag.setVisibility(View.GONE);
		}
		
		//每次重置为默认状态
		setImages(imageViews, imageView_bgs, popList);
		// The count is the number of pictures, not the sum of product quantities.
		tv_goods_total_num.setText("共"+popList.size()+"件商品");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// A top margin from DensityUtils.dp2px(context, 7) is added only when exactly one child
		// already exists, separating a second row from the first; every other count gets no
		// margin.
		if(ll.getChildCount() == 1) {
			params.setMargins(0, DensityUtils.dp2px(context, 7), 0, 0);
		} else {
			params.setMargins(0, 0, 0, 0);
		}
		ll.addView(moreView,params);
	}
	
	/**
	 * 当前订单是单个item
	 * @param ll
	 * @param product
	 */
	private void setSingleItem(LinearLayout ll, ProductItem product,boolean isSuit) {
		// Example: quantity 2 is shown as X2, and the unit price is prefixed with ￥.
		View view = inflater.inflate(R.layout.item_show_single_order, null);
		TextView tv_name = (CustomTextView)view.findViewById(R.id.tv_single_item_name);
		ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_item_single_icon);
		CustomTextView tv_num = (CustomTextView)view.findViewById(R.id.tv_goods_num);
		CustomTextView tv_real_price = (CustomTextView)view.findViewById(R.id.tv_item_real_price);
		TextView tv_single_suit_flag = (TextView)view.findViewById(R.id.tv_single_suit_flag);
		LinearLayout ll_attr = (LinearLayout)view.findViewById(R.id.ll_single_order_item_attr);
		if(isSuit) {
			tv_single_suit_flag.setVisibility(View.VISIBLE);
		} else {
			tv_single_suit_flag.setVisibility(View.GONE);
		}
		tv_name.setText(product.productname);
		tv_real_price.setText("￥" + product.unitprice);
		// The picture path is appended to a fixed base prefix; DiskCacheStrategy.ALL lets Glide
		// keep both the source and the resized image on disk.
		Glide.with(context).load("http://www.storefront.example/" + product.picture).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_icon);
		tv_num.setText("X" + product.quantity);
		setProductAttr(product, ll_attr);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		if(ll.getChildCount() == 1) {
			params.setMargins(0, DensityUtils.dp2px(context, 7), 0, 0);
		} else {
			params.setMargins(0, 0, 0, 0);
		}
		ll.addView(view, params);
	}


	/**
	 * All four slots are hidden first, so slots left over from a longer list stay hidden; then one
	 * slot is loaded and shown per picture. Example: 2 pictures show slots 0 and 1 and leave 2 and
	 * 3 gone.
	 */
	private void setImages(ImageView[] images,ImageView[] imageView_bgs, List<String> productList) {
		int i;
		for (i = 0; i < images.length; i++) {
			images[i].setVisibility(View.GONE);
			imageView_bgs[i].setVisibility(View.GONE);
		}
		// Stopping at 4 keeps the index inside the four-element arrays.
		for (i = 0; i < productList.size() && i != 4; i++) {
			Glide.with(context).load("http://www.storefront.example/" + productList.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).into(images[i]);
			images[i].setVisibility(View.VISIBLE);
			imageView_bgs[i].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 显示商品属性信息
	 * @param product
	 * @param ll_attr
	 */
	private void setProductAttr(ProductItem product, LinearLayout ll_attr) {
		// Each spec line is added only when both its name and value are non-empty, and is shown as
		// name:value in grey 12 dp text.
		if(!TextUtils.isEmpty(product.specName1) && !TextUtils.isEmpty(product.specValue1)) {
			//production exist 
			CustomTextView textView = new CustomTextView(context);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			// This writes the shared params field, which the second spec line then replaces.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(params);
			textView.setText(product.specName1 + ":" + product.specValue1);
			ll_attr.addView(textView);
		}
		if(!TextUtils.isEmpty(product.specName2) && !TextUtils.isEmpty(product.specValue2)) {
			//production exist 
			CustomTextView textView = new CustomTextView(context);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The second spec line gets a left margin so it sits apart from the first.
			params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
			textView.setText(product.specName2 + ":" + product.specValue2);
			textView.setLayoutParams(params);
			ll_attr.addView(textView);
		}
	}// end method setProductAttr
	
	/**
	 * The lists are built before the listener is registered, so every click handler reads lists
	 * that are already filled.
	 */
	public void setLinearLayoutOnClick(final LinearLayout ll) {
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				getProductList();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				setOnClick(ll);
			}
		}.execute();
	}// end method setLinearLayoutOnClick
	
	private void setOnClick(final LinearLayout ll) {
		// A one-shot listener: after the next layout pass the children exist, so handlers can be
		// attached to them; it then removes itself.
		final OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				System.out.println("----------size----------"+ll.getChildCount());
				if(ll.getChildCount() > 0) {
					ll.getChildAt(0).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							System.out.println("-------onclick1-------");
							// The child count is read again at click time, not at layout time.
							if(ll.getChildCount() == 1) {
								//只有一个child ,那么欲跳转到的数据集可能为normalProducts或者unionProducts
								if(popList != null && popList.size() > 0) {
									goToProductList(normalProducts);
								} else if (unionList != null && unionList.size() > 0) {
									goToProductList(unionProducts);
								}
							} else if (ll.getChildCount() == 2) {
								//当有两个child时，第一个child跳转的是normalProducts
								goToProductList(normalProducts);
							}
						}
					});
				}
				//第二个child集合
				if(ll.getChildCount() == 2) {
					// With two children, the second row always opens the union list.
					ll.getChildAt(1).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							goToProductList(unionProducts);
						}
					});
				}
				// Without this removal, handlers would be attached again on every later layout
				// pass.
				ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		};
		ll.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

	}
	
	/**
	 * A null order leaves both lists as they were.
	 */
	private void getProductList() {
		if(order == null) {
			System.out.println("--------------"+order);
		} else {
			//首先要清空可能存在的原有数据
			normalProducts.clear();unionProducts.clear();
			List<OrderItem> ordertList = order.datas.subOrderDetails;
			for (OrderItem orderItem : ordertList) {
				// Types "1" and "3" go to normalProducts. Every other id goes
				// to unionProducts. Products whose type is "bundledsub" are left out of both
				// lists.
				if("1".equals(orderItem.productTypeId) || "3".equals(orderItem.productTypeId)) {
					for (ProductItem product : orderItem.orderDetailMid) {
						if(!"bundledsub".equals(product.type)) {
							normalProducts.add(product);
						}
					}
				} else {
					for (ProductItem product : orderItem.orderDetailMid) {
						if(!"bundledsub".equals(product.type)) {
							unionProducts.add(product);
						}
					}
				}
			}
		}
		
	}



	/**
	 * 计算当前所需跳转的集合中包含的所有商品的总数
	 * @param list
	 */
	private int getProductTotalNum(List<ProductItem> list) {
		// Sums quantity across the list and saves it under all_product_num in the config
		// preferences; an empty list returns 0 without writing, which leaves any earlier total in
		// place. Example: quantities 2 and 3 store 5.
		int num = 0;
		if(list.size() == 0 ) {
			return 0;
		} else {
			for (ProductItem productItem : list) {
				num += productItem.quantity;
			}
			SharedPreferences sp = SharedPreferencesUtil.getSp(context, "config");
			// commit writes synchronously, which is acceptable here because the caller runs this
			// off the main thread.
			sp.edit().putInt("all_product_num", num).commit();
		}
		return num;
	}
	
	/**
	 * The activity is started in onPostExecute, so the stored total is written before the list
	 * screen opens.
	 */
	private void goToProductList(final List<ProductItem> list) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				getProductTotalNum(list);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Intent intent = new Intent(context,ShowOrderListActivity.class);
				// The cast works because both lists are created as ArrayList in the constructor.
				intent.putExtra("msg", (Serializable)list);
				context.startActivity(intent);
			}
		}.execute();
	}

}

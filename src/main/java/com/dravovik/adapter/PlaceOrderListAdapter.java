/*
 * Binds an order list in which one row index, dividePosition, splits valid products above from
 * invalid ones below, and that row itself is drawn as a text footer. getItemViewType picks one of
 * three layouts for each row: a single product (including a union product that carries sub-items),
 * the footer, or a bundle that nests a swipe-to-delete list of its sub-products. The adapter never
 * changes quantities or removes rows itself. Add, minus, select and bundle-delete taps go to
 * listeners the owner sets, and the only product field written here is the selection flag.
 * setFooterText and setDividePosition do not redraw, so they take effect on the next setData or
 * notify.
 */
package com.dravovik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravovik.ISGO.R;
import com.dravovik.bean.Products;
import com.dravovik.swipemenulistview.SwipeMenu;
import com.dravovik.swipemenulistview.SwipeMenuCreator;
import com.dravovik.swipemenulistview.SwipeMenuItem;
import com.dravovik.swipemenulistview.SwipeMenuListView;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MySwipeMenuListView;
import com.dravovik.widget.VirtualPriceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class PlaceOrderListAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Index of the footer row. Rows after it are drawn dimmed, and rows at or after it cannot be
	 * selected or have their quantity changed. A value of 0 hides the footer view.
	 */
	private int dividePosition;
	private String footer_start;
	private String footer_middle;
	private String footer_end;
	private 	OnAddorMinusListener listener;
	/**
	 * View type ids. They must stay in 0..getViewTypeCount()-1 because ListView uses them to index
	 * its recycle bins.
	 */
	private final int product_type=0;
	private final int footer_type=1;
	private final int bundle_type=2;
	/**
	 * Selection states, stored both in ProductChild.isSelect and as the select icon's tag. An
	 * empty isSelect is treated as right.
	 */
	private final String select_right="right";
	private final String select_no="no";
	private Activity activity;
	public JSONObject attrObject;
	private int i=1;
	public LinearLayout.LayoutParams params;
	private View view;
	public Vector<Products.ProductChild> list;
	private ShopCarUtils shopCarUtils;
	private OnSelectProductListener onSelectProductListener;
	private OnBundleSwipeDeleteListener onBundleSwipeDeleteListener;
	/**
	 * Reused buffer returned by getData, so every call hands back the same list instance with its
	 * contents overwritten.
	 */
	private  List<Products.ProductChild>  tempList;

	private SwipeMenuListView mListView;
	public PlaceOrderListAdapter(Context context) {
		this.context=context;
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The context must be an Activity or this cast throws ClassCastException. The activity is
		// what Glide image loads are bound to.
		this.activity= (Activity) context;
		this.list=new Vector<Products.ProductChild>();
		this.shopCarUtils=new ShopCarUtils(context);
		this.tempList=new ArrayList<Products.ProductChild>();
	}
	
	/**
	 * 设置尾部显示
	 * */
	public void setFooterText(String footer_start,String footer_middle,String footer_end){
		this.footer_start=footer_start;
		this.footer_middle=footer_middle;
		this.footer_end=footer_end;
	}
	/**
	 * 传进的有效商品和失效商品的分界标示
	 * */
	public void setDividePosition(int dividePosition){
		this.dividePosition=dividePosition;
	}
	/**
	 * 设置产品数量加减
	 * */
	public void setAddorMinusListerner(OnAddorMinusListener listener){
		this.listener=listener;
	}
	
	/**
	 * 产品数量加减回调
	 * */
	public interface OnAddorMinusListener{
		void addClick(int position, int prNum);
		void minusClick(int position,int prNum);
	}
	/**
	 * Adds the product only when no equal one is already present, so repeated calls leave no
	 * duplicates.
	 */
	private void addSelectProduct(List<Products.ProductChild> list, Products.ProductChild productChild) {
		if (!list.contains(productChild)) {
			list.add(productChild);
		}
	}

	/**
	 * Removes by productId key. A product missing from the map leaves the map unchanged.
	 */
	private void removeSelectProduct(Map<String, Products.ProductChild> map, Products.ProductChild productChild) {
		map.remove(productChild.productId);
	}

	public void setData(List<Products.ProductChild> listData){
		// Copies the incoming items into the adapter's own Vector, so later changes to listData
		// are not seen until setData runs again.
		this.list.clear();
		this.list.addAll(listData);
		this.notifyDataSetChanged();
	}

	public List<Products.ProductChild> getData(){
		this.tempList.clear();
		this.tempList.addAll(this.list);
		return tempList;
	}
	//重写getViewTypeCount

	/**
	 *
	 * 1.需要分多个界面,
	 * 1.1 返回类型数
	 * 1.2根据条目的位置获取当前item的类型
	 * 2如果只有一个界面,则返回为1,
	 * */
	@Override
	public int getViewTypeCount() {
		// Must cover all three type ids, since ListView keeps one recycle bin per type and only
		// hands a row a convertView from its own bin.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The row's item is read before the footer check, so the list needs an entry at
		// dividePosition too, and getCount counts it as a row. Example: bundledProductSub non-null
		// with isUnionProduct 1 gives product_type, while the same with isUnionProduct 0 gives
		// bundle_type.
		List<Products.BundleChild> bundledProductSub = list.get(position).bundledProductSub;
		if (position==dividePosition) {
			return footer_type;
		}else{
			if (bundledProductSub==null) {
				return product_type;
			}else if(bundledProductSub!=null&&list.get(position).isUnionProduct==1){
				return product_type;
			}else{
				return bundle_type;
			}

		}

	}



	@Override
	public int getCount() {
		// Equivalent to list.size(). An empty list gives 0 rows.
		if (list.size()>0) {
			return list.size();
		}else{
			return 0;
		}
	}
	@Override
	public Object getItem(int position) {
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//正常情况下的显示
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because of the per-type recycling, a non-null convertView always matches this row's
		// type, which is what lets SwitchView cast its tag to the matching holder.
		convertView = SwitchView(position, convertView);
		return convertView;
	}

	private void switchSelectStatus(int position, Products.ProductChild productChild, ImageView iv_shopcar_select) {
		// A tap on a row at or past the divide only shows a toast. Otherwise the icon's tag, not
		// the product field, decides the current state. The new state is written to both, the list
		// redraws so setDefaultSelectStatus reapplies the selected look, and then
		// onSelectProductListener is called. A tag matching neither value does nothing.
		if (position>=dividePosition) {
			Toast.makeText(context, "无效商品", Toast.LENGTH_SHORT).show();
		}else{
			if (select_right.equals(iv_shopcar_select.getTag())) {
				iv_shopcar_select.setTag(select_no);
				productChild.isSelect=select_no;
				this.notifyDataSetChanged();
				onSelectProductListener.onSelectClick();
			}else if(select_no.equals(iv_shopcar_select.getTag())){
				iv_shopcar_select.setTag(select_right);
				productChild.isSelect=select_right;
				this.notifyDataSetChanged();
				onSelectProductListener.onSelectClick();
			}
		}
	}




	private View SwitchView(final int position, View convertView){
		ViewHolder1 holder1;
		ViewHolder2 holder2;
		ViewHolder3 holder3;
		int type = getItemViewType(position);
		holder1=null;
		holder2=null;
		holder3=null;
		// New views store their holder. Product and bundle holders are keyed by resource ids so
		// the keyed lookups below find them, and the footer uses the plain tag.
		if (convertView==null) {
			switch (type) {
				case product_type:
					holder1=new ViewHolder1();
					convertView = inflater.inflate(R.layout.item_place_order, null);
					holder1.tv_minus = (CustomTextView) convertView.findViewById(R.id.tv_item__number_minus);
					holder1.tv_add = (CustomTextView) convertView.findViewById(R.id.tv_item_number_add);
					holder1.tv_number = (CustomTextView) convertView.findViewById(R.id.tv_item_number_content);
					holder1.tv_name = (CustomTextView) convertView.findViewById(R.id.tv_place_order_item_name);
					holder1.iv_place_order_item_icon = (ImageView) convertView.findViewById(R.id.iv_place_order_item_icon);
					holder1.item_priceVirtual = (VirtualPriceView) convertView.findViewById(R.id.item_priceVirtual);
					holder1.tv_item_real_price = (CustomTextView) convertView.findViewById(R.id.tv_item_real_price);
					holder1.ll_attr=(LinearLayout) convertView.findViewById(R.id.ll_place_order_item_attr);

					holder1.view_shopcar_divider = convertView.findViewById(R.id.view_shopcar_divider);
					holder1.tv_failure_flag = (CustomTextView) convertView.findViewById(R.id.tv_failure_flag);
					holder1.iv_shopacar_alpha = (ImageView) convertView.findViewById(R.id.iv_shopacar_alpha);
					holder1.iv_shopcar_select = (ImageView) convertView.findViewById(R.id.iv_shopcar_select);
					//标识套装信息tv_suit_flag
					holder1.tv_suit_flag = (TextView) convertView.findViewById(R.id.tv_suit_flag);

					convertView.setTag(R.color.grey1, holder1);
					break;

				case footer_type:
					holder2=new ViewHolder2();
					convertView=inflater.inflate(R.layout.view_footer_layout, null);
					holder2.tv_footer_start = (CustomTextView) convertView.findViewById(R.id.tv_footer_start);
					holder2.tv_footer_middle = (CustomTextView) convertView.findViewById(R.id.tv_footer_middle);
					holder2.tv_footer_end = (CustomTextView) convertView.findViewById(R.id.tv_footer_end);
					convertView.setTag(holder2);
					break;
				case bundle_type:
					holder3 = new ViewHolder3();
					convertView = inflater.inflate(R.layout.shopcar_show_bundled_layout, null);
					holder3.tv_bundle_name = (CustomTextView) convertView.findViewById(R.id.tv_bundle_name);
					holder3.lv_bundle = (MySwipeMenuListView) convertView.findViewById(R.id.lv_bundle);
					// Each bundle view owns one sub-adapter, which is refilled on every bind
					// rather than recreated.
					holder3.adapter = new ShopCarShowBundleAdapter(context);
					holder3.tv_minus = (CustomTextView) convertView.findViewById(R.id.tv_item__number_minus);
					holder3.tv_add = (CustomTextView) convertView.findViewById(R.id.tv_item_number_add);
					holder3.tv_number = (CustomTextView) convertView.findViewById(R.id.tv_item_number_content);
					holder3.tv_bundle_item_real_price = (CustomTextView) convertView.findViewById(R.id.tv_bundle_item_real_price);
					holder3.iv_bundle_select = (ImageView) convertView.findViewById(R.id.iv_bundle_select);
					holder3.tv_bundle = (CustomTextView) convertView.findViewById(R.id.tv_bundle);

					// Swipe menu with a single 60dp delete item, which is index 0 in
					// setOnMenuItemClickListener.
					holder3.creator = new SwipeMenuCreator() {

						@Override
						public void create(SwipeMenu menu) {
							SwipeMenuItem openItem = new SwipeMenuItem(context);
							openItem.setWidth(DensityUtils.dp2px(context, 60));
							openItem.setTitle("删除");
							openItem.setTitleColor(context.getResources().getColor(R.color.white));
							openItem.setTitleSize(13);
							openItem.setBackground(new ColorDrawable(Color.rgb(0x4C, 0xCD,
									0xC2)));
							menu.addMenuItem(openItem);

						}
					};


					convertView.setTag(R.color.grey3, holder3);
					break;
				default:
					break;
			}
		}else {
			switch(type){
				case product_type:
					holder1=(ViewHolder1) convertView.getTag(R.color.grey1);
					break;
				case footer_type:
					holder2=(ViewHolder2) convertView.getTag();
					break;
				case bundle_type:
					holder3 = (ViewHolder3) convertView.getTag(R.color.grey3);
					break;
				default:
					break;
			}
		}


		switch(type){
			case product_type:
				final Products.ProductChild product=list.get(position);
				// Clears attribute labels left over from the product this recycled view showed
				// before.
				holder1.ll_attr.removeAllViews();
				// A spec is shown as name:value only when both parts are non-empty. For example, a
				// name with an empty value adds no label.
				if (!TextUtils.isEmpty(product.specName1)&&!TextUtils.isEmpty(product.specValue1)) {
					CustomTextView  attr1=new CustomTextView(context);
					attr1.setTextColor(Color.parseColor("#999999"));
					// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 12dp.
					attr1.setTextSize(1, 12);
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 0);
					attr1.setLayoutParams(params);
					attr1.setText(product.specName1+":"+product.specValue1);
					holder1.ll_attr.addView(attr1);
				}
				if (!TextUtils.isEmpty(product.specName2)&&!TextUtils.isEmpty(product.specValue2)) {
					CustomTextView attr2=new CustomTextView(context);
					attr2.setTextColor(Color.parseColor("#999999"));
					attr2.setTextSize(1, 12);
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The second label gets a 7dp left gap from the first.
					params.setMargins(DensityUtils.dp2px(context, 7), 0, 0, 0);
					attr2.setText(product.specName2+":"+product.specValue2);
					attr2.setLayoutParams(params);
					holder1.ll_attr.addView(attr2);
				}

				//控制无效商品

				controlProductNum(position,holder1.tv_add,holder1.tv_minus,product);

				// The check is strictly after the divide because the divide row is the footer. The
				// dim overlay and failure label are also set back to GONE for valid rows, so a
				// recycled view doesn't keep them.
				if (position>dividePosition) {
					holder1.iv_shopacar_alpha.setVisibility(View.VISIBLE);
					holder1.tv_failure_flag.setVisibility(View.VISIBLE);
				}else{
					holder1.iv_shopacar_alpha.setVisibility(View.GONE);
					holder1.tv_failure_flag.setVisibility(View.GONE);
				}
				i = product.quantity;
				holder1.tv_number.setText(i + "");
				holder1.tv_name.setText(product.productname);
				// The base price text is filled in but kept hidden, so only the unit price shows.
				holder1.item_priceVirtual.setVisibility(View.GONE);
				holder1.item_priceVirtual.setText("￥" + NumberUtil.StrKeep(product.basePrice));
				holder1.tv_item_real_price.setText("￥" + NumberUtil.StrKeep(product.unitprice));

				// picture is a path appended to a fixed host. A failed load shows the placeholder
				// drawable.
				String imgUrl = "http://www.shop.example/" +product.picture;
				Glide.with(activity).load(imgUrl).error(R.drawable.isgo_shop_item02).into(holder1.iv_place_order_item_icon);

				//设置商品默认选中状态
				setDefaultSelectStatus(position,holder1.iv_shopcar_select,product);
				// Listeners are set again on every bind because they capture this row's position
				// and product. Without this, a recycled view would act on the row it showed
				// before.
				final ViewHolder1 finalHolder = holder1;
				holder1.iv_shopcar_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switchSelectStatus(position, product, finalHolder.iv_shopcar_select);
					}
				});
				if (product.isUnionProduct==1) {
					holder1.tv_suit_flag.setVisibility(View.VISIBLE);
				}else{
					holder1.tv_suit_flag.setVisibility(View.GONE);
				}

				break;
			case footer_type:
				// A divide of 0 hides the footer row.
				if (dividePosition==0) {
					convertView.setVisibility(View.GONE);
				}
				if (position==dividePosition) {
					holder2.tv_footer_start.setText(footer_start);
					holder2.tv_footer_middle.setText(footer_middle);
					holder2.tv_footer_end.setText(footer_end);
				}
				//footer监听
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				break;
			case bundle_type:

				final Products.ProductChild productChild = list.get(position);
				holder3.lv_bundle.setMenuCreator(holder3.creator);
				//加载套装列表
				holder3.adapter.setData(productChild.bundledProductSub);
				if (position>dividePosition) {
					holder3.adapter.setIsFailure(true);
				}else{
					holder3.adapter.setIsFailure(false);
				}
				holder3.tv_bundle_name.setText(productChild.productname);
				// The adapter is attached on each bind, after its data and failure flag have been
				// updated.
				holder3.lv_bundle.setAdapter(holder3.adapter);
				holder3.tv_number.setText(productChild.quantity + "");
				holder3.tv_bundle_item_real_price.setText("￥" + NumberUtil.StrKeep(productChild.unitprice));
				//加减控制
				controlProductNum(position,holder3.tv_add,holder3.tv_minus,productChild);
				//事件拦截
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				holder3.lv_bundle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
						// which is an index into bundledProductSub, so the detail page opened is
						// the tapped sub-product's productNo.
						shopCarUtils.goToPorductDetail(productChild.bundledProductSub.get(which).productNo);
					}
				});

				//默认选中状态
				setDefaultSelectStatus(position,holder3.iv_bundle_select,productChild);
				//点击选择图标或文字切换选中状态
				final ViewHolder3 finalHolder3 = holder3;
				// The icon and the label share one toggle, so tapping either switches the whole
				// bundle's selection.
				View.OnClickListener selectListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switchSelectStatus(position, productChild, finalHolder3.iv_bundle_select);
					}
				};
				holder3.iv_bundle_select.setOnClickListener(selectListener);
				holder3.tv_bundle.setOnClickListener(selectListener);

				// Passes the outer row position, so a delete swiped on any sub-item reports the
				// bundle's index, not the sub-item's.
				setOnMenuItemClickListener(holder3.lv_bundle,position);

				break;
			default:
				break;
		}

		return convertView;
	}

	private void setOnMenuItemClickListener(MySwipeMenuListView lv_bundle,final int bundlePosition) {
		lv_bundle.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only index 0 exists in the menu. The delete goes through a confirm dialog,
				// cancel does nothing, and onBundleSwipeDeleteListener is called only on confirm.
				switch (index) {
					case 0:
						DialogUtils.showConfirmDialog(context, "确实要删除这个宝贝吗", "确定", "取消", new DialogUtils.OkListener() {
							@Override
							public void ok() {
								onBundleSwipeDeleteListener.onDelete(bundlePosition);
							}

							@Override
							public void cancel() {
							}
						});
						break;

				}
			}
		});
	}

	/**
	 * 加减控制
	 * */
	private void controlProductNum(final int position,CustomTextView tv_add,CustomTextView tv_minus, final Products.ProductChild productChild){
		// The buttons only report the tap together with the current quantity. The listener decides
		// the new value and nothing is changed here. Rows at or past the divide get a toast
		// instead.
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position<dividePosition) {
					if (productChild!=null) {
						listener.addClick(position, productChild.quantity);
					}
				}else{
					Toast.makeText(context, "无效商品", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position<dividePosition) {
					if (productChild!=null) {
						listener.minusClick(position,productChild.quantity);
					}
				}else{
					Toast.makeText(context, "无效商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	private void setDefaultSelectStatus(int position, ImageView iv_shopcar_select, Products.ProductChild productChild) {
		//默认选中,无效商品不显示
		if (position>=dividePosition) {
			iv_shopcar_select.setVisibility(View.INVISIBLE);
		}else{
			iv_shopcar_select.setVisibility(View.VISIBLE);
			// A null or empty isSelect counts as selected, so new items start checked, and only a
			// non-empty value other than right unchecks. Example: an empty isSelect gives tag
			// right and a selected icon, while the product field stays empty until the user
			// toggles it.
			if (!TextUtils.isEmpty(productChild.isSelect)&&!select_right.equals(productChild.isSelect)) {
				iv_shopcar_select.setTag(select_no);
				iv_shopcar_select.setSelected(false);
			}else {
				iv_shopcar_select.setTag(select_right);
				iv_shopcar_select.setSelected(true);
			}
		}
	}

	/**
	 * Views of a product row, stored under the R.color.grey1 tag key.
	 */
	class ViewHolder1{
		CustomTextView tv_minus;
		CustomTextView tv_add;
		CustomTextView tv_number;
		CustomTextView tv_name;
		ImageView iv_place_order_item_icon;
		VirtualPriceView item_priceVirtual;
		CustomTextView tv_item_real_price;
		LinearLayout ll_attr;
		/** 底部view */
		View view_shopcar_divider;
		/**显示失效标记*/
		CustomTextView tv_failure_flag;
		/**控制变暗*/
		ImageView iv_shopacar_alpha;
		/**标识是否选中*/
		ImageView iv_shopcar_select;
		/**选中的位置*/
		RelativeLayout rl_bundle_select;
		TextView tv_suit_flag;
	}
	class ViewHolder2{
		CustomTextView tv_footer_start;
		CustomTextView tv_footer_middle;
		CustomTextView tv_footer_end;
	}
	/**
	 * Views of a bundle row, stored under the R.color.grey3 tag key, together with its nested
	 * adapter and swipe-menu creator.
	 */
	class ViewHolder3{
		CustomTextView tv_bundle_name;
		MySwipeMenuListView lv_bundle;
		ShopCarShowBundleAdapter adapter;
		CustomTextView tv_minus;
		CustomTextView tv_add;
		CustomTextView tv_number;
		CustomTextView tv_bundle_item_real_price;
		ImageView iv_bundle_select;
		CustomTextView tv_bundle;
		SwipeMenuCreator creator;
		View.OnClickListener selectListener;
	}

	/**
	 * Must be set before the first selection toggle, since switchSelectStatus calls it without a
	 * null check.
	 */
	public void setOnSelectProductListener(OnSelectProductListener onSelectProductListener) {
		this.onSelectProductListener = onSelectProductListener;
	}

	/**
	 * Must be set before a bundle delete is confirmed, since the dialog's ok handler calls it
	 * directly.
	 */
	public void setOnBundleSwipeDeleteListener(OnBundleSwipeDeleteListener onBundleSwipeDeleteListener) {
		this.onBundleSwipeDeleteListener = onBundleSwipeDeleteListener;
	}

	public interface OnSelectProductListener {
		void onSelectClick();
	}

	public interface OnBundleSwipeDeleteListener {
		void onDelete(int position);
	}

}

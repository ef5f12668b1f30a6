/*
 * Shows the shopping cart, loading it from the server when the application reports a logged-in
 * user and from the local ProductService database otherwise. Every load or change ends in
 * processData, which runs CalculatePriceTask. The task splits items into buyable and failed
 * groups, rebuilds the list with a divider row between them, totals the selected items and counts
 * quantities. It copies its results into the fragment's list fields on the main thread, after
 * which the adapter, postage footer, total price and application cart count are refreshed.
 * Quantity changes, deletes and order checks go to the server or the database, then reload or
 * reprocess the same list.
 */
package com.dravovik.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.PlaceOrderListAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseFragment;
import com.dravovik.bean.ModifyProductNumRestult;
import com.dravovik.bean.Order;
import com.dravovik.bean.PostChangeState;
import com.dravovik.bean.Products;
import com.dravovik.bean.Products.ProductChild;
import com.dravovik.bean.Result;
import com.dravovik.db.ProductService;
import com.dravovik.isgoshoping.LoginActivity;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.manager.ActivityFinishManager;
import com.dravovik.shopcar.CommitOrderActivity;
import com.dravovik.shopcar.Constants;
import com.dravovik.swipemenulistview.SwipeMenu;
import com.dravovik.swipemenulistview.SwipeMenuCreator;
import com.dravovik.swipemenulistview.SwipeMenuItem;
import com.dravovik.swipemenulistview.SwipeMenuListView;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.ParentSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShopCarFragmen extends BaseFragment implements View.OnClickListener {
	protected String TAG = "com.dravovik.fragment.ShopCarFragmen";
	private View view;
	private PlaceOrderListAdapter adapter;
	private CustomTextView tv_place_order, tv_top_back, tv_need_postage,
			tv_total_price;
	private ParentSwipeMenuListView lv_place_order;
	private RelativeLayout rl_place_order_bootom;
	// 加入购物车的商品
	private List<ProductChild> list;
	private LinearLayout ll_shopcar_empty;
	private CustomTextView tv_go_home;
	/**
	 * Product IDs of the selected buyable items, joined by getIds for the postage and order
	 * requests; only CalculatePriceTask replaces its contents.
	 */
	private List<String> selectList;
	private Products products;
	/**
	 * Item most recently touched by the plus or minus buttons.
	 */
	private Products.ProductChild product;
	/**
	 * Set from a successful order check just before goCloseOrder passes it on.
	 */
	private Order order;
	private ShopCarUtils shopCarUtils;
	/**
	 * Buyable items in list order; its size is also the index of the divider row in list, as used
	 * by setAdapter and the item click handler.
	 */
	private List<ProductChild> normalList;
	/**
	 * Items whose bugFlag holds anything other than empty or "1"; they are placed after the
	 * divider.
	 */
	private List<ProductChild> failureList;
	private RelativeLayout rl_shopcar_normal;
	private ProductService productService;
	private IsgoApplication application;
	private String url;
	/**
	 * Sum of quantities over all items, failed ones included, handed to the application as the
	 * cart count.
	 */
	private int productNum;
	/**
	 * Set on each processData call and read by CalculatePriceTask.onPostExecute to decide whether
	 * the adapter is given the list again.
	 */
	private boolean needSetAdapter;
	/**
	 * False while a cart fetch is pending; the logged-in plus and minus buttons send nothing until
	 * it turns true.
	 */
	private boolean isOver = false;
	// Row that separates failed items, as last placed in the list
	private ProductChild failureDivider;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_shopecar_layout, container, false);

		initView();

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The lists must exist before getData runs, since both load paths and processData write
		// into them.
		application = (IsgoApplication) getActivity().getApplication();
		productService = new ProductService(getActivity());
		shopCarUtils = new ShopCarUtils(getActivity());
		list = new ArrayList<Products.ProductChild>();
		normalList = new ArrayList<Products.ProductChild>();
		failureList = new ArrayList<Products.ProductChild>();
		selectList = new ArrayList<String>();
		getData();

	}

	// 请求数据
	private void getData() {
		// The same isUserLoadFinish check later routes quantity changes, deletes and postage
		// lookups, so the data source stays consistent.
		if (application.isUserLoadFinish()) {
			// 已经登录
			getProductsFromNet();
		} else {
			getProductsFromDb();
		}
	}

	/**
	 * Replaces list with the list returned by the database rather than refilling it, refreshes the
	 * application's cart count, then reprocesses with the adapter re-set.
	 */
	private void getProductsFromDb() {
		application.setUserShoppings(productService.getAllProductNum());
		list = productService.getAllProducts();
		processData(list, true);
	}

	// 取得购物车相关数据
	private void getProductsFromNet() {
		// Cleared here and set again in either callback, so quantity buttons wait for this fetch;
		// on the no-network path below it stays false.
		isOver = false;
		if (!NetWorkUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_connection_faile, Toast.LENGTH_SHORT)
					.show();
			DialogUtils.closeLodingDialog();
			// Shows the empty state or the list for whatever the fragment already holds.
			controlShopcarVisible(list);
			return;
		}
		DialogUtils.showLodingDialog(getActivity());
		String url = HttpUrl.getCarCommoditysByUserIDUrl(HttpUrl.getUserId(getActivity()));
		MyOkHttpUtils.getInstance().sendGet(getActivity(), url, new MyOkHttpUtils.OkCallBack() {
			@Override
			public void onSucess(String result) {
				isOver = true;
				DialogUtils.closeLodingDialog();
				Gson gson = new Gson();
				products = gson.fromJson(result, Products.class);
				// I0001 is the success flag; list is cleared and refilled in place rather than
				// replaced.
				if ("I0001".equals(products.flag)) {
					list.clear();
					list.addAll(products.datas.data);
					processData(list, true);
					shopCarUtils.setShopCarNumFromNet(application.getUserId_2());
				} else {
					// On an error flag the old list stays on screen and the flag and desc are
					// logged.
					controlShopcarVisible(list);
					LogUtil.e(TAG, products.flag + ":" + products.desc);
				}

			}

			@Override
			public void onFaile(Exception exception) {
				isOver = true;
				Toast.makeText(getActivity(),
						R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception + "");
				controlShopcarVisible(list);
				DialogUtils.closeLodingDialog();

			}
		});

	}

	/**
	 * 设置 回退键是否可见
	 * 
	 * @param visibility
	 */
	public void setBackButtonVisible(int visibility) {
		// Null before onCreateView has run, so calls made earlier are ignored.
		if (tv_top_back != null) {
			tv_top_back.setVisibility(visibility);
		}
	}

	private void goToHomeFragment(MainActivity activity) {
		// The instanceof test also fails for null, so a missing main activity leaves the screen
		// unchanged.
		if (activity instanceof MainActivity) {
			activity.switchBackground(0);
			activity.switchContent(activity.getMyFragment(),
					activity.getHomeFragment());
		}
	}

	/**
	 * Sorting and totalling run in CalculatePriceTask against a copy, and the live list is only
	 * rewritten in onPostExecute. Visibility here is decided from the list as passed, before the
	 * divider row is added: three real items show the list now and become four rows once the task
	 * finishes.
	 */
	private void processData(List<ProductChild> list,boolean needSetAdapter){		
		this.needSetAdapter=needSetAdapter;
		new CalculatePriceTask().execute(list, new ArrayList<ProductChild>(list));
		controlShopcarVisible(list);
	}
	
	private void initView() {
		ll_shopcar_empty = (LinearLayout) view
				.findViewById(R.id.shopcar_empty_state);
		tv_place_order = (CustomTextView) view
				.findViewById(R.id.tv_place_order);
		tv_place_order.setOnClickListener(this);

		tv_need_postage = (CustomTextView) view.findViewById(R.id.tv_need_postage);
		tv_total_price = (CustomTextView) view
				.findViewById(R.id.tv_place_order_total_price);
		tv_go_home = (CustomTextView) view.findViewById(R.id.tv_go_home);
		tv_go_home.setOnClickListener(this);
		tv_top_back = (CustomTextView) view.findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(this);
		lv_place_order = (ParentSwipeMenuListView) view
				.findViewById(R.id.lv_place_order);
		lv_place_order.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止回弹
		rl_place_order_bootom = (RelativeLayout) view
				.findViewById(R.id.rl_place_order_bootom);

		// Swipe
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Each row gets a single 60dp delete item, so index 0 in the click handler below means
			// delete.
			@Override
			public void create(SwipeMenu menu) {
				// 删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setWidth(DensityUtils.dp2px(getActivity(), 60));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				deleteItem.setTitleSize(13);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x4c, 0xcd,
						0xc2)));
				menu.addMenuItem(deleteItem);

			}
		};
		lv_place_order.setMenuCreator(creator);
		lv_place_order.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// Only index 0 exists; deletion waits for the confirm dialog.
				switch (index) {
				case 0:
					// 删除某一个产品
					DialogUtils.showConfirmDialog(getActivity(),
							"确实要删除这个宝贝吗", "确定", "取消", new DialogUtils.OkListener() {

								@Override
								public void ok() {
									deleteOneProduct(position);
								}

								@Override
								public void cancel() {
									return;
								}
							});

					break;
				}

			}
		});
		lv_place_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 如果不是失效的产品
				if(position!=normalList.size()){
					// The row at index normalList.size() is the divider inserted by
					// CalculatePriceTask, so every other row opens the detail page, failed items
					// included; with two buyable items the divider sits at position 2.
					shopCarUtils.goToPorductDetail(list.get(position).productNo);	
				}
			}
		});

		// The adapter is created here but attached to the list view only when setAdapter first
		// runs after data arrives.
		adapter = new PlaceOrderListAdapter(getActivity());
		setAddorMinusListerner();
		setOnSelectClickListener();
		setOnBundleSwipeListener();

	}

	private void setOnBundleSwipeListener() {
		adapter.setOnBundleSwipeDeleteListener(new PlaceOrderListAdapter.OnBundleSwipeDeleteListener() {

			@Override
			public void onDelete(final int position) {
				// Deletion from the adapter's own swipe path skips the confirm dialog used by the
				// menu.
				deleteOneProduct(position);
			}
		});

	}

	private void setOnSelectClickListener() {
		adapter.setOnSelectProductListener(new PlaceOrderListAdapter.OnSelectProductListener() {

			@Override
			public void onSelectClick() {
				// A selection toggle reprocesses the adapter's data without re-setting it, so
				// totals, selected IDs and postage follow the new selection.
				processData(adapter.getData(),false);
			}
		});

	}

	private void setAddorMinusListerner() {
		adapter.setAddorMinusListerner(new PlaceOrderListAdapter.OnAddorMinusListener() {

			@Override
			public void addClick(int position, int num) {
				if (list == null || list.size() == 0) {
					return;
				}
				product = list.get(position);
				// num is the quantity shown on the row; reaching canBuyQuantity stops the increase
				// with a low-stock toast.
				if (num == product.canBuyQuantity) {
					Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
					return;
				}
				num++;

				// 用户登录:获取server端数据
				if (application.isUserLoadFinish()) {
					// Requests go out only when no cart fetch is pending; the server is asked for
					// one unit more, and the local quantity changes only when the response
					// arrives.
					if (isOver) {
						url = HttpUrl.getUpdateProductInCarUrl(product.productId,HttpUrl.getUserId(getActivity()),"1","inc");
						updateProductNum(url, "inc",product);						
					}

				} else {
					// 用户没有登录:修改本地数据库
					int result = productService.addOrReduceOne(getActivity(),
							product.productId, "inc", 1);
					if (result > 0) {
						getProductsFromDb();
					}
				}

			}

			@Override
			public void minusClick(int position, int num) {
				if (list == null || list.size() == 0) {
					return;
				}
				product = list.get(position);
				// Quantities of one or less cannot go lower; otherwise the server or database is
				// asked to reduce by one.
				if (num == 1||num<=0) {
					Toast.makeText(getActivity(), "不能再减少了", Toast.LENGTH_SHORT).show();
					return;
				}

				num--;
				if (application.isUserLoadFinish()) {
					if (isOver) {
						url = HttpUrl.getUpdateProductInCarUrl(product.productId,
								HttpUrl.getUserId(getActivity()), "1","reduce");
						updateProductNum(url, "reduce",product);
					}
				}else{
					int result = productService.addOrReduceOne(getActivity(),product.productId, "reduce", 1);
					if (result > 0) {
						getProductsFromDb();
					}
				}

			}
		});

	}

	/**
	 * 删除用户某一个产品
	 * 
	 * @param position
	 */
	private void deleteOneProduct(int position) {
		// 本地有用户登录的时候
		if (application.isUserLoadFinish()) {
			// With nothing in list, a delete just reloads; otherwise the server is sent the row's
			// cart id while the database uses its product id.
			if (list.size() == 0) {
				getProductsFromNet();
			} else {
				deleteProductFromNet(list.get(position).id, HttpUrl.getUserId(getActivity()));
			}
		} else {
			// 用户未登陆的时候
			if (list.size() == 0) {
				getProductsFromDb();
			} else {
				deleteProductFromDb(list.get(position).productId);
			}
		}
	}

	private void setTotalPrice(double total) {
		// doubleKeep formats the total before the yuan sign is prefixed.
		String relResult = NumberUtil.doubleKeep(total);
		//获取需要支付的总金额
		tv_total_price.setText("￥" + relResult);
	}

	private void updateProductNum(String url, final String type,final ProductChild child) {
		// Without a network the request is dropped and the visible state is refreshed for the
		// current list.
		if (!NetWorkUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_connection_faile, Toast.LENGTH_SHORT)
					.show();
			DialogUtils.closeLodingDialog();
			controlShopcarVisible(list);
			return;
		}
		MyOkHttpUtils.getInstance().sendGet(getActivity(), url, new MyOkHttpUtils.OkCallBack() {
			// Per-request fields of this callback; if the map cannot be parsed they stay null and
			// the update is treated as refused.
			private String updateResult;
			private String stock;

			@Override
			public void onSucess(String response) {
				Gson gson = new Gson();
				ModifyProductNumRestult restult = gson.fromJson(response,
						ModifyProductNumRestult.class);
				try {
					JSONObject object = new JSONObject(restult.map
							.toString());
					updateResult = object.getString("isUpdateCart");
					stock = object.getString("productStock");

				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("I0001".equals(restult.flag)) {
                   // On success with isUpdateCart "true" the item's quantity moves by one locally,
                   // never below zero: 3 increased gives 4, and 1 reduced gives 0.
                   int lastNum=child.quantity;
          		   if ("true".equals(updateResult)) {
						if ("inc".equals(type)) {
							child.quantity =lastNum+1;
						} else if ("reduce".equals(type)) {
							if(lastNum-1<0){
								child.quantity=0;
							}else{
								child.quantity =lastNum-1;
							}
						}
						// 更新列表数据
						processData(list, false);				
						// processData(list, false) recomputes totals and the divider layout from
						// the new quantity; the adapter is only notified, not given the list
						// again.
						adapter.notifyDataSetChanged();
					} else {
						// A refused update with stock "0" shows the low-stock toast; other
						// refusals show nothing.
						if ("0".equals(stock)) {
							Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
						}					
					}
				}

			}

			@Override
			public void onFaile(Exception exception) {
				Toast.makeText(getActivity(),
						R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception + "");
			}
		});
	}

	private void deleteProductFromDb(String productId) {
		// A positive row count means success; the list is then reloaded and the cart count
		// refreshed from the database.
		int result = productService.deleteProduct(productId);
		if (result > 0) {
			Toast.makeText(getActivity(), R.string.product_delete_sucess, Toast.LENGTH_SHORT)
					.show();
			// 重新刷新数据
			getProductsFromDb();

			application.setUserShoppings(productService.getAllProductNum());
		} else {
			Toast.makeText(getActivity(), R.string.product_delete_failure, Toast.LENGTH_SHORT)
					.show();
			return;
		}

	}



	private void setAdapter(){		
		// The divide position equals normalList.size(), the divider's index in list; the adapter
		// is attached once, and later calls only replace its data.
		adapter.setDividePosition(normalList.size());
		adapter.setData(list);
		if(lv_place_order.getAdapter()==null){
			lv_place_order.setAdapter(adapter);			
		}
	}

	private void setAdapter(boolean needData) {
		if (needData) {
			setAdapter();
		}
	}

	private void judgeNeedPostage(final Double result) {
		// Logged-in users get the free-postage state from the server; otherwise 168 is used as the
		// threshold.
		if (application.isUserLoadFinish()) {
			// 已经登录
			getPostChangeFromNet(result);
		} else {
			setNeedPostChange(result, 168);
		}

	}

	private void getPostChangeFromNet(final Double result) {
		shopCarUtils.getShopCarPostChangeState(HttpUrl.getUserId(getActivity()), getIds(),
				new ShopCarUtils.OnGetPostChangeStateListener() {

					@Override
					public void getSucess(PostChangeState state) {
						// The request covers the selected IDs from getIds. A free-postage state
						// shows the free-postage footer and hides the postage view; otherwise
						// cartAmount is the threshold, and a null cartAmount leaves the footer
						// untouched.
						if (state.map.isfreeAffixation) {
							adapter.setFooterText("您已享受", "", "包邮");
							tv_need_postage.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else if (state.map.cartAmount != null) {
							double tagetPrice = Double
									.parseDouble(state.map.cartAmount);
							setNeedPostChange(result, tagetPrice);
						}
					}

					@Override
					public void getFailure() {
						// A failed lookup falls back to the same 168 threshold used for logged-out
						// users.
						setNeedPostChange(result, 168);
					}
				});
	}


	public void deleteProductFromNet(String cartId, String userId) {
		if (!NetWorkUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_connection_faile, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String url = HttpUrl.getDeleteProductUrl(cartId, userId);
		
		MyOkHttpUtils.getInstance().sendGet(getActivity(), url, new MyOkHttpUtils.OkCallBack() {

			@Override
			public void onSucess(String response) {
				Gson gson = new Gson();
				Result result = gson.fromJson(response, Result.class);
				// Success is matched with contains and triggers a fresh server fetch, which
				// reprocesses the list; other flags show nothing.
				if (result.flag.contains("I0001")) {
					Toast.makeText(getActivity(),
							R.string.product_delete_sucess, Toast.LENGTH_SHORT).show();
					// 重新刷新数据
					getProductsFromNet();
				}
			}

			@Override
			public void onFaile(Exception exception) {
				Toast.makeText(getActivity(),
						R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception + "");
			}
		});

	}

	// 跳转到下单界面
	private void goCloseOrder() {
		// order must already hold the response parsed in checkIsCanBuy.
		Intent intent = new Intent(getActivity(), CommitOrderActivity.class);
		intent.putExtra("msg", order);
		startActivity(intent);
	}

	private void checkIsCanBuy() {
		// Only the selected buyable product IDs are sent.
		String ids = getIds();
		
		String url = HttpUrl.getCloseOrderUrl(HttpUrl.getUserId(getActivity()), ids);
		MyOkHttpUtils.getInstance().sendGet(getActivity(), url, new MyOkHttpUtils.OkCallBack() {

			@Override
			public void onSucess(String response) {
				Gson goson = new Gson();
				Result result = goson.fromJson(response, Result.class);
				// Flags are matched by substring in this order, so the first branch whose text
				// occurs wins; "0006" and "0002" reload the cart from the server, and the other
				// branches only show a toast.
				if (result.flag.contains("I0001")) {
					// The same response is parsed twice, once as Result for the flag and once as
					// Order for the order screen.
					order = goson.fromJson(response, Order.class);
					goCloseOrder();
				} else if (result.flag.contains("NOSTOCK")) {
					// 无库存
					Toast.makeText(getActivity(),
							result.desc + ",无库存", Toast.LENGTH_SHORT).show();
				} else if (result.flag.contains("0006")) {
					Toast.makeText(getActivity(),
							"购物车内商品已变更", Toast.LENGTH_SHORT).show();
					// 重新刷新数据
					getProductsFromNet();
				} else if (result.flag.contains("OFFSITE")) {
					Toast.makeText(getActivity(),
							result.desc + ",已经下架", Toast.LENGTH_SHORT).show();
				} else if (result.flag.contains("NOTBUY")) {
					Toast.makeText(getActivity(),
							result.desc + ",不可购买", Toast.LENGTH_SHORT).show();
				} else if (result.flag.contains("0002")) {
					// 检查商品数量
					Toast.makeText(getActivity(),
							"请检查" + result.desc + "商品数量", Toast.LENGTH_SHORT).show();
					// 重新刷新数据
					getProductsFromNet();
				} else if(result.flag.contains("0402LEVERLLIMIT")){
					Toast.makeText(getActivity(), "您不是工会会员不可购买"+result.desc, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(),"下单失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFaile(Exception exception) {
				Toast.makeText(getActivity(),
						R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String getIds() {
		// Joins the selected IDs with commas and cuts the trailing comma, so [a, b] gives "a,b";
		// an empty selection returns an empty string.
		String ids = "";
		if(selectList.size()==0) return ids;
		StringBuffer buffer = new StringBuffer();
		for (String child : selectList) {
			buffer.append(child);
			buffer.append(",");
		}
		if (buffer.length() > 0) {
			ids = buffer.substring(0, buffer.length() - 1).toString();
		}
		return ids;
	}

	/**
	 * Public entry that reloads from the current source, server or database.
	 */
	public void refeshData() {
		getData();
	}

	// 根据数据个数控制购物车控件的可见性
	public void controlShopcarVisible(List<ProductChild> list) {
		// A null or empty list shows the empty state and hides the list and bottom bar. Otherwise
		// the bottom bar is made visible from a layout-change listener, so it appears once the
		// list view lays out.
		if (list != null && list.size() > 0) {
			if (ll_shopcar_empty.getVisibility() == View.VISIBLE) {
				ll_shopcar_empty.setVisibility(View.GONE);
			}
			lv_place_order.setVisibility(View.VISIBLE);
			lv_place_order.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
	            @Override
	            public void onLayoutChange(View v, int left, int top, int right, int bottom,
	                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
	                if(rl_place_order_bootom.getVisibility()==View.GONE){
	                	rl_place_order_bootom.setVisibility(View.VISIBLE);
	                }
	            }
	        });
			
		} else {
			ll_shopcar_empty.setVisibility(View.VISIBLE);
			rl_place_order_bootom.setVisibility(View.GONE);
			lv_place_order.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		// Closes a loading dialog that a pending fetch may have left open.
		DialogUtils.closeLodingDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			getActivity().onBackPressed();
			break;
		case R.id.tv_go_home:
			// Inside MainActivity the content is switched in place; from any other host the other
			// activities are told to finish, the static main activity is switched to home, and
			// this host finishes.
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();
				  goToHomeFragment(activity);
			} else {
				ActivityFinishManager.sendActivityFinish(getActivity());
				MainActivity activity = Constants.mainActivity;
				goToHomeFragment(activity);
				getActivity().finish();
			}
			break;
		case R.id.tv_place_order:
			// 促发下单操作
			if (application.isUserLoadFinish()) {
				// 用户已经登录
				if (list.size() > 0) {	
					// With items present, ordering needs at least one buyable and one selected
					// item before checkIsCanBuy runs; an empty list does nothing, and a logged-out
					// user is sent to login.
					if(normalList.size()==0){
						Toast.makeText(getActivity(), "购物车内商品不可购买", Toast.LENGTH_SHORT).show();
					}else if (selectList.size() == 0) {
						Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
					} else {
						checkIsCanBuy();
					}

				}

			} else {
				// 跳转到登录界面
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}

			break;
		}

	}

	private void setNeedPostChange(final Double result, double tagetPrice) {
		// Example: a total of 150 against 168 needs 18 more, shown in the buy-more footer with the
		// postage view visible; at 168 or more the free-postage footer shows and the view turns
		// invisible but keeps its space.
		if (tagetPrice > result) {
			double need = tagetPrice - result;
			adapter.setFooterText("再买",
					NumberUtil.doubleKeep(need) + "元", "即可包邮");
			tv_need_postage.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setFooterText("您已享受", "", "包邮");
			tv_need_postage.setVisibility(View.INVISIBLE);					
		    adapter.notifyDataSetChanged();
		}

	}
	/**
	 * Takes the live list and a copy as its two parameters; the copy is sorted and counted in the
	 * background and written back into the live list in onPostExecute.
	 */
	public class CalculatePriceTask extends AsyncTask<List<ProductChild>, Void, Double> {
		// Working copies filled off the main thread and copied to the fragment in onPostExecute.
		private final List<ProductChild> normalList = new ArrayList<ProductChild>();
		private final List<ProductChild> failureList = new ArrayList<ProductChild>();
		private final List<String> selectList = new ArrayList<String>();
		private int productNum;
		/**
		 * Captured when the task is built on the main thread, so the divider added by the previous
		 * run can be recognised and skipped.
		 */
		private final ProductChild lastDivider = failureDivider;
		private ProductChild divider;
		private List<ProductChild> target;
		private List<ProductChild> sorted;

		@Override
		protected Double doInBackground(List<ProductChild>... params) {
			double total = 0;
			// params[0] is the list to rewrite; params[1] is the working copy.
			target = params[0];
			List<ProductChild> list = params[1];
			// An empty copy leaves sorted null, so onPostExecute changes no fragment fields.
			if (list.size() > 0) {
				normalList.clear();
				failureList.clear();
				selectList.clear();
				productNum=0;
				for (ProductChild product : list) {
					// The identity check drops the old divider, so repeated runs don't stack
					// divider rows.
					if (product == lastDivider) {
						continue;
					}
					// Quantities are counted before the failure test, so failed items count toward
					// productNum but never toward total.
					productNum+=product.quantity;
					// An empty bugFlag or "1" means buyable; any other value moves the item to
					// failureList.
					if (!TextUtils.isEmpty(product.bugFlag)&&!"1".equals(product.bugFlag)) {
						failureList.add(product);
						continue;
					}
					// An empty or "right" isSelect counts as selected; the item joins normalList
					// either way. Example: a selected item with unitprice "10" and quantity 2 adds
					// 20 to total.
					if ((TextUtils.isEmpty(product.isSelect) || product.isSelect
							.equals("right"))) {
						if (product.productId != null) {
							selectList.add(product.productId);
						}					
						if (product.unitprice != null) {
							total += Double.parseDouble(product.unitprice)* product.quantity;
						}
					}
					normalList.add(product);
						
				}
				// 每一种商品汇总
				list.clear();
				list.addAll(normalList);
				// 加入失效的数据
				ProductChild  product=new Products().new ProductChild();
				product.bugFlag="3";
				list.add(product);
				list.addAll(failureList);
				divider = product;
				sorted = list;
			}
			return total;
		}

		@Override
		protected void onPostExecute(Double result) {
			// Results reach the fragment fields only here, on the main thread.
			if (sorted != null) {
				target.clear();
				target.addAll(sorted);
				ShopCarFragmen.this.normalList.clear();
				ShopCarFragmen.this.normalList.addAll(normalList);
				ShopCarFragmen.this.failureList.clear();
				ShopCarFragmen.this.failureList.addAll(failureList);
				ShopCarFragmen.this.selectList.clear();
				ShopCarFragmen.this.selectList.addAll(selectList);
				ShopCarFragmen.this.productNum = productNum;
				failureDivider = divider;
			}
			// This list is the fragment's field; when it is empty the adapter, postage and totals
			// are left as they were.
			if (list!=null&&list.size() == 0) {
				return;
			}
			setAdapter(needSetAdapter);
			// 设置adapter
			judgeNeedPostage(result);
			setTotalPrice(result);
			application.setUserShoppings(ShopCarFragmen.this.productNum);
		}

	}
}

/*
 * Shows one order's details fetched from the server and offers actions that depend on the order's
 * state. onCreate binds the views, reads the order id from the "msg" extra and requests the
 * details. When the response carries the success flag, the parsed OrderDetail fills the product
 * list, address, payment, invoice and price rows. Both the displayed state and the button actions
 * come from the shared Constants.CURRENT_ORDER_STATE, and the actions use
 * Constants.CURRENT_PAY_ORDER_ID, so a caller sets these before starting the activity. The rebuy
 * path builds a cart request off the UI thread in ReBuyTask; on success it closes the orders
 * screen and this one and switches to the shopping cart.
 */
package com.dravovik.shopcar;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.ShowProductsInOrderDetailsAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.OrderDetail;
import com.dravovik.bean.OrderDetail.Address;
import com.dravovik.bean.OrderDetail.Invoice;
import com.dravovik.bean.OrderDetail.OrderInfo;
import com.dravovik.bean.OrderDetail.ProductInfo;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.OrderUtils;
import com.dravovik.utils.OrderUtils.OnDeleteListener;
import com.dravovik.utils.OrderUtils.OnUpdateListener;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the back, cancel and commit views registered in initView, and dispatches on
 * the view id.
 */
public class OrderDetailsActivity extends BaseActivity implements
		OnClickListener {
	protected static final String TAG = OrderDetailsActivity.class
			.getSimpleName();
	private CustomTextView tv_take_order_name;
	private CustomTextView tv_take_order_phone;
	private CustomTextView tv_take_order_address;
	private CustomTextView tv_order_state;
	private CustomTextView tv_order_number;
	private CustomTextView tv_select_pay_way;
	private CustomTextView tv_select_dispatching_time;
	private CustomTextView tv_select_invoice;
	private CustomTextView tv_goods_price;
	private CustomTextView tv_postage_change;
	private CustomTextView tv_gift_card_price;
	private CustomTextView tv_real_price;
	private CustomTextView tv_order_time;
	private CustomTextView tv_cancle_order;
	private CustomTextView tv_commit_order_bt;
	/**
	 * Last parsed server response. It stays null until a request succeeds, which onClick checks
	 * before starting payment.
	 */
	private OrderDetail orderDetail;
	private IsgoApplication application;
	/**
	 * Read from the "msg" extra. It is null when the intent has no extras, and it is still passed
	 * to the URL builder in that case.
	 */
	private String orderId;
	private CustomTextView tv_top_back;
	private CustomTextView tv_top_tittle;
	private ShowProductsInOrderDetailsAdapter adapter;
	private MyListView lv_show_product;
	private RelativeLayout rl_union_card;
	private TextView tv_union_card_price;
	private OrderUtils orderUtils;
	/**
	 * Products of the first sub-order, kept so the rebuy action can resend them. It is null until
	 * details load.
	 */
	private List<ProductInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details_layout);

		orderUtils = new OrderUtils(OrderDetailsActivity.this);
		application = (IsgoApplication) getApplication();
		// initView must run before proceData because the network callback writes into the views
		// that initView binds.
		initView();
		proceData();        
	}

	private void proceData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("msg");
		}
		// The request is made even when no order id was found in the extras.
		getDetailsFromNet(orderId);
	}

	private void getDetailsFromNet(String orderId) {
		// Without a connection the method shows a toast and returns before the loading dialog is
		// shown, so there is nothing to close.
		boolean network = NetWorkUtils.isNetworkConnected(this);
		if (!network) {
			Toast.makeText(OrderDetailsActivity.this,
					R.string.network_connection_faile, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		DialogUtils.showLodingDialog(OrderDetailsActivity.this);
		String requestUrl = HttpUrl.getOrderDetailsUrl(HttpUrl.getUserId(this),
				orderId);
		MyOkHttpUtils.getInstance().sendGet(OrderDetailsActivity.this,
				requestUrl, new OkCallBack() {

					@Override
					public void onSucess(String response) {
						Gson gson = new Gson();
						// The whole body is parsed into OrderDetail. Views are filled only when
						// flag equals "I0001"; otherwise the screen stays unfilled. The loading
						// dialog is closed in both cases.
						orderDetail = gson.fromJson(response,
								OrderDetail.class);
						if ("I0001".equals(orderDetail.flag)) {
							setOrderDetails(orderDetail);
						}
						DialogUtils.closeLodingDialog();
					}

					@Override
					public void onFaile(Exception e) {
						Toast.makeText(OrderDetailsActivity.this,
								R.string.network_connection_faile,
								Toast.LENGTH_SHORT).show();
						LogUtil.e(TAG, e + "");
						DialogUtils.closeLodingDialog();
					}
				});

	}

	protected void setOrderDetails(OrderDetail orderDetail) {
		// The adapter is created once and reused if details are set again.
		if (adapter == null) {
			adapter = new ShowProductsInOrderDetailsAdapter(
					OrderDetailsActivity.this);
		}
		String orderType = orderDetail.datas.type;
		// Type "30" shows the union card row and switches the adapter into its union-product mode.
		// Every other type, null included, hides the row and clears that mode.
		if ("30".equals(orderType)) {
			rl_union_card.setVisibility(View.VISIBLE);
			adapter.setIsUnionProduct(true);

		} else {
			rl_union_card.setVisibility(View.GONE);
			adapter.setIsUnionProduct(false);
		}
		// Only the first sub-order's products are listed, and get(0) requires subOrderDetails to
		// hold at least one entry.
		OrderInfo orderInfo = orderDetail.datas.subOrderDetails.get(0);
		list = orderInfo.orderDetailMid;
		adapter.setData(list);
		lv_show_product.setAdapter(adapter);
		tv_order_number.setText("订单号:" + orderDetail.datas.orderId);
		// The state label comes from the shared constant, not from this response.
		setOrderState(Constants.CURRENT_ORDER_STATE);
		setAddress(orderDetail.datas.address);
		setPayWay(orderDetail.datas.payType);
		tv_union_card_price.setText("￥" + orderDetail.datas.unionDiscountPrice);
		tv_select_dispatching_time.setText(orderDetail.datas.sendTime);
		setInvoiceInfo(orderDetail.datas.invoiceObj);
		tv_goods_price.setText("￥"
				+ NumberUtil.doubleKeep(orderDetail.datas.productCost));
		// Shown postage is the charge minus the waived part. For example, affixation 12 and
		// freeAffixation 2 gives 10 before NumberUtil.doubleKeep formats it.
		double postage = orderDetail.datas.affixation
				- orderDetail.datas.freeAffixation;
		tv_postage_change.setText("￥" + NumberUtil.doubleKeep(postage));
		tv_gift_card_price.setText("￥"
				+ NumberUtil.doubleKeep(orderDetail.datas.doublePresentCartAmount));
		// The displayed total adds the amount still to collect to the amount already paid. For
		// example, gathering 30.5 and paid 20 gives 50.5 before formatting.
		double realprice = orderDetail.datas.gathering + orderDetail.datas.paid;
		tv_real_price.setText("￥" + NumberUtil.doubleKeep(realprice));
		tv_order_time.setText(orderDetail.datas.orderdate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case the activity is destroyed while a request is still
		// pending.
		DialogUtils.closeLodingDialog();
	}

	private void setInvoiceInfo(Invoice invoiceObj) {
		// A true flag shows the invoice-requested text; false shows the no-invoice text.
		if (invoiceObj.flag) {
			tv_select_invoice.setText("开具发票");
		} else {
			tv_select_invoice.setText("不开发票");
		}
	}

	private void setPayWay(String payId) {
		// Only pay type "01" shows cash on delivery. Every other value, null included, shows
		// online payment.
		if ("01".equals(payId)) {
			tv_select_pay_way.setText("货到付款");
		} else {
			tv_select_pay_way.setText("在线支付");
		}
	}

	private void setAddress(Address address) {
		tv_take_order_name.setText("收货人:" + address.name);
		tv_take_order_address.setText("收货地址: " + address.address);
		tv_take_order_phone.setText(address.mobile);
	}

	/**
	 * Each recognised state sets the label and its colour, plus the texts and visibility of the
	 * two buttons that onClick reacts to. Red marks the two awaiting-payment states. An
	 * unrecognised state leaves the views as they were inflated.
	 */
	private void setOrderState(String dataType) {
		if ("DSKORDER".equals(dataType)) {
			tv_order_state.setTextColor(Color.parseColor("#F42643"));
			tv_order_state.setText("待支付");
			tv_cancle_order.setText("取消订单");
			tv_commit_order_bt.setText("立即支付");
			tv_cancle_order.setVisibility(View.VISIBLE);
		} else if ("CGORDER".equals(dataType)) {
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("已完成");
			tv_cancle_order.setText("删除订单");
			tv_commit_order_bt.setText("再次购买");
			tv_cancle_order.setVisibility(View.VISIBLE);
		} else if ("SBORDER".equals(dataType)) {
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("订单失败");
			tv_cancle_order.setText("删除订单");
			tv_commit_order_bt.setText("再次购买");
			tv_cancle_order.setVisibility(View.VISIBLE);
		} else if ("DSHORDER".equals(dataType)
				|| "HDFKQRORDER".equals(dataType)
				|| "HDFKDSHORDER".equals(dataType)) {
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("待收货");
			tv_cancle_order.setVisibility(View.GONE);
			tv_commit_order_bt.setText("配送中");
		} else if ("QXORDER".equals(dataType)) {
			// Cancelled and expired orders hide the commit view and relabel the cancel view as
			// delete, leaving its visibility unchanged.
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("已取消");
			tv_commit_order_bt.setVisibility(View.GONE);
			tv_cancle_order.setText("删除订单");
		} else if ("ZDSXORDER".equals(dataType)) {
			tv_order_state.setTextColor(Color.parseColor("#333333"));
			tv_order_state.setText("已失效");
			tv_commit_order_bt.setVisibility(View.GONE);
			tv_cancle_order.setText("删除订单");
		} else if ("HDFKDQRORDER".equals(dataType)) {
			tv_order_state.setTextColor(Color.parseColor("#F42643"));
			tv_order_state.setText("待支付");
			tv_cancle_order.setText("取消订单");
			tv_commit_order_bt.setText("等待确认");
			tv_cancle_order.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		ScrollView sv_order_detail = (ScrollView) findViewById(R.id.sv_order_detail);
		// Disables over-scroll effects on the details scroll view.
		sv_order_detail
				.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		rl_union_card = (RelativeLayout) findViewById(R.id.rl_union_card);
		tv_union_card_price = (TextView) findViewById(R.id.tv_union_card_price);
		lv_show_product = (MyListView) findViewById(R.id.lv_show_product);
		tv_order_state = (CustomTextView) findViewById(R.id.tv_order_state);
		tv_order_number = (CustomTextView) findViewById(R.id.tv_order_number);
		tv_take_order_name = (CustomTextView) findViewById(R.id.tv_take_order_name);
		tv_take_order_phone = (CustomTextView) findViewById(R.id.tv_take_order_phone);
		tv_take_order_address = (CustomTextView) findViewById(R.id.tv_take_order_address);
		tv_select_pay_way = (CustomTextView) findViewById(R.id.tv_select_pay_way);
		tv_select_dispatching_time = (CustomTextView) findViewById(R.id.tv_select_dispatching_time);
		tv_select_invoice = (CustomTextView) findViewById(R.id.tv_select_invoice);
		tv_goods_price = (CustomTextView) findViewById(R.id.tv_goods_price);
		tv_gift_card_price = (CustomTextView) findViewById(R.id.tv_gift_card_price);
		tv_postage_change = (CustomTextView) findViewById(R.id.tv_postage_change);
		tv_real_price = (CustomTextView) findViewById(R.id.tv_real_price);
		tv_order_time = (CustomTextView) findViewById(R.id.tv_order_time);
		tv_cancle_order = (CustomTextView) findViewById(R.id.tv_cancle_order);
		tv_commit_order_bt = (CustomTextView) findViewById(R.id.tv_commit_order_bt);

		tv_cancle_order.setOnClickListener(this);
		tv_commit_order_bt.setOnClickListener(this);
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_back.setOnClickListener(this);
		tv_top_tittle.setText("订单详情");
	}

	@Override
	public void onClick(View v) {
		// Actions follow the shared state constant, the same value setOrderState used for the
		// labels.
		String dataType = Constants.CURRENT_ORDER_STATE;
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.tv_commit_order_bt:
			// Payment needs loaded details because the amount is copied from gathering into the
			// shared price constant. The payment screen then opens with the shared order id as its
			// "msg" extra.
			if ("DSKORDER".equals(dataType) && orderDetail != null
					&& orderDetail.datas != null) {
				Constants.CURRENT_ORDER_PRICE = orderDetail.datas.gathering
						+ "";
				Constants.CURRENT_ORDER_NUM = 1;
				Constants.CURRENT_ORDER_PAY_WAY = "在线支付";
				Intent intent = new Intent(this, OnLinePayActivity.class);
				intent.putExtra("msg", Constants.CURRENT_PAY_ORDER_ID);
				startActivity(intent);
			} else if ("QXORDER".equals(dataType)
					|| "ZDSXORDER".equals(dataType)) {
				// The screen closes only after the delete reports success through the listener.
				orderUtils.deleteOrder(HttpUrl.getUserId(this),
						Constants.CURRENT_PAY_ORDER_ID,
						new OnDeleteListener() {

							@Override
							public void onSucess() {
								finish();
							}
						});
			} else if (("CGORDER".equals(dataType) || "SBORDER".equals(dataType))
					&& list != null) {
				// 再次购买：把订单中的商品重新加入购物车
				new ReBuyTask().execute(list);
			}
			break;
		case R.id.tv_cancle_order:
			// Orders awaiting payment or awaiting confirmation are cancelled. Finished, failed,
			// cancelled and expired orders are deleted, and the screen closes when the delete
			// succeeds.
			if ("DSKORDER".equals(dataType) || "HDFKDQRORDER".equals(dataType)) {
				orderUtils.cancleOrder(HttpUrl.getUserId(this),
						Constants.CURRENT_PAY_ORDER_ID, true);
			} else if ("CGORDER".equals(dataType) || "SBORDER".equals(dataType)
					|| "QXORDER".equals(dataType)
					|| "ZDSXORDER".equals(dataType)) {
				orderUtils.deleteOrder(HttpUrl.getUserId(this),
						Constants.CURRENT_PAY_ORDER_ID,
						new OnDeleteListener() {

							@Override
							public void onSucess() {
								finish();
							}
						});
			}
			break;
		default:
			break;
		}

	}
	@Override
	protected void onStop() {
		// Clears the shared orders-activity reference whenever this screen stops. ReBuyTask checks
		// that reference for null before finishing it.
		Constants.myOrdersActivity = null;
		super.onStop();
	}
	/**
	 * Builds the add-to-cart payload on a background thread. onPostExecute then posts it through
	 * orderUtils on the main thread.
	 */
	class ReBuyTask extends
			AsyncTask<List<ProductInfo>, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(List<ProductInfo>... params) {
			// The payload is a userId plus a datas array with one entry per product. The array is
			// attached before it is filled, and the entries added later still appear in it because
			// the object holds the same array.
			JSONObject objectTemp = new JSONObject();
			JSONArray array = new JSONArray();
			try {
				objectTemp.put("userId", HttpUrl.getUserId(OrderDetailsActivity.this));
				objectTemp.put("datas", array);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Only the first argument list is used. Each product is re-added with quantity 1
			// whatever amount was originally ordered, and an entry that fails to serialise is
			// skipped.
			List<ProductInfo> productInfos = params[0];
			for (ProductInfo orderInfo : productInfos) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("productId", orderInfo.productId);
					jsonObject.put("customerId", HttpUrl.getUserId(OrderDetailsActivity.this));
					jsonObject.put("quantity", 1);
					array.put(jsonObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return objectTemp;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			// A success flag shows a toast, finishes the orders list screen if it is still
			// referenced, switches the main screen to the cart and finishes this activity. Any
			// other flag only shows a failure toast.
			orderUtils.Buy(result, new OnUpdateListener() {
				
				@Override
				public void updateSucess(String response) {
					Gson gson = new Gson();
					com.dravovik.bean.Result result = gson.fromJson(response, com.dravovik.bean.Result.class);
					boolean sucess = "I0001".equals(result.flag);
					if (sucess) {
						Toast.makeText(OrderDetailsActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						if (Constants.myOrdersActivity != null) {
							Constants.myOrdersActivity.finish();
						}
						Constants.myOrdersActivity = null;
						orderUtils.swtichToShopCar(Constants.mainActivity);
						OrderDetailsActivity.this.finish(); 
						
					} else {
						Toast.makeText(OrderDetailsActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					}
						
				}
				
				@Override
				public void updateFail(String result) {
					// Transport failure: shows the network toast and logs the message; the screen
					// stays open so the user can retry.
					Toast.makeText(OrderDetailsActivity.this, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
					LogUtil.e(TAG, result+"");
				}
			});;
		}
	}
}

/*
 * Drives an order-confirmation screen. It reads an Order from the launching intent's "msg" extra
 * and fills the address, product rows, delivery time, invoice, payment and price views from it.
 * Each choice can be changed on a sub-screen, and the result comes back through onActivityResult
 * under request codes 1 to 5. The payable amount is kept in postAge and relaPrice and recomputed
 * when the address changes; gift cards only lower the displayed total. Submitting joins product
 * ids on a background task, posts the order JSON, and on flag "I0001" opens either the order-done
 * screen or the online-payment screen, passing price, count, pay way and pay order id through
 * static Constants fields.
 */
package com.dravovik.shopcar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Addresss;
import com.dravovik.bean.CommitOrderResult;
import com.dravovik.bean.Order;
import com.dravovik.bean.PostData;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.CommitOrderUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.utils.ViewUtils;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认界面
 */
public class CommitOrderActivity extends BaseActivity implements
		View.OnClickListener,Constant {

	private CustomTextView tv_disptching_details, tv_commit_order_bt;

	private RelativeLayout rl_take_address, rl_have_address,
			rl_dispaching_details, rl_invoice_details, rl_single_goods,
			rl_more_goods, rl_commit_order_pay_way, rl_gift_card,rl_benefit_card_change;

	private CustomTextView tv_none_address, tv_take_order_name,
			tv_take_order_phone, tv_take_address;

	private CustomTextView tv_single_name, tv_item_real_price;
	private LinearLayout ll_attr;
	private CustomTextView tv_post_age_calculate, tv_goods_total_price,
			tv_real_total_price_num, tv_postage_change,tv_gift_card_price;

	private CustomTextView tv_select_pay_way, tv_select_invoice,
			tv_select_dispatching_time, tv_select_gift_card;

	private CustomTextView tv_single_goods_num, tv_goods_total_num,
			tv_gift_card_num;
	private TextView tv_more_suit_flag, tv_single_suit_flag,tv_benefit_card_price;
	//单个商品时显示的图片
	private ImageView iv_item_single_icon;

	// 8个ImageView
	private ImageView iv_goods_thumbnail1, iv_goods_thumbnail2,
			iv_goods_thumbnail3, iv_goods_thumbnail4, iv_goods_thumbnail1_bg,
			iv_goods_thumbnail2_bg, iv_goods_thumbnail3_bg,
			iv_goods_thumbnail4_bg;

	/**
	 * Holds the four thumbnail views in slot order so setImages can fill them by index; images_bg
	 * holds the matching backgrounds at the same indexes.
	 */
	private ImageView[] images = new ImageView[4];
	private ImageView[] images_bg = new ImageView[4];

	/**
	 * Set only in initData from the intent extras; most methods read order.datas without a null
	 * check, so they rely on that extra having been present.
	 */
	private Order order;
	private LinearLayout.LayoutParams params;
	private ScrollView sv_commit_order;
	private IsgoApplication application;
	private SharedPreferences sp;
	private LinearLayout ll_commit_show;
	private ListView lv_commit_show;

	private ViewUtils viewUtils;
	private Order.ProductItem singlePoroductItem;

	private ShopCarUtils shopCarUtils;
	/**
	 * postAge is shipping minus free shipping, and relaPrice is the goods total plus postAge minus
	 * any union discount. Gift-card deductions are applied to the views only and never stored back
	 * into relaPrice, so setNoneCardPrice can restore the undiscounted total.
	 */
	private double postAge,relaPrice;
	private String cardsStr;
	private String cardsString;
	/**
	 * Stays null until the card screen returns a list; after that it drives both the displayed
	 * deduction and the presentCards value sent by commitOrder.
	 */
	private List<Order.Card> cardList = null;

	public String content;
	public boolean flag;
	public String headerContent;
	public String headerType;
	public String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_order_layout);
		Constants.commitOrderActivity=this;
		application = (IsgoApplication) getApplication();
		// initView must run first: ProcessOrderData writes into the views it looks up and reads
		// the sp preferences it opens.
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The "config" preferences supply the saved delivery time and invoice choice used later by
		// setDefaultSendTime and setInvoiceType.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		tv_single_goods_num = (CustomTextView) findViewById(R.id.tv_goods_num);
		tv_commit_order_bt = (CustomTextView) findViewById(R.id.tv_commit_order_bt);
		tv_single_name = (CustomTextView) findViewById(R.id.tv_single_item_name);
		ll_attr = (LinearLayout) findViewById(R.id.ll_single_order_item_attr);
		tv_item_real_price = (CustomTextView) findViewById(R.id.tv_item_real_price);
		tv_post_age_calculate = (CustomTextView) findViewById(R.id.tv_post_age_calculate);
		rl_benefit_card_change=(RelativeLayout)findViewById(R.id.rl_benefit_card_change);
		tv_benefit_card_price=(TextView)findViewById(R.id.tv_benefit_card_price);
		tv_more_suit_flag = (TextView) findViewById(R.id.tv_more_suit_flag);
		tv_single_suit_flag = (TextView) findViewById(R.id.tv_single_suit_flag);
		
		CustomTextView tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		CustomTextView tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);

		rl_take_address = (RelativeLayout) findViewById(R.id.rl_take_address);
		rl_have_address = (RelativeLayout) findViewById(R.id.rl_have_address);
		rl_dispaching_details = (RelativeLayout) findViewById(R.id.rl_dispaching_details);
		tv_disptching_details = (CustomTextView) findViewById(R.id.tv_disptching_details);
		rl_invoice_details = (RelativeLayout) findViewById(R.id.rl_invoice_details);

		rl_gift_card = (RelativeLayout) findViewById(R.id.rl_gift_card);

		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_back.setOnClickListener(this);
		rl_take_address.setOnClickListener(this);
		rl_dispaching_details.setOnClickListener(this);
		rl_invoice_details.setOnClickListener(this);
		rl_gift_card.setOnClickListener(this);

		tv_top_tittle.setText("结算");

		// 收货信息
		tv_take_address = (CustomTextView) findViewById(R.id.tv_take_order_address);
		tv_take_order_name = (CustomTextView) findViewById(R.id.tv_take_order_name);
		tv_take_order_phone = (CustomTextView) findViewById(R.id.tv_take_order_phone);
		tv_none_address = (CustomTextView) findViewById(R.id.tv_none_address);

		ll_commit_show = (LinearLayout) findViewById(R.id.ll_commit_show);

		// 价格信息
		tv_postage_change = (CustomTextView) findViewById(R.id.tv_postage_change);
		tv_gift_card_price=(CustomTextView) findViewById(R.id.tv_gift_card_price);
		tv_real_total_price_num = (CustomTextView) findViewById(R.id.tv_real_total_price_num);
		tv_goods_total_price = (CustomTextView) findViewById(R.id.tv_goods_total_price);
		rl_commit_order_pay_way = (RelativeLayout) findViewById(R.id.rl_commit_order_pay_way);
		rl_commit_order_pay_way.setOnClickListener(this);
		tv_select_pay_way = (CustomTextView) findViewById(R.id.tv_select_pay_way);
		tv_select_invoice = (CustomTextView) findViewById(R.id.tv_select_invoice);
		tv_select_dispatching_time = (CustomTextView) findViewById(R.id.tv_select_dispatching_time);
		tv_select_gift_card = (CustomTextView) findViewById(R.id.tv_select_gift_card);

		tv_goods_total_num = (CustomTextView) findViewById(R.id.tv_goods_total_num);
		tv_gift_card_num = (CustomTextView) findViewById(R.id.tv_gift_card_num);
		rl_single_goods = (RelativeLayout) findViewById(R.id.rl_single_goods);
		rl_more_goods = (RelativeLayout) findViewById(R.id.rl_more_goods);
		iv_item_single_icon = (ImageView) findViewById(R.id.iv_item_single_icon);
		iv_goods_thumbnail1 = (ImageView) findViewById(R.id.iv_goods_thumbnail1);
		iv_goods_thumbnail2 = (ImageView) findViewById(R.id.iv_goods_thumbnail2);
		iv_goods_thumbnail3 = (ImageView) findViewById(R.id.iv_goods_thumbnail3);
		iv_goods_thumbnail4 = (ImageView) findViewById(R.id.iv_goods_thumbnail4);
		iv_goods_thumbnail1_bg = (ImageView) findViewById(R.id.iv_goods_thumbnail1_bg);
		iv_goods_thumbnail2_bg = (ImageView) findViewById(R.id.iv_goods_thumbnail2_bg);
		iv_goods_thumbnail3_bg = (ImageView) findViewById(R.id.iv_goods_thumbnail3_bg);
		iv_goods_thumbnail4_bg = (ImageView) findViewById(R.id.iv_goods_thumbnail4_bg);
		// Index i in images and images_bg refers to the same thumbnail slot, so the two arrays
		// must stay in step.
		images[0] = iv_goods_thumbnail1;images[1] = iv_goods_thumbnail2;images[2] = iv_goods_thumbnail3;images[3] = iv_goods_thumbnail4;
		images_bg[0] = iv_goods_thumbnail1_bg;images_bg[1] = iv_goods_thumbnail2_bg;images_bg[2] = iv_goods_thumbnail3_bg;images_bg[3] = iv_goods_thumbnail4_bg;

		sv_commit_order = (ScrollView) findViewById(R.id.sv_commit_order);
		sv_commit_order.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tv_commit_order_bt.setOnClickListener(this);
		
		// The address block starts hidden; setAddress shows it only once an address with non-empty
		// text is known.
		shopCarUtils=new ShopCarUtils(this);
		//设置收货地址不可见
		controlAddressVisible(false);
	}
	
	/**
	 * 根据是否含有联合购商品控制优惠金额的显示与隐藏
	 */
	private void controlUnitoinCardEnable(){
		// Uses the same test that ProcessOrderData and setPostOrCardPrice use to decide whether
		// unionDiscountPrice is subtracted, so the discount row is visible exactly when the
		// discount is part of the total.
		if(isHaveUnionProduct()){
			rl_benefit_card_change.setVisibility(View.VISIBLE);
		}else{
			rl_benefit_card_change.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.tv_commit_order_bt:
			// With no sub-orders a tap does nothing and the button stays enabled.
			if(order.datas.subOrderDetails.size()>0){
				// Whether an address has been chosen is read from the visibility of the address
				// block, which controlAddressVisible keeps in step with the address data.
				if (rl_have_address.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// 提交订单
				//保存订单实付金额
				String priceStr = tv_real_total_price_num.getText().toString().trim();
				// Drops the leading currency sign that every setter of this view prepends, e.g.
				// "￥12.50" becomes "12.50". The text already reflects any gift-card deduction.
				String price=priceStr.substring(1);
				
				Constants.CURRENT_ORDER_PRICE = price;
				Constants.CURRENT_ORDER_NUM = order.datas.subOrderDetails.size();
				Constants.CURRENT_ORDER_PAY_WAY = tv_select_pay_way.getText()
						.toString().trim();
				// Disabled to block repeat submissions; commitOrder re-enables it on network
				// failure or on any flag other than "I0001".
				tv_commit_order_bt.setEnabled(false);
				// CommitTask joins the product ids on a worker thread, then calls commitOrder on
				// the main thread from onPostExecute.
				new CommitTask().execute(order);
			}
			break;
		case R.id.rl_take_address:
			Intent addressIntent = new Intent(this, SelectGiftCarOrAddressdActivity.class);
			addressIntent.putExtra("select_type", "address_type");
			// Request code 4 is handled by case 4 in onActivityResult; the other sub-screens below
			// use codes 1, 2, 3 and 5 in the same way.
			startActivityForResult(addressIntent, 4);
			break;
		case R.id.rl_commit_order_pay_way:
			// Passes the payment screen the current pay code, whether any sub-order has
			// productTypeId "3" or "18", and whether union products are present. A JSONException
			// is only printed, and the screen opens anyway.
			JSONObject object = new JSONObject();
			try {
				object.put("payType", order.datas.payType);
				object.put("isAssign", checkIsAssign(order));
				object.put("isUnionOrder", isHaveUnionProduct());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent payIntent = new Intent(this, SelectPayWayActivity.class);
			payIntent.putExtra("msg", object.toString());
			startActivityForResult(payIntent, 1);
			break;
		case R.id.rl_dispaching_details:
			Intent dispatchingIntent = new Intent(this, SelectDispatchingActivity.class);
			dispatchingIntent.putExtra("sendTime", tv_select_dispatching_time
					.getText().toString().trim());
			startActivityForResult(dispatchingIntent, 2);
			break;
		case R.id.rl_invoice_details:
			Intent invoicIntent = new Intent(this, SelectInvoiceActivity.class);
			invoicIntent.putExtra("msg", order.datas.invoiceObj);
			startActivityForResult(invoicIntent, 3);
			break;

		case R.id.rl_gift_card:
			Intent gitfcardIntent = new Intent(this, SelectGiftCarOrAddressdActivity.class);
			gitfcardIntent.putExtra("select_type", "card_type");
			// This cast only succeeds when the runtime list class implements Serializable;
			// otherwise a ClassCastException is thrown here.
			gitfcardIntent.putExtra("msg", (Serializable) order.datas.presentCards);
			startActivityForResult(gitfcardIntent, 5);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否指派
	 * @param order
	 * @return
	 */
	private boolean checkIsAssign(Order order) {
		List<Order.OrderItem> orderList=order.datas.subOrderDetails;
		for(Order.OrderItem orderItem:orderList){
			// Returns at the first matching sub-order; an empty list gives false. Calling equals
			// on the literal keeps a null productTypeId from throwing.
			if("3".equals(orderItem.productTypeId)||"18".equals(orderItem.productTypeId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取所有商品ID
	 * @param order
	 * @return
	 */
	private String getPorductIds(Order order) {
		// Joins every productId across all sub-orders with commas, including "bundledsub" items,
		// unlike getAllProductList. For example, ids 11, 12 and 20 give "11,12,20", and no
		// products give "".
		StringBuffer buffer=new StringBuffer();
		List<Order.OrderItem> orderList=order.datas.subOrderDetails;
		for (Order.OrderItem orderItem : orderList) {
			List<Order.ProductItem> productList=orderItem.orderDetailMid;
			for(Order.ProductItem productItem:productList){
				buffer.append(productItem.productId);
				buffer.append(",");
			}
		}
		if(buffer.length()>0){
			// Removes the trailing comma left by the loop.
			buffer.deleteCharAt(buffer.length()-1);
			return buffer.toString();
		}
		return "";
	}

	/**
	 * 提交订单
	 */
	private void commitOrder(Order order,String result) {
		JSONObject object = new JSONObject();
		JSONObject invoiceObj = new JSONObject();
		Order.InvoiceObj invoice = order.datas.invoiceObj;
		try {
			// invoice must be non-null here; setInvoiceType() has already dereferenced it during
			// setup. Without an invoice the same keys are still sent, with empty texts.
			if (invoice.flag) {
				invoiceObj.put("content", invoice.content);
				invoiceObj.put("headerContent", invoice.headerContent);
				invoiceObj.put("headerType", invoice.headerType);
				invoiceObj.put("type", "ps");
				invoiceObj.put("flag", invoice.flag);
			} else {
				invoiceObj.put("content", "");
				invoiceObj.put("headerContent", "");
				invoiceObj.put("headerType", "");
				invoiceObj.put("type", "ps");
				invoiceObj.put("flag", invoice.flag);
			}
			object.put("userId", HttpUrl.getUserId(this));
			object.put("payTypeId", order.datas.payType);
			// Guards a null address by sending an empty id, although the visibility check in
			// onClick normally stops submission before this point.
			if(order.datas.address!=null){
				object.put("userAddressId", order.datas.address.uuid);
			}else{
				object.put("userAddressId", "");
			}
			object.put("invoice", invoiceObj);
			// Sends the chosen card numbers joined with ";", or "" when no cards were chosen.
			object.put("presentCards",getAllCardNumber(cardList));
			object.put("sendTime", tv_select_dispatching_time.getText()
					.toString().trim());
			object.put("productIds", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(this,HttpUrl.getCommitOrderUrl(),object,
				new MyOkHttpUtils.OkCallBack() {
			@Override
			public void onFaile(Exception exception) {
				Toast.makeText(CommitOrderActivity.this, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				tv_commit_order_bt.setEnabled(true);
			}

			@Override
			public void onSucess(String arg0) {
				Gson gson = new Gson();
				CommitOrderResult result = gson.fromJson(arg0, CommitOrderResult.class);
				// On "I0001" the button stays disabled, because in that path the screen moves on.
				if (!"I0001".equals(result.flag)) {
					tv_commit_order_bt.setEnabled(true);
				}
				if ("I0001".equals(result.flag)) {
					// 订单提交成功
					String payOrderId = result.map.normalPayOrderId;
					Constants.CURRENT_PAY_ORDER_ID = payOrderId;
					Intent intent = null;
					// onClick stores the price before every submit. If it is empty anyway, it is
					// refilled from the displayed total, and no next screen is opened in that
					// branch.
					if (TextUtils.isEmpty(Constants.CURRENT_ORDER_PRICE)) {
						String price = tv_real_total_price_num.getText()
								.toString().trim();
						price = price.substring(1);
						Constants.CURRENT_ORDER_PRICE = price;
					} else {
						double price = Double.parseDouble(Constants.CURRENT_ORDER_PRICE);
						// Cash on delivery or a zero price goes straight to the done screen. For
						// example, gift cards covering the whole amount leave "0.00", which parses
						// to 0, so no online payment is started.
						if ("货到付款".equals(Constants.CURRENT_ORDER_PAY_WAY)
								|| price == 0) {
							// 跳转到已下单页面
							intent = new Intent(CommitOrderActivity.this,OverOrderActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(CommitOrderActivity.this,OnLinePayActivity.class);
							intent.putExtra("msg", payOrderId);
							startActivity(intent);
						}
						finish();
					}
				} else if (result.flag.contains("0001")) {
					Toast.makeText(CommitOrderActivity.this, "请填写收货地址", Toast.LENGTH_SHORT).show();
				} else if(result.flag.contains("0006")||result.flag.contains("0015")){
					Toast.makeText(CommitOrderActivity.this, "订单信息已变更", Toast.LENGTH_SHORT).show();
					// Leaves the screen, since the order data it shows no longer matches the
					// server.
					onBackPressed();
					finish();
				} else if(result.flag.contains("OFFSITE")){
					Toast.makeText(CommitOrderActivity.this, result.desc+",已经下架", Toast.LENGTH_SHORT).show();
				}else if(result.flag.contains("NOSTOCK")){
					Toast.makeText(CommitOrderActivity.this, result.desc+",无库存", Toast.LENGTH_SHORT).show();
				} else if(result.flag.contains("NOTBUY")){
					Toast.makeText(CommitOrderActivity.this, result.desc+",不可购买", Toast.LENGTH_SHORT).show();
				} 
				else if(result.flag.contains("0014")){
					Toast.makeText(CommitOrderActivity.this, "指派订单不支持货到付款", Toast.LENGTH_SHORT).show();
				} else if(result.flag.contains("0402LEVERLLIMIT")){
					Toast.makeText(CommitOrderActivity.this, "您不是工会会员不可购买"+result.desc, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(CommitOrderActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 获取所有的商品
	 * 
	 * @return
	 */
	private List<Order.ProductItem> getAllProductList(Order order) {
		// Skips items of type "bundledsub", so they do not count toward the total quantity.
		List<Order.ProductItem> list = new ArrayList<Order.ProductItem>();
		List<Order.OrderItem> ordertList = order.datas.subOrderDetails;
		for (Order.OrderItem orderItem : ordertList) {
			for (Order.ProductItem product : orderItem.orderDetailMid) {
				if (!"bundledsub".equals(product.type))
					list.add(product);
			}
		}
		return list;

	}

	/**
	 * 获取每件商品数量之和
	 * 
	 * @return int总商品数量
	 */
	private int getProductTotalNum(List<Order.ProductItem> list) {
		// Sums the quantities and saves the sum under "all_product_num" in the "config"
		// preferences; commit writes synchronously, which is acceptable here because this runs on
		// a worker thread. An empty list returns 0 and leaves the stored value as it was.
		int sum = 0;
		if (list.size() != 0) {
			for (Order.ProductItem product : list) {
				sum = sum + product.quantity;
			}
			SharedPreferencesUtil.getSp(this, "config").edit()
					.putInt("all_product_num", sum).commit();
			return sum;
		} else {
			return 0;
		}
	}

	/**
	 * 异步任务获取商品总数量
	 * 
	 */
	class MyTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread and reads the order field directly.
			return getProductTotalNum(getAllProductList(order));
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The computed total is not used here; the task only closes the loading dialog when it
			// finishes.
			DialogUtils.closeLodingDialog();
		}

	}
	/**
	 * 异步提交
	 */
	class CommitTask extends AsyncTask<Order, Void, String>{

		@Override
		protected String doInBackground(Order... params) {
			Order order = params[0];
			return getPorductIds(order);
		}
		
		@Override
		protected void  onPostExecute(String result) {
			// Uses the outer order field, which onClick also passed to execute, together with the
			// comma-joined ids produced in doInBackground.
			commitOrder(order,result);
		}
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, order stays null, nothing is filled in and no message is shown.
		if (bundle != null) {
			order = (Order) bundle
					.getSerializable("msg");
			if (order != null) {
				ProcessOrderData(order);
			} else {
				Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Runs whether or not an order was found.
		CommitOrderUtils.getConfigInfoFromNet(this);
	}

	private void ProcessOrderData(Order order) {
		// The dialog is shown and closed within this single main-thread pass.
		DialogUtils.showLodingDialog(this);
		// 设置收货地址信息
		setAddress(tv_take_address, order.datas.address);
		//控制优惠金额的显示与隐藏
		controlUnitoinCardEnable();
		
		// 将数据动态添加到LinearLayout
		ll_commit_show.removeAllViews();
		
		// Product rows are rebuilt from scratch after the container is cleared above.
		viewUtils=new ViewUtils(this,order);
		viewUtils.addCommitProductView(ll_commit_show);
		viewUtils.setLinearLayoutOnClick(ll_commit_show);
		
		setDispatchingTime(order);
		setInvoiceType();
		setPayWay(order.datas.payType);
		tv_gift_card_num.setText(order.datas.presentCards.size() + "张可用");
		// With cards available, the row starts at a zero deduction; with none, it offers binding a
		// card instead.
		if (order.datas.presentCards.size() > 0) {
			tv_select_gift_card.setText("已抵用0元");
		} else {
			tv_select_gift_card.setText("立即绑定");
		}
		
		//计算价格
		//运费
		postAge=Double.parseDouble(order.datas.affixation)-Double.parseDouble(order.datas.freeAffixation);
		
		// Without an address, shipping is shown as "--", but postAge is still included in
		// relaPrice below.
		if(order.datas.address==null){
			tv_post_age_calculate.setText("--");
			tv_postage_change.setText("--");
		}else{
			//设置运费
			tv_post_age_calculate.setText("+");
			tv_postage_change.setText("￥"+NumberUtil.doubleKeep(postAge));
		}
		
		//商品总金额
		tv_goods_total_price.setText("￥"+NumberUtil.StrKeep(order.datas.totalUnitPrice));
		if(isHaveUnionProduct()){
			tv_benefit_card_price.setText("￥"+NumberUtil.doubleKeep(order.datas.unionDiscountPrice));
			
			// For example, totalUnitPrice "100", postAge 8 and unionDiscountPrice 15 give
			// relaPrice 93.
			relaPrice=Double.parseDouble(order.datas.totalUnitPrice)+postAge-order.datas.unionDiscountPrice;
		}else{
			relaPrice=Double.parseDouble(order.datas.totalUnitPrice)+postAge;
		}
		tv_real_total_price_num.setText("￥"+NumberUtil.doubleKeep(relaPrice));
		
		DialogUtils.closeLodingDialog();
	}

	/**
	 * 设置配送时间
	 * 
	 * @param order
	 */
	private void setDispatchingTime(Order order) {
		// The delivery details text appears only when the order splits into more than one
		// sub-order.
		if (order.datas.subOrderDetails.size() > 1) {
			tv_disptching_details.setVisibility(View.VISIBLE);
		} else {
			tv_disptching_details.setVisibility(View.GONE);
		}
		// 设置默认的订单配送时间
		setDefaultSendTime(order);
	}

	private void setDefaultSendTime(Order order) {
		// 默认 只工作日送货
		String lastDistatching = sp.getString("lastDispatching", "只工作日送货");
		tv_select_dispatching_time.setText(lastDistatching);
	}

	/**
	 * 设置商品总数
	 */
	private void setTotalProductNum() {
		new MyTask().execute();
	}

	/**
	 * 设置收货地址信息
	 * 
	 * @param textView
	 * @param item
	 */
	private void setAddress(CustomTextView textView,
			Addresss.AddressItem item) {
		// No address or empty address text hides the block. Name and phone are still written
		// whenever item is non-null.
		if(item==null){
			controlAddressVisible(false);
		}else{
			StringBuffer buffer=new StringBuffer();
			if(!TextUtils.isEmpty(item.address)){
				buffer.append(item.address);
			}
			
			if(TextUtils.isEmpty(buffer)){
				controlAddressVisible(false);
			}else{
				controlAddressVisible(true);
				tv_take_address.setText(buffer.toString());
			}
			
			tv_take_order_name.setText("收货人:" + item.name);
			tv_take_order_phone.setText(item.mobile);
		}
	}

	/**
	 * 设置ImageView显示或隐藏
	 */
	private void setImages(Order order) {

		// 设置 ImageView 显示或 隐藏 最多四个一组
		List<String> pipcList = order.datas.popPictrues;
		// One picture uses the single-item layout, two or more use up to four thumbnails, and zero
		// leaves both layouts unchanged.
		int size = pipcList.size();
		if (size > 0) {
			if (size == 1) {
				//显示单个商品布局，隐藏多件商品布局
				Glide.with(this)
						.load("http://img.shop.example/" + pipcList.get(0))
						.error(R.drawable.isgo_shop_item02)
						.into(iv_item_single_icon);
				controlSingleImageVisible(true);
			} else {
				//隐藏单个商品布局，显示多件商品布局
				controlSingleImageVisible(false);
				// Hides every slot first so thumbnails from an earlier call do not stay visible.
				for (int i = 0; i < images.length; i++) {
					images[i].setVisibility(View.GONE);
					images_bg[i].setVisibility(View.GONE);
				}
				// Stops at index 4 to match the four slots; for example, six pictures fill slots 0
				// to 3 and the rest are not shown.
				for (int i = 0; i < pipcList.size() && i != 4; i++) {
					Glide.with(this)
							.load("http://img.shop.example/" + pipcList.get(i))
							.error(R.drawable.isgo_shop_item02)
							.into(images[i]);
					images[i].setVisibility(View.VISIBLE);
					images_bg[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 控制单个商品图片显示与隐藏
	 * @param b
	 */
	private void controlSingleImageVisible(boolean b) {
		// Exactly one of the two product layouts is visible after each call.
		if(b){
			rl_single_goods.setVisibility(View.VISIBLE);
			rl_more_goods.setVisibility(View.GONE);
		}else{
			rl_single_goods.setVisibility(View.GONE);
			rl_more_goods.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Cases 1 to 3 ignore a missing intent or extra, which leaves the current choice
			// unchanged.
			if (data != null && data.hasExtra("msg")) {
				String payCode = data.getStringExtra("msg");
				// Writes the code into order so the next submit sends it and the pay screen sees
				// it when reopened.
				order.datas.payType = payCode;
				setPayWay(payCode);
			}
			break;
		case 2:
			if (data != null && data.hasExtra("msg")) {
				String sendTime = data.getStringExtra("msg");
				if (TextUtils.isEmpty(sendTime)) {
					setDefaultSendTime(order);
				} else {
					tv_select_dispatching_time.setText(sendTime);
				}
			}
			break;
		case 3:
			if (data != null && data.hasExtra("msg")) {
				Serializable seriaInvoice = data
						.getSerializableExtra("msg");
				// The instanceof check ignores a result of the wrong type instead of failing on
				// the cast.
				if (seriaInvoice instanceof Order.InvoiceObj) {
					Order.InvoiceObj invoiceObj = (Order.InvoiceObj) seriaInvoice;
					order.datas.invoiceObj = invoiceObj;
					setInvoiceType(invoiceObj);
				}
			}
			break;
		case 4:
			// With no address returned, the block is hidden, so a later submit stops with the
			// address prompt.
			if (data != null && data.hasExtra("msg")) {
				//显示地址
				controlAddressVisible(true);
				Serializable seri = data
						.getSerializableExtra("msg");
				if (seri instanceof Addresss.AddressItem) {
					Addresss.AddressItem item = (Addresss.AddressItem) seri;
					order.datas.address = item;
					tv_take_order_name.setText("收货人:" + item.name);
					tv_take_order_phone.setText(item.mobile);
					// 设置address
					setAddress(tv_take_address, item);
					// Shipping depends on the address, so the prices are fetched again and
					// recomputed.
					changePostOrCardPrice();
				}
			}else{
				controlAddressVisible(false);
			}
			break;
		case 5:
			if (data != null && data.hasExtra("msg")) {
				// An empty list or a missing result both fall back to the undiscounted total.
				cardList = (List<Order.Card>) data
						.getSerializableExtra("msg");
				if (cardList.size() == 0) {
					// 重新计算 金额
					setNoneCardPrice();
				} else {
					// 计算勾选的礼品卡和商品金额的关系
					setPrice(cardList);
				}

			} else {
				setNoneCardPrice();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 改变运费
	 */
	private void changePostOrCardPrice() {
		// Builds the request from the user id and the comma-joined product ids from getPorductIds.
		String url=HttpUrl.getPostChangeUrl(HttpUrl.getUserId(this), getPorductIds(order));
		MyOkHttpUtils.getInstance().sendGet(this, url, new MyOkHttpUtils.OkCallBack() {
			
			@Override
			public void onSucess(String result) {
				Gson gson=new Gson();
				PostData postData=gson.fromJson(result, PostData.class);
				// On any other flag, or on failure below, the previous postAge is shown again and
				// relaPrice is left unchanged.
				if("I0001".equals(postData.flag)){
					setPostOrCardPrice(postData);
				}else{
					tv_post_age_calculate.setText("+");
					tv_postage_change.setText("￥"+NumberUtil.doubleKeep(postAge));
				}
			}
			
			@Override
			public void onFaile(Exception exception) {
				Toast.makeText(CommitOrderActivity.this, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				tv_post_age_calculate.setText("+");
				tv_postage_change.setText("￥"+NumberUtil.doubleKeep(postAge));
			}
		});
	}

	/**
	 * 判断是否有联合购商品
	 * @return
	 */
	private boolean isHaveUnionProduct(){
		// Union products are detected by a non-null, non-empty popPictruesUnion list.
		List<String> list=order.datas.popPictruesUnion;
		if(list!=null&&list.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 设置运费或者礼品券金额
	 * @param data
	 */
	private void setPostOrCardPrice(PostData data) {
		// These shipping fields are already numbers, unlike the string fields parsed in
		// ProcessOrderData.
		postAge=data.map.affixation-data.map.freeAffixation;
		
		//设置运费
		tv_post_age_calculate.setText("+");
		tv_postage_change.setText("￥"+NumberUtil.doubleKeep(postAge));
		
		if(isHaveUnionProduct()){
			relaPrice=Double.parseDouble(order.datas.totalUnitPrice)+postAge-order.datas.unionDiscountPrice;
		}else{
			relaPrice=Double.parseDouble(order.datas.totalUnitPrice)+postAge;
		}
		
		tv_real_total_price_num.setText("￥"+NumberUtil.doubleKeep(relaPrice));
		
		// Re-applies the gift-card deduction to the new total when cards are chosen.
		if(cardList==null||cardList.size()==0){
			return;
		}
		
		setPrice(cardList);
	}

	/**
	 * 重置商品金额
	 */
	private void setNoneCardPrice() {
		// Shows relaPrice as it is, because card deductions are never subtracted from the field
		// itself.
		tv_select_gift_card.setText("已抵用0元");
		tv_gift_card_price.setText("￥"+NumberUtil.doubleKeep(0));
		tv_real_total_price_num.setText("￥"+NumberUtil.doubleKeep(relaPrice));
	}
	
	/**
	 * 设置商品金额
	 * @param reList
	 */
	private void setPrice(List<Order.Card> reList) {
		// Sums the card values on a worker thread and updates the views in onPostExecute on the
		// main thread.
		new AsyncTask<List<Order.Card>, Void, Double>(){
			@Override
			protected Double doInBackground(List<Order.Card>... params) {
				return getPrice(params[0]);
			}
			@Override
			protected void onPostExecute(Double result) {
				if(result==0){
					//重置礼品卡抵用金额
					setNoneCardPrice();
				}else{
					// The shown deduction is capped at relaPrice. For example, relaPrice 50 with
					// cards worth 80 shows 50 off and a total of 0; cards worth 20 show 20 off and
					// a total of 30.
					if(relaPrice<=result){
						tv_select_gift_card.setText("可抵用"+NumberUtil.doubleKeep(relaPrice)+"元");
						tv_gift_card_price.setText("￥"+NumberUtil.doubleKeep(relaPrice));
					}else{
						tv_select_gift_card.setText("可抵用"+NumberUtil.doubleKeep(result)+"元");
						tv_gift_card_price.setText("￥"+NumberUtil.doubleKeep(result));
					}
					
					double tempRealPrice=relaPrice-result;
					// The total never goes below zero; a non-positive remainder is shown as 0.
					if(tempRealPrice>0){
						tv_real_total_price_num.setText("￥"+NumberUtil.doubleKeep(tempRealPrice));
					}else{
						tv_real_total_price_num.setText("￥"+NumberUtil.doubleKeep(0));
					}
				}
			}
		}.execute(reList);
		
		
	}
	
	/**
	 * 获取所有卡的卡号
	 * @param cards
	 * @return
	 */
	public String getAllCardNumber(List<Order.Card> cards){
		// Returns "" when the cardList field is null or the given list is empty.
		if(cardList==null||cards.size()==0){
			return "";
		}
		
		StringBuffer buffer=new StringBuffer();
		for(Order.Card card:cards){
			// Card numbers are joined with ";", and the trailing separator is removed below.
			buffer.append(card.cardNo);
			buffer.append(";");
		}
		if(buffer.length()>0){
			buffer.deleteCharAt(buffer.length()-1);
			return buffer.toString();
		}
		return "";
	}
	
	private double getPrice(List<Order.Card> list){
		double num=0.0;
		for(Order.Card card:list){
			// Each account string is parsed, so a non-numeric value throws inside the background
			// task.
			num=num+Double.parseDouble(card.account);
		}
		return num;
	}

	/**
	 * 设置发票信息
	 */
	private void setInvoiceType(Order.InvoiceObj invoiceObj) {
		// Shows the invoice choice returned by the invoice screen, whose object has already been
		// stored into order.
		if (invoiceObj.flag) {
			tv_select_invoice.setText("开具发票");
		} else {
			tv_select_invoice.setText("不开发票");
		}
	}

	/**
	 * 设置发票信息
	 */
	private void setInvoiceType() {
		// Reads the saved invoice choice and mirrors it into order's invoiceObj.flag, so the label
		// and the flag sent by commitOrder agree.
		String needStr = sp.getString("key_needInvo", "不开发票");
		if ("开具发票".equals(needStr)) {
			tv_select_invoice.setText("开具发票");
			order.datas.invoiceObj.flag = true;
		} else {
			tv_select_invoice.setText("不开发票");
			order.datas.invoiceObj.flag = false;
		}

	}

	/**
	 * 设置支付方式
	 */
	private void setPayWay(String payCode) {
		// Only code "01" maps to the cash-on-delivery label; any other code, including null, shows
		// online payment. onClick stores this label, and the success handler compares against it.
		if ("01".equals(payCode)) {
			tv_select_pay_way.setText("货到付款");
		} else {
			tv_select_pay_way.setText("在线支付");
		}
	}
	
	/**
	 * 控制 地址的显示和隐藏
	 */
	private void controlAddressVisible(boolean flag){
		if(!flag){
			//隐藏地址
			tv_none_address.setVisibility(View.VISIBLE);
			rl_have_address.setVisibility(View.GONE);
		}else{
			//显示地址
			tv_none_address.setVisibility(View.GONE);
			rl_have_address.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the helper built in ProcessOrderData.
		viewUtils=null;
	}
}

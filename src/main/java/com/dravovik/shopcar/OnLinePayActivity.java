package com.dravovik.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.AliPayInfo;
import com.dravovik.bean.WeChatPayInfo;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.widget.CustomTextView;
import com.example.payment.PaymentService;

/**
 * 在线支付。The pay order id comes in the String extra "msg"; amount, order count and pay way are
 * read from the Constants fields the caller set. The pay data is fetched from the shop server and
 * handed to the payment service; a paid answer opens OverOrderActivity, which shows and then
 * clears those Constants fields.
 */
public class OnLinePayActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = OnLinePayActivity.class.getSimpleName();
	private static final int SDK_PAY_FLAG = 1;
	private CustomTextView tv_top_back;
	private CustomTextView tv_top_tittle;
	private CustomTextView tv_pay_order_number;
	private CustomTextView tv_pay_price;
	private String payOrderId;

	/**
	 * The payment service answers on its own thread; the answer is handled here on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				String payResult = (String) msg.obj;
				if (PaymentService.PAID.equals(payResult)) {
					// 跳转到已下单页面
					startActivity(new Intent(OnLinePayActivity.this, OverOrderActivity.class));
					finish();
				} else {
					// Not paid: this screen stays, so the user can try again.
					Toast.makeText(OnLinePayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_pay_layout);
		// A static reference to this activity is kept in Constants, so other screens can reach it.
		Constants.onLinePayActivity = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			payOrderId = bundle.getString("msg");
		}
		initView();
	}

	private void initView() {
		tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_pay_order_number = (CustomTextView) findViewById(R.id.tv_pay_order_number);
		tv_pay_price = (CustomTextView) findViewById(R.id.tv_pay_price);
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_back.setOnClickListener(this);
		tv_top_tittle.setText("在线支付");
		tv_pay_order_number.setText(payOrderId);
		tv_pay_price.setText("￥" + Constants.CURRENT_ORDER_PRICE);
		findViewById(R.id.rl_ali_pay).setOnClickListener(this);
		findViewById(R.id.rl_wechat_pay).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (Constants.onLinePayActivity == this) {
			Constants.onLinePayActivity = null;
		}
		DialogUtils.closeLodingDialog();
		super.onDestroy();
	}

	/**
	 * 获取支付信息(支付宝或微信)，成功后交给支付服务
	 */
	private void getPayInfo(final boolean aliPay) {
		if (!NetWorkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtils.showLodingDialog(this);
		String userId = HttpUrl.getUserId(this);
		String url = aliPay ? HttpUrl.getAliPayUrl(userId, payOrderId)
				: HttpUrl.getWeChatPayUrl(userId, payOrderId);
		MyOkHttpUtils.getInstance().sendGet(this, url, new OkCallBack() {

			@Override
			public void onSucess(String result) {
				DialogUtils.closeLodingDialog();
				String flag;
				String desc;
				if (aliPay) {
					AliPayInfo info = ActivityUtils.getT(result, AliPayInfo.class);
					flag = info.flag;
					desc = info.desc;
				} else {
					WeChatPayInfo info = ActivityUtils.getT(result, WeChatPayInfo.class);
					flag = info.flag;
					desc = info.desc;
				}
				if ("I0001".equals(flag)) {
					pay(result);
				} else {
					showPayInfoFail(desc);
				}
			}

			@Override
			public void onFaile(Exception exception) {
				DialogUtils.closeLodingDialog();
				Toast.makeText(OnLinePayActivity.this, R.string.network_connection_faile,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The server's desc is shown when it has one.
	 */
	private void showPayInfoFail(String desc) {
		if (TextUtils.isEmpty(desc)) {
			desc = "获取支付信息失败,请重试";
		}
		Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 调用支付服务。The call blocks, so it runs on its own thread and the answer comes back
	 * through handler.
	 */
	private void pay(final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = PaymentService.pay(OnLinePayActivity.this, payInfo);
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.rl_ali_pay:
			getPayInfo(true);
			break;
		case R.id.rl_wechat_pay:
			getPayInfo(false);
			break;
		}
	}
}

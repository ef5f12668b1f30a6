/*
 * Shows the completed-order screen from the order number, price, payment method and package count
 * held in static Constants fields, then resets those fields so each order's values are shown once.
 * onCreate must call init before processData, because processData writes into the views that init
 * looks up. The top-right button opens MyOrdersActivity with a "msg" extra of 2 and finishes this
 * screen. The back-home button stores an isNew flag of true in preferences and passes this
 * activity to ActivityFinishManager.
 */
package com.dravovik.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.manager.ActivityFinishManager;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.widget.CustomTextView;

import java.util.HashMap;
import java.util.Map;

public class OverOrderActivity extends BaseActivity implements View.OnClickListener{

	private CustomTextView tv_order_number;
	private CustomTextView tv_order_price;
	private CustomTextView tv_buy_result;
	private CustomTextView tv_buy_result_details;
	private CustomTextView tv_pay_way;
	private CustomTextView tv_back_home;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_order_layout);
		init();
		processData();
	}


	private void processData() {
		tv_order_number.setText(Constants.CURRENT_PAY_ORDER_ID);
		tv_order_price.setText(Constants.CURRENT_ORDER_PRICE);
		tv_pay_way.setText(Constants.CURRENT_ORDER_PAY_WAY);
		tv_buy_result.setText("您已经购买成功!");
		
		// A count of exactly 1 shows the immediate-shipping message. Any other value, 0 included,
		// goes through NumberUtil.numToUpper, and the result is placed inside the several-packages
		// message; for example, a count of 3 is converted and spliced into that sentence.
		if (Constants.CURRENT_ORDER_NUM == 1){
			tv_buy_result_details.setText("我们会立即发货,请耐心等待!");
		}else{
			String number = NumberUtil.numToUpper(Constants.CURRENT_ORDER_NUM);
			tv_buy_result_details.setText("您的订单由示例商城和第三方发货商发货,您将收到"+number+"个包裹,请注意查收。");
		}
		// This reset runs only after every field above has been read, so a later visit sees empty
		// strings and a count of 0 rather than this order's data.
		Constants.CURRENT_PAY_ORDER_ID = "";
		Constants.CURRENT_ORDER_PRICE = "";
		Constants.CURRENT_ORDER_PAY_WAY = "";
		Constants.CURRENT_ORDER_NUM = 0;
	}


	private void init() {
		CustomTextView tv_tittle= (CustomTextView) findViewById(R.id.tv_top_tittle);
		CustomTextView tv_top_right= (CustomTextView) findViewById(R.id.tv_top_right);
		tv_order_number= (CustomTextView) findViewById(R.id.tv_order_number);
		tv_order_price= (CustomTextView) findViewById(R.id.tv_order_price);
		tv_pay_way= (CustomTextView) findViewById(R.id.tv_pay_way);
		tv_buy_result= (CustomTextView) findViewById(R.id.tv_buy_result);
		tv_buy_result_details= (CustomTextView) findViewById(R.id.tv_buy_result_details);
		tv_back_home= (CustomTextView) findViewById(R.id.tv_back_home);
		
		tv_top_right.setOnClickListener(this);
		tv_back_home.setOnClickListener(this);
		
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("完成");
		tv_tittle.setText("订单完成");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_right:
			Intent intent = new Intent(this, MyOrdersActivity.class);
			intent.putExtra("msg", 2);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_back_home:
			saveIsNewActivity(true);
			ActivityFinishManager.sendActivityFinish(this);
		}
	}
	
	/**
	 * 保存新生代引导界面完成状态
	 */
	public void saveIsNewActivity(boolean isNewActivity){
		Map<String, Object> guideMap = new HashMap<>();
		guideMap.put("isNew", isNewActivity);
		SharedPreferencesUtil.saveData(this, "isNewActivity", guideMap);	
	}
}

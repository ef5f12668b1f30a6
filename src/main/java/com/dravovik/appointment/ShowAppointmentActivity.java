/*
 * A read-only view of an appointment passed in the "msg" extra, showing its customer details and,
 * depending on astatus, either a waiting note or the store's answer. onCreate reads the
 * appointment, sets up the header, and fills the customer fields through initMessageView, and then
 * initView chooses the layout. A status of 0 means the appointment is not yet handled. Any other
 * value reveals the result block with address, remark, store phone and a coloured state line. The
 * back button only closes the screen.
 */
package com.dravovik.appointment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.bean.ApponitmentList;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;

/**
 * 状态展示
 * 
 * 
 */
public class ShowAppointmentActivity extends Activity implements View.OnClickListener {

	private CustomTextView ctv_back;
	private ApponitmentList.Appointment data;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_shop;
	private TextView tv_appointment;
	private LinearLayout ll_isHandlingLayout;
	private TextView tv_isWait;
	private TextView tv_state;
	private TextView tv_store_tel;
	private TextView tv_remark;
	private TextView tv_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_appointment_show_layout);
		receiveDate();
		initHeaderView();
		initMessageView();
		initView();
	}

	private void initView() {
		tv_isWait = (TextView) findViewById(R.id.isWaiting_txt);
		ll_isHandlingLayout = (LinearLayout) findViewById(R.id.ll_isHandling);
		tv_state = (TextView) findViewById(R.id.appointment_state_txt);
		tv_store_tel = (TextView) findViewById(R.id.store_tel_txt);
		tv_remark = (TextView) findViewById(R.id.remark_txt);
		tv_address = (TextView) findViewById(R.id.store_address_txt);
		// Only astatus 0 shows the waiting text; in that case the handled section is hidden and
		// left unfilled.
		if (data.astatus == 0) {
			tv_isWait.setVisibility(View.VISIBLE);
			ll_isHandlingLayout.setVisibility(View.GONE);
		} else {
			tv_isWait.setVisibility(View.GONE);
			ll_isHandlingLayout.setVisibility(View.VISIBLE);
			// initData is called only on this branch, so the result fields are never written for
			// pending appointments.
			initData();
		}
	}

	/**
	 * 获取appointment对象
	 */
	private void receiveDate() {
		Serializable seriData = getIntent().getSerializableExtra("msg");
		if (seriData instanceof ApponitmentList.Appointment) {
			data = (ApponitmentList.Appointment) seriData;
		}
	}

	/**
	 * 确定是已经处理过以后所做的显示文字判断
	 */
	private void initData() {
		tv_address.setText("门店详细地址： " + data.saddress);
		// An empty or null note shows a fixed "none" text instead of leaving the label blank.
		if (TextUtils.isEmpty(data.anote)) {
			tv_remark.setText("备注 ： 无");
		} else {
			tv_remark.setText("备注 ： " + data.anote);
		}
		tv_store_tel.setText(data.sphone);
		// Only status 1 counts as accepted. Every other non-zero value, such as 2, is shown as a
		// failed appointment in the second colour.
		if (data.astatus == 1) {
			tv_state.setTextColor(getResources().getColor(R.color._4C));
			tv_state.setText("已接受预约");
		} else {
			tv_state.setTextColor(getResources().getColor(R.color._E6));
			tv_state.setText("预约失败");
		}

	}

	private void initMessageView() {
		tv_name = (TextView) findViewById(R.id.name_txt);
		tv_phone = (TextView) findViewById(R.id.phone_txt);
		tv_shop = (TextView) findViewById(R.id.shop_txt);
		tv_appointment = (TextView) findViewById(R.id.appointment_txt);
		// Filling happens right after the lookup, which relies on receiveDate having already run
		// in onCreate.
		initUserData();
	}

	/**
	 * 填充用户信息
	 */
	private void initUserData() {
		tv_name.setText(data.aname);
		tv_phone.setText(data.aphone);
		tv_shop.setText(data.sname);
		tv_appointment.setText("预约内容： " + data.acontent);

	}

	/**
	 * 初始化头部
	 */
	private void initHeaderView() {
		ctv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		ctv_back.setVisibility(View.VISIBLE);
		ctv_back.setOnClickListener(this);
		CustomTextView ctv_title = (CustomTextView) findViewById(R.id.tv_top_tittle);
		ctv_title.setText("预约详情");
		ctv_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_top_back:
			finish();
			break;
		default:
			break;
		}
	}

}

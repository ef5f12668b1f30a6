/*
 * Shows the customer, phone, shop and content of an appointment received in the "msg" extra, and
 * lets the store refuse or confirm it. Either button writes the choice into accept_state on the
 * same object and forwards the whole appointment to HandleAppointmentActivity. That screen uses
 * the state to decide how its submit button behaves. receiveDate runs before initData so that data
 * is set before its fields are read.
 */
package com.dravovik.appointment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.bean.ApponitmentList;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;

/**
 * 给门店接受预约的详略界面
 * 
 */
public class ServiceSelectorActivity extends Activity implements View.OnClickListener {

	private CustomTextView ctv_back;
	private ApponitmentList.Appointment data;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_shop;
	private TextView tv_appointment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_appointment_detail_layout);
		receiveDate();
		initHeaderView();
		initMessageView();
		initData();
	}

	/**
	 * 赋值
	 */
	private void initData() {
		tv_name.setText(data.aname);
		tv_phone.setText(data.aphone);
		tv_shop.setText(data.sname);
		// The content gets a fixed label prefix, while name, phone and shop are shown as stored.
		tv_appointment.setText("预约内容： " + data.acontent);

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
	 * 头部展示
	 */
	private void initHeaderView() {
		ctv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		ctv_back.setVisibility(View.VISIBLE);
		ctv_back.setOnClickListener(this);
		CustomTextView ctv_title = (CustomTextView) findViewById(R.id.tv_top_tittle);
		ctv_title.setText("预约详情");
		ctv_title.setVisibility(View.VISIBLE);
	}

	private void initMessageView() {
		tv_name = (TextView) findViewById(R.id.name_txt);
		tv_phone = (TextView) findViewById(R.id.phone_txt);
		tv_shop = (TextView) findViewById(R.id.shop_txt);
		tv_appointment = (TextView) findViewById(R.id.appointment_txt);
		Button refuButton = (Button) findViewById(R.id.refuse_appointment_btn);
		Button confirmButton = (Button) findViewById(R.id.confirm_appointment_btn);
		refuButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_top_back:
			finish();
			break;
		case R.id.refuse_appointment_btn:
			// 2 is the refuse code that HandleAppointmentActivity checks as REFUSE_STATE. The
			// confirm branch below uses 1, its ACCEPT_STATE.
			data.accept_state = 2;
			switchToActivity();
			break;
		case R.id.confirm_appointment_btn:
			data.accept_state = 1;
			switchToActivity();
			break;

		default:
			break;
		}

	}

	/**
	 * 切换到留言界面
	 */
	private void switchToActivity() {
		// This screen is not finished here, so pressing back on the remark screen returns to it,
		// and a different choice can then be sent with the new state.
		Intent intent = new Intent(this, HandleAppointmentActivity.class);
		intent.putExtra("msg", data);
		startActivity(intent);
	}
}

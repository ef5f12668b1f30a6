package com.dravovik.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.appointment.AppointmentClientActivity;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.MsgNum;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.widget.BadgeView;
import com.dravovik.widget.CustomTextView;

/**
 * 服务入口:咨询(带新回复数)和预约(带新预约数)。The counts come in the "msg" extra as a MsgNum,
 * which is null until MyselfFragment's count request has answered once.
 */
public class SelectServiceActivity extends BaseActivity implements View.OnClickListener {

	private static final String SERVICE_TYP = "CS";
	private CustomTextView tv_top_tittle;
	private CustomTextView tv_top_back;
	private BadgeView bv_question_num;
	private BadgeView bv_appointment_num;
	private IsgoApplication application;
	private MsgNum msgNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service_layout);
		application = (IsgoApplication) getApplication();
		initView();
		processBundleData();
	}

	private void initView() {
		tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_tittle.setText("服务");
		tv_top_back.setOnClickListener(this);
		findViewById(R.id.rl_select_question).setOnClickListener(this);
		findViewById(R.id.rl_select_appointment).setOnClickListener(this);
		bv_question_num = (BadgeView) findViewById(R.id.bv_question_num);
		bv_appointment_num = (BadgeView) findViewById(R.id.bv_appointment_num);
	}

	private void processBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			msgNum = (MsgNum) bundle.getSerializable("msg");
		}
		setMsgNum(msgNum);
	}

	/**
	 * A null MsgNum (or one without map) hides both badges.
	 */
	private void setMsgNum(MsgNum msgNum) {
		if (msgNum != null && msgNum.map != null) {
			setBadgeViewNum(bv_question_num, msgNum.map.newReply);
			setBadgeViewNum(bv_appointment_num, msgNum.map.newReserve);
		} else {
			setBadgeViewNum(bv_question_num, 0);
			setBadgeViewNum(bv_appointment_num, 0);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the question or appointment lists the counts may have changed, so they are
		// asked for again. On failure or another flag the badges stay as they are.
		QuestionManager.getInstance(this).getQuestionNewMsgNum(new OkCallBack() {
			@Override
			public void onSucess(String result) {
				Gson gson = new Gson();
				MsgNum num = gson.fromJson(result, MsgNum.class);
				if (num.flag.contains("I0001")) {
					msgNum = num;
					setMsgNum(msgNum);
				}
			}

			@Override
			public void onFaile(Exception exception) {
			}
		});
	}

	/**
	 * Shows num on the badge when it is positive, otherwise hides the badge.
	 */
	private void setBadgeViewNum(BadgeView view, int num) {
		if (num > 0) {
			view.setText("" + num);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.rl_select_question:
			// Customer service staff ("CS") get the service-side list; everyone else the client
			// list.
			if (SERVICE_TYP.equals(application.getCustomerType())) {
				startActivity(new Intent(this, QuestionListForServiceActivity.class));
			} else {
				startActivity(new Intent(this, QuestionListForClientActivity.class));
			}
			break;
		case R.id.rl_select_appointment:
			Intent appointmentIntent = new Intent(this, AppointmentClientActivity.class);
			// AppointmentClientActivity switches its labels on this type.
			appointmentIntent.putExtra("msg", application.getCustomerType());
			startActivity(appointmentIntent);
			break;
		}
	}
}

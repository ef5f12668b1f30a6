/*
 * Shows one appointment passed in the "msg" extra, lets the store add a remark, and submits the
 * accept or refuse decision. onCreate reads the appointment first, then finds the header and
 * message views, and only then fills them, because initView writes into the TextViews that
 * initMessageView looks up. Whether the commit button can be pressed follows accept_state: an
 * accepted appointment can be sent at once, while a refused one needs a non-blank remark. On
 * commit the remark is copied into the appointment and handed to AppointmentManager with the id
 * and state, and the screen is replaced by the client list at the page matching that state.
 */
package com.dravovik.appointment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.ApponitmentList;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;

public class HandleAppointmentActivity extends Activity implements View.OnClickListener {
	private CustomTextView ctv_back;
	private ApponitmentList.Appointment data;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_shop;
	private TextView tv_appointment;
	private TextView tv_store_phone;
	private TextView tv_store_address;
	private EditText et_remark;
	private Button commitButton;
	/**
	 * These values match the accept_state codes that ServiceSelectorActivity sets before it opens
	 * this screen: 1 for confirm and 2 for refuse.
	 */
	private final static int ACCEPT_STATE = 1;
	private final static int REFUSE_STATE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_handle_appointment_layout);
		// This must run before initView, which reads data's fields. data stays null if the extra
		// is missing or is not an Appointment.
		receiveDate();
		initHeaderView();
		initMessageView();
		initView();
	}

	private void initView() {
		tv_store_phone = (TextView) findViewById(R.id.store_tel_txt);
		tv_store_address = (TextView) findViewById(R.id.store_address_txt);
		et_remark = (EditText) findViewById(R.id.remark_et);
		commitButton = (Button) findViewById(R.id.commit_btn);
		// The listener is attached before changeButtonState runs. setOnClickListener makes a view
		// clickable, so attaching it afterwards would undo the setClickable(false) used for
		// refusals.
		commitButton.setOnClickListener(this);
		tv_name.setText(data.aname);
		tv_phone.setText(data.aphone);
		tv_shop.setText(data.sname);
		tv_appointment.setText("预约内容： " + data.acontent);
		tv_store_phone.setText(data.sphone);
		tv_store_address.setText("门店详细地址： " + data.saddress);
		// Any state other than 1 or 2 leaves the button with its layout defaults and no remark
		// watcher.
		changeButtonState(data.accept_state);
		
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

	private void initMessageView() {
		tv_name = (TextView) findViewById(R.id.name_txt);
		tv_phone = (TextView) findViewById(R.id.phone_txt);
		tv_shop = (TextView) findViewById(R.id.shop_txt);
		tv_appointment = (TextView) findViewById(R.id.appointment_txt);
	}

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
		case R.id.commit_btn:
			String remarkString = et_remark.getText().toString();
			// The remark is stored on the object as typed, untrimmed, even though the refuse check
			// trims it.
			data.anote = remarkString;
			AppointmentManager.getInstance(this).setServiceSelectAppointmentState(this, data.aid, data.accept_state, data.anote);
			gotoClientActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到列表中对应状态的page
	 * 
	 */
	private void gotoClientActivity() {
		Intent intent = new Intent(this,AppointmentClientActivity.class);
		// The page to open is the state itself, so a refusal opens page 2.
		intent.putExtra("page", data.accept_state);
		intent.putExtra("msg", ((IsgoApplication) getApplication()).getCustomerType());
		startActivity(intent);
		// Finishing removes this screen, so pressing back from the list does not return to a form
		// that was already submitted.
		finish();
		
	}

	/**
	 * 设置提交按钮的状态 接受预约时可直接提交
	 * 拒绝预约时需填写留言后才可提交
	 * 
	 * @param state
	 */
	private void changeButtonState(int state) {
		switch (state) {
		case ACCEPT_STATE:
			commitButton.setBackgroundResource(R.drawable.activity_appointment_detail_confirm_button);
			commitButton.setClickable(true);
			break;
		case REFUSE_STATE:
			commitButton.setBackgroundResource(R.drawable.activity_appointment_detail_refuse_buttton);
			commitButton.setClickable(false);
			// Only refusals get the watcher, so in accept state the button stays clickable
			// whatever the remark holds.
			listenEditText();
			break;
		default:
			break;
		}

	}

	/**
	 * 监听留言框变化
	 */
	private void listenEditText() {
		et_remark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed so that a remark of only spaces, such as "   ", counts as
				// empty and keeps the button disabled.
				String textString = et_remark.getText().toString().trim();
				if (!TextUtils.isEmpty(textString)) {
					commitButton.setBackgroundResource(R.drawable.activity_appointment_detail_confirm_button);
					commitButton.setClickable(true);
				} else {
					commitButton.setBackgroundResource(R.drawable.activity_appointment_detail_refuse_buttton);
					commitButton.setClickable(false);
				}

			}
		});
	}

}

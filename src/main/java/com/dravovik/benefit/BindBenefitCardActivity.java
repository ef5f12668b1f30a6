/*
 * Collects union-card details and binds the card through BenefitNetManager. At start, the phone
 * and verification-code rows are shown only when the application has neither a mobile number nor a
 * bundled mobile. The send-code button checks the phone, starts the countdown view and requests a
 * code. The bind button checks the fields and hands them to bindUnionCard, which handles the
 * reply, the toasts and the move to the details screen.
 */
package com.dravovik.benefit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.RandomNumber;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.widget.MyEditText;
import com.dravovik.widget.TimerTextView;

public class BindBenefitCardActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_phone_number;
	private LinearLayout ll_random_number;
	private LinearLayout ll_card_number;
	private LinearLayout ll_pwd_number;
	private MyEditText et_phone_number;
	private MyEditText et_random_number;
	private MyEditText et_card_number;
	private MyEditText et_pwd_number;
	private TextView tv_bind_card;
	private TextView tv_hint;
	private IsgoApplication application;
	private RandomNumber randomNumber;
	/**
	 * Time of the last successful code send, in milliseconds since the epoch.
	 */
	private long getSmsTime;
	private TimerTextView timerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_benefit);
		init();
	}
	
	private void init(){
		
		initView();
		initData();
	}
	
	private void initData(){
		
		application = (IsgoApplication) this.getApplication();
		// The code rows are needed only when the application knows no phone number, and bindCard
		// reads their visibility to decide which fields to check.
		if(TextUtils.isEmpty(application.getMobile())&&
				TextUtils.isEmpty(application.getBundledMobile())){
			
			rl_phone_number.setVisibility(View.VISIBLE);
			ll_random_number.setVisibility(View.VISIBLE);
		}else{
			
			rl_phone_number.setVisibility(View.GONE);
			ll_random_number.setVisibility(View.GONE);
		}
	
	}

	private void initView() {
		
		rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
		ll_random_number = (LinearLayout) findViewById(R.id.ll_random_number);
		ll_card_number = (LinearLayout) findViewById(R.id.ll_card_number);
		ll_pwd_number = (LinearLayout) findViewById(R.id.ll_pwd_number);
		
		et_phone_number = (MyEditText) findViewById(R.id.et_phone_number);
		et_random_number = (MyEditText) findViewById(R.id.et_random_number);
		et_card_number = (MyEditText) findViewById(R.id.et_card_number);
		et_pwd_number = (MyEditText) findViewById(R.id.et_pwd_number);
		
		timerView = (TimerTextView) findViewById(R.id.benefit_send_message_button);
		
		tv_bind_card = (TextView) findViewById(R.id.tv_bind_card);
		
		TextView tv_top_back = (TextView) findViewById(R.id.tv_top_back);
		TextView tv_top_tittle = (TextView) findViewById(R.id.tv_top_tittle);
		
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_back.setOnClickListener(this);

		tv_top_tittle.setText("工会福利卡");
		
		timerView.setOnClickListener(this);
		tv_bind_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_top_back:
			
			onBackPressed();
			break;
		case R.id.benefit_send_message_button:
			
			sendRandomeNumber();
			break;
		case R.id.tv_bind_card:
			
			bindCard();
			break;

		default:
			break;
		}
		
	}
	
	private void bindCard(){
		
		String phone = et_phone_number.getText().toString().trim();
		String randomNumber = et_random_number.getText().toString().trim();
		String cardNumber = et_card_number.getText().toString().trim();
		String pwdNumber = et_pwd_number.getText().toString().trim();
		
		// Phone and code are checked only while their rows are shown. When the rows are hidden,
		// empty strings are sent even if the fields hold text.
		if(rl_phone_number.getVisibility()==View.VISIBLE){
			
			if(TextUtils.isEmpty(phone)||!NumberUtil.isMobileNO(phone)){
				Toast.makeText(BindBenefitCardActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(randomNumber)){
				Toast.makeText(BindBenefitCardActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			
			phone = "";
			randomNumber = "";
		}
		
		// Checks run in order, and each failure shows one toast and returns. The password must be
		// exactly six characters after trimming, so both 12345 and 1234567 stop here.
		if(TextUtils.isEmpty(cardNumber)){
			
			Toast.makeText(BindBenefitCardActivity.this, "请输入卡号", Toast.LENGTH_SHORT).show();
			return;
		}else if(TextUtils.isEmpty(pwdNumber)||pwdNumber.length()!=6){
			
			Toast.makeText(BindBenefitCardActivity.this, "请输入6位密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Passing this Activity lets bindUnionCard show its toasts here and finish this screen
		// after a successful bind.
		BenefitNetManager.getInstance(this).bindUnionCard(this,cardNumber,pwdNumber,phone,randomNumber);
		
	}

	private void sendRandomeNumber(){
		
		String phoneNumber = et_phone_number.getText().toString().trim();
		// Empty and malformed numbers get different messages, and NumberUtil.isMobileNO decides
		// the format.
		if(TextUtils.isEmpty(phoneNumber)){
			Toast.makeText(BindBenefitCardActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}else if(!NumberUtil.isMobileNO(phoneNumber)){
			Toast.makeText(BindBenefitCardActivity.this, "请填写正确的电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The countdown starts before the request, is left running if it already started, and
		// continues even if the request fails.
		if(!timerView.isTimerStart()){
			
			timerView.onClickStartTime();
		}
		
		BenefitNetManager.getInstance(this).getRandomNumber(phoneNumber, new MyOkHttpUtils.OkCallBack() {
			
			@Override
			public void onSucess(String result) {
				
				Gson gson = new Gson();
				// The parsed reply is kept in the randomNumber field. Only I0001 and a flag
				// containing the daily-limit code produce a toast; other flags show nothing.
				randomNumber = gson.fromJson(result, RandomNumber.class);
						
				if("I0001".equals(randomNumber.flag)){
					
					Toast.makeText(BindBenefitCardActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					// Recorded only when the flag is I0001.
					BindBenefitCardActivity.this.getSmsTime = System.currentTimeMillis();
					
				}else if(randomNumber.flag.contains("03010019")){
					
					Toast.makeText(BindBenefitCardActivity.this, "发送短信每天不能超过五次", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFaile(Exception error) {
				
				Toast.makeText(BindBenefitCardActivity.this, "网络出现问题", Toast.LENGTH_SHORT).show();
			}
		});
	}

}

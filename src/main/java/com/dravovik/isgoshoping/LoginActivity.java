/*
 * Logs a user in with a phone number and an SMS code. Tapping the send button starts the countdown
 * and queues HTTP_REQUEST_MOBILE_MESSAGE through the application's NetWorkManager. That manager
 * calls back onDownRunnable with the code, which runs the OkHttp request and stores the returned
 * SmsCode. The login button first compares the typed code with that stored code, then queues
 * HTTP_REQUEST_LOGIN. On the success flag, the response is kept in data and local cart products
 * are pushed with OrderUtils.Buy; only when that succeeds does a message to isHandler reach
 * onRunableFinish, which copies the profile into the application and finishes the page.
 */
package com.dravovik.isgoshoping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Result;
import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.data.LoginData;
import com.dravovik.data.ServiceResult;
import com.dravovik.data.SmsCode;
import com.dravovik.db.ProductService;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.handler.ActivityBaseHandler;
import com.dravovik.interfacelistener.ActivityBaseListener;
import com.dravovik.manager.LoginManager;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.postfromdata.FormFieldKeyValuePair;
import com.dravovik.timer.FlashTimerTask;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.OrderUtils;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.MyEditText;
import com.dravovik.widget.TimerTextView;

import java.util.List;

import org.json.JSONObject;

/**
 * 登陆页
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,FlashTimerTask.onTimerTaskFinishListener,TextWatcher,View.OnFocusChangeListener,ActivityFinishReceiver.onActivityFinishListener,ActivityBaseListener,NetWorkManager.onDownRunnable {
	public static final String TAG = LoginActivity.class.getCanonicalName();
	/**
	 * Request codes handed to netDownLoad and returned unchanged as the object in onDownRunnable
	 * and onRunableFinish, where they choose the switch branch.
	 */
	public static final int  HTTP_REQUEST_MOBILE_MESSAGE = 0;
	public static final int  HTTP_REQUEST_LOGIN = 1;
	private IsgoApplication application;
	private TimerTextView timerView;
	private MyEditText inputPhone,inputMessage;
	private InputMethodManager imm;
	private SmsCode smsCode;
	/**
	 * Set to the current time in milliseconds each time an SMS code response is accepted.
	 */
	private long getSmsTim;
	private ActivityBaseHandler isHandler;
	private ActivityFinishReceiver receiverFinish;
	/**
	 * Login response written by setLoginData from the network callback, then read by the Buy
	 * callback and by onRunableFinish.
	 */
	private LoginData data;
	/**
	 * The phone number is captured when the code is requested and the code text when login is
	 * tapped. Both are read later by onDownRunnable and saved by LoginManager.saveUserInfor.
	 */
	private String userMobileNumber,userMessageContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		application = (IsgoApplication) getApplication();
		// init must run first because it creates isHandler and smsCode, which later callbacks and
		// loginStatue use.
		init();
		initReceiver();
		initInputPhone();
		initInputMessage();
	}
	private void init(){
		isHandler = new ActivityBaseHandler(this);
		smsCode = new SmsCode();
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_center_top_text)).setText(getResources().getString(R.string.activity_login_name));
		findViewById(R.id.activity_login_button).setOnClickListener(this);
		findViewById(R.id.activity_login_send_message_button).setOnClickListener(this);
		timerView = (TimerTextView) findViewById(R.id.activity_login_send_message_button);
		findViewById(R.id.activity_login_have_user_login_button).setOnClickListener(this);
		
	}
	private void initReceiver(){
		receiverFinish = new ActivityFinishReceiver();
		receiverFinish.setActivityFinishLister(this);
		// onActivityFinish decides per broadcast whether this page matches the list sent with this
		// action.
		IntentFilter filter = new IntentFilter("com.dravovik.isgoshoping.activity.finish");
		registerReceiver(receiverFinish, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initReceiver, so the receiver lives exactly as long as
		// the activity.
		unregisterReceiver(receiverFinish);
	}
	
	private void  initInputPhone(){
		inputPhone = (MyEditText) findViewById(R.id.activity_login_input_phone_edit);
		inputPhone.setFocusableInTouchMode(true);
		inputPhone.addTextChangedListener(this);
		inputPhone.setOnFocusChangeListener(this);
	}
	private void initInputMessage(){
		inputMessage = (MyEditText) findViewById(R.id.activity_login_input_message_edit);
		inputMessage.addTextChangedListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//进入界面定时去获取焦点
		FlashTimerTask inputTask =new FlashTimerTask(500,this);
		inputTask.start();
	}
	@Override
	public void finish() {
		// imm is only assigned in onTimerTaskFinish, so it is still null if the page closes before
		// the first timer fires.
		if(imm!=null && getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The real finish waits 200 ms on isHandler after the keyboard is hidden; the countdown
		// view is recycled in the same step.
		isHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				timerView.recycle();
				LoginActivity.super.finish();
			}
		}, 200);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_send_message_button:
			if(inputPhone.getText()==null||inputPhone.getText().length()<=0){
				ActivityUtils.toastShow(LoginActivity.this, "输入的手机为空");
				return;
			}
			// Requires exactly 11 characters. While the countdown is running, a second tap shows
			// the same toast and sends nothing.
			if(!(inputPhone.length()==11) ||timerView.isTimerStart()){//如果电话号码输入不合法或者正在计时，直接返回
				ActivityUtils.toastShow(LoginActivity.this, "输入的手机有误");
				return;
			}
			// The countdown starts before the request. The number is copied into userMobileNumber
			// so that later edits do not change what onDownRunnable sends.
			timerView.onClickStartTime();//开始计时
			inputPhone.setFocusable(true);//设置可获取焦点
			userMobileNumber = inputPhone.getText().toString();//获得号码
			application.getNetWorkManager().netDownLoad(HTTP_REQUEST_MOBILE_MESSAGE, this);
			break;
		case R.id.activity_login_button:
			loginStatue();
			break;
		case R.id.activity_login_have_user_login_button:
			ActivityUtils.switchTo(this, HaveAccountLoginActivity.class);
			// The countdown view is recycled because this page hands over to the account-login
			// page.
			timerView.recycle();
			break;
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	@SuppressLint("NewApi")
	private void changLoginButtonBg(final boolean isLogin){
		runOnUiThread(new Runnable() {
			public void run() {
				if(isLogin){
					 findViewById(R.id.activity_login_button).setBackground(
						 	getResources().getDrawable(R.drawable.activity_login_sending_message_button_shop));
				}else{
					findViewById(R.id.activity_login_button).setBackground(
					 	getResources().getDrawable(R.drawable.activity_setting_unlogin_button_shop));
				}
			}
		});
	}

	@Override
	public void onTimerTaskFinish() {
		// Focus and keyboard calls are posted to isHandler rather than run inside the timer
		// callback itself.
		isHandler.post(new Runnable() {
			public void run() {
				inputPhone.requestFocus();
				imm = (InputMethodManager) inputPhone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputPhone, 0);
			}
		});
	}
	private void loginStatue(){
		if(inputPhone.getText()==null||inputPhone.getText().length()<=0){
			ActivityUtils.toastShow(LoginActivity.this, "输入的手机为空");
			return ;
		}
		if(inputMessage.getText()==null||inputMessage.getText().length()<=0){
			ActivityUtils.toastShow(LoginActivity.this, "输入的验证码为空");
			return ;
		}
		// The code is checked locally against the one from the last SMS response; if no code has
		// arrived yet, the check always fails. Example: stored "4821" and typed "4822" gives the
		// error toast and resets the button.
		if(TextUtils.isEmpty(smsCode.getSmsCode())||!smsCode.getSmsCode().equals(inputMessage.getText().toString())){
			ActivityUtils.toastShow(LoginActivity.this, "验证码输入错误");
			changLoginButtonBg(false);
			return ;
		}
		// The loaded flag is set before the request; every failure branch in onDownRunnable sets
		// it back to false.
		application.setUserLoadFinish(true);
		userMessageContext = inputMessage.getText().toString();
		application.getNetWorkManager().netDownLoad(HTTP_REQUEST_LOGIN, this);
		changLoginButtonBg(true);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher and are told apart by comparing s with each field's
		// Editable. Only the last character is checked and deleted, and each deletion re-enters
		// this method with a shorter text that the length guard or a valid last character stops.
		if(s!=null&&s.length()>0){
			if(s==inputMessage.getEditableText()){//输入的是验证码的话
				String temp = s.toString();
				String tem =temp.substring(temp.length()-1, temp.length());
				char []temC = tem.toCharArray();
				int mid = temC[0];
				// The code field keeps only ASCII digits and letters; "ab#" becomes "ab".
				if(! ((mid >='0'&&mid <='9') || (mid >='A'&&mid <='Z') || (mid >='a'&&mid <='z') ) ){
					s.delete(temp.length()-1, temp.length());
				}
			}else if(s==inputPhone.getEditableText()){//输入的是手机
				String temp = s.toString();
				String tem =temp.substring(temp.length()-1, temp.length());
				char []temC = tem.toCharArray();
				int mid = temC[0];
				if(mid >='0'&&mid <='9'){
					// The phone field takes digits only, and the first digit must be 1. Example:
					// typing "2" into an empty field is removed, "13" stays, and "13a" drops the
					// "a".
					if(s.length()==1  && !(mid == '1') ){
						s.delete(temp.length()-1, temp.length());
					}
				}else{
					s.delete(temp.length()-1, temp.length());
				}
			}
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	@Override
	public boolean onActivityFinish(Context context, Intent intent) {
		// Returns true only when the "EXTRAS_KEY" string array of the broadcast contains this
		// class's TAG. No extras or no array gives false.
		boolean z = false;
		Bundle bu = intent.getExtras();
		if(bu != null){
			String[] activityfinishs = bu.getStringArray("EXTRAS_KEY");
			if(activityfinishs!=null){
				for(String str : activityfinishs){
					LogUtil.d(TAG, str);
					if(TAG.equals(str)){
						return true;
					}
				}
				return z;
			}else{
				return z;
			}
		}else{
			return z;
		}
		
	}
	private void initUserPhoto(String httpUrl){
		// A null or empty path only logs. Otherwise the path is prefixed with the store host and
		// broadcast under a permission, so only receivers holding that permission get it.
		if(httpUrl==null || httpUrl.equals("")){
			LogUtil.d(TAG, "登录查询到头像地址为空");
			return;
		}else{
			//发送修改头像广播
			LogUtil.d(TAG, "登录查询到头像地址发送修改头像广播");
			Bundle bu = new Bundle(); 
			httpUrl = "http://app.store.example/"+httpUrl;
			bu.putString("USER_BITMAP", httpUrl);
			ActivityUtils.sendBroacast(this, "com.dravovik.isgoshoping.user.photo.change", "com.dravovik.shoping.permission.USER.PHOTO.CHANGE", bu);
		}
	}
	
	@Override
	public void onRunableFinish(Object object) {
		// Reached through the ACTIVITY_BASE_RUNNABLE_FINISH message sent after Buy succeeds, so
		// data is already set when the login branch runs.
		if(object==null ||!(object instanceof Integer)){
			return;
		}
		int requestCode = (Integer) object;
		switch (requestCode) {
		case HTTP_REQUEST_LOGIN:
			// Sex is parsed to an int; null or empty is stored as -1, which NickNameActivity sends
			// as an empty sex.
			if(data.getDatas().getSex()!=null && !"".equals(data.getDatas().getSex())){
				application.setUserSex(Integer.parseInt(data.getDatas().getSex()));	
			}else{
				application.setUserSex(-1);	
			}
			if(data.getDatas().getPetName()==null){
				application.setUserNickName("");
			}else{
				application.setUserNickName(data.getDatas().getPetName());//不能为空
			}
			initUserPhoto(data.getDatas().getHeadIcon());
			application.setUserId(data.getDatas().getCustomerid());
			application.setUserOrders(data.getDatas().getOrderNum());
			application.setUserGiftCard(data.getDatas().getpCardNum());
			application.setCompanyStatue(data.getDatas().getIscompany());
			// Mobile number and code are saved only after the profile is copied into the
			// application, and then the page closes.
			LoginManager.saveUserInfor(this,0, userMobileNumber, userMessageContext);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Synchronized because it is called from the network callback; the field is replaced only when
	 * a different object arrives.
	 */
	private synchronized void setLoginData(LoginData data){
		if(this.data!=data){
			this.data=data;
		}
	}
	
	@Override
	public void onDownRunnable(Object object) {
		// Run by NetWorkManager with the request code that was passed to netDownLoad.
		if(object==null ||!(object instanceof Integer)){
			return ;
		}
		
		int requestCode = (Integer) object;
		switch (requestCode) {
		case HTTP_REQUEST_MOBILE_MESSAGE:
			if(userMobileNumber==null||"".equals(userMobileNumber)){
				LogUtil.d(TAG, "手机号码为空");
				return;
			}
			final String mobileUrl = HttpUrl.getSendMessageHttpUrl(userMobileNumber);
			LogUtil.d(TAG, "请求发送短信的url :" + mobileUrl);
			MyOkHttpUtils.getInstance().sendGet(mobileUrl, new MyOkHttpUtils.OkCallBack() {
				@Override
				public void onSucess(final  String result) {
					 Gson gson = new Gson();
					 Result resultData = gson.fromJson(result, Result.class);
					// A flag containing this value means the daily SMS limit is reached: the toast
					// shows and the previous smsCode stays. Any other flag clears the old code and
					// replaces it with the parsed response.
					if(resultData.flag.contains("03010019")){
							ActivityUtils.toastShow(LoginActivity.this, "发送短信每天不能超过五次");
							return;
					}else{
						smsCode.clear();
						smsCode = ActivityUtils.getT(result, SmsCode.class);
						 getSmsTim = System.currentTimeMillis();//获取验证码成功后，获取时间戳
						LogUtil.d(TAG, "请求发送短信成功");
					}
				}
				
				@Override
				public void onFaile(Exception exception) {
					 LogUtil.d(TAG, "发送短接口出现404");
					 ActivityUtils.toastShow(LoginActivity.this, "短信发送请求失败");
				}
			});
			break;
		case HTTP_REQUEST_LOGIN:
			// The login form is built from the captured number, an empty second argument and the
			// typed code.
			List<FormFieldKeyValuePair> formFields = HttpUrl.getUserLoginHttpUrl(userMobileNumber,"",userMessageContext);
			MyOkHttpUtils.getInstance().multipartPost(this,"http://app.store.example/api/u/login?_type=json",formFields, new MyOkHttpUtils.OkCallBack() {
				@Override
				public void onSucess(final  String result) {
					final ServiceResult serviceResult=ActivityUtils.getT(result, ServiceResult.class);
					// The success flag, also checked by NickNameActivity.
					if(serviceResult.getFlag().equals("I0001")){
						setLoginData(ActivityUtils.getT(result, LoginData.class));
						// Local cart products for this customer are collected and sent with Buy.
						// The local database is cleared only in updateSucess, so a failed upload
						// keeps the products.
						JSONObject jsonObject= new ProductService(LoginActivity.this).getAllProductsToNet(data.getDatas().getCustomerid());
						new OrderUtils(LoginActivity.this).Buy(jsonObject, new OrderUtils.OnUpdateListener() {

							@Override
							public void updateSucess(String string) {
								new ProductService(LoginActivity.this).clearDb(); // 登录清空本地数据库
								new ShopCarUtils(LoginActivity.this).setShopCarNumFromNet(data.getDatas().getCustomerid()); 	//获取一次购物车数量
								// object is the request code, forwarded so that onRunableFinish
								// takes its HTTP_REQUEST_LOGIN branch.
								ActivityUtils.sendMesage(ActionEnum.ACTIVITY_BASE_RUNNABLE_FINISH,object, isHandler);

							}
							
							@Override
							public void updateFail(String string) {
								ActivityUtils.toastShow(LoginActivity.this, "登录失败");
								application.setUserLoadFinish(false);
								changLoginButtonBg(false);
								return;
							}
						});
						
						
					}else if("03010021".equals(serviceResult.getFlag())){
						LogUtil.d(TAG, "验证码输入有误");
						application.setUserLoadFinish(false);
						changLoginButtonBg(false);
						ActivityUtils.toastShow(LoginActivity.this, "验证码输入错误");
					}else if("03010020".equals(serviceResult.getFlag())){
						ActivityUtils.toastShow(LoginActivity.this, "验证码已经过期，请重新获取");
						application.setUserLoadFinish(false);
						changLoginButtonBg(false);
					}else{
						ActivityUtils.toastShow(LoginActivity.this, "登录失败");
						application.setUserLoadFinish(false);
						changLoginButtonBg(false);
					}
				}
				
				@Override
				public void onFaile(Exception exception) {
					// A transport failure resets the flag and the button without a toast.
					application.setUserLoadFinish(false);
					changLoginButtonBg(false);
				}
			});
			break;
		default:
			break;
		}
	}

}

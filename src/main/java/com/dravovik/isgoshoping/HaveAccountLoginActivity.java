/*
 * Runs the account-and-password login screen. A tap on the login button checks that both fields
 * are non-empty, then passes this activity as the callback to the application's NetWorkManager,
 * whose onDownRunnable posts a salted-hash login form. On flag I0001 the local cart is uploaded
 * through OrderUtils, the product table is cleared and the cart count is refetched, and the parsed
 * LoginData is sent to isHandler for onRunableFinish to copy into IsgoApplication. That method
 * then broadcasts a finish intent naming this class and LoginActivity, which onActivityFinish
 * matches against TAG; isLoginFinish blocks a second request while one is pending.
 */
package com.dravovik.isgoshoping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.data.LoginData;
import com.dravovik.data.ServiceResult;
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
import com.dravovik.utils.MD5Utils;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.OrderUtils;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.MyEditText;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class HaveAccountLoginActivity extends BaseActivity implements View.OnClickListener,
		FlashTimerTask.onTimerTaskFinishListener, ActivityBaseListener, NetWorkManager.onDownRunnable,
		ActivityFinishReceiver.onActivityFinishListener {
	/**
	 * The canonical class name serves both as the log tag and as the identity that
	 * onActivityFinish looks for in finish broadcasts.
	 */
	public static final String TAG = HaveAccountLoginActivity.class
			.getCanonicalName();

	/** 输入的账号 **/
	private MyEditText inputAccount;
	/** 输入的密码 **/
	private MyEditText inputPassword;

	/**
	 * Assigned only inside the focus timer callback, so it stays null if the activity closes
	 * before that fires.
	 */
	private InputMethodManager imm;
	private ActivityBaseHandler isHandler;

	private IsgoApplication application;

	private ActivityFinishReceiver receiverFinish;

	/**
	 * Set true when a request starts and reset to false on every failure path; the success path
	 * leaves it true, so later taps send nothing.
	 */
	private boolean isLoginFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_have_account_login_layout);
		application = (IsgoApplication)getApplication();
		init();
		initInputAccount();
		initInputPassword();
		initReceiver();
	}

	private void init() {
		isHandler = new ActivityBaseHandler(this);
		View linearLayoutOnclick = findViewById(R.id.activity_back);
		linearLayoutOnclick.setOnClickListener(this);

		TextView actitityTitleTextView = (TextView) findViewById(R.id.activity_center_top_text);
		actitityTitleTextView.setText(getResources().getString(
				R.string.activity_login_have_user_login));

		findViewById(R.id.activity_have_account_login_button)
				.setOnClickListener(this);
	}

	private void initInputAccount() {
		inputAccount = (MyEditText) findViewById(R.id.activity_have_account_login_input_account_edit);
		inputAccount.setFocusableInTouchMode(true);
		// When the timer finishes, onTimerTaskFinish focuses the account field and opens the
		// keyboard.
		FlashTimerTask inputTask = new FlashTimerTask(200, this);
		inputTask.start();
	}

	private void initInputPassword() {
		inputPassword = (MyEditText) findViewById(R.id.activity_have_account_login_input_password_edit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made from onCreate through initReceiver.
		unregisterReceiver(receiverFinish);
	}

	@Override
	public void finish() {
		// imm is only set once the focus timer has fired
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// The real finish is delayed by 200 ms through the handler, after the keyboard-hide
		// request has been issued.
		isHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The call goes to super, because calling this.finish would re-enter the override
				// and schedule another delayed post each time.
				HaveAccountLoginActivity.super.finish();
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_have_account_login_button:
			loginStatue();
			break;
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initReceiver() {
		receiverFinish = new ActivityFinishReceiver();
		receiverFinish.setActivityFinishLister(this);

		// This action must match the one onRunableFinish broadcasts, so the activity receives its
		// own finish signal.
		IntentFilter filter = new IntentFilter(
				"com.dravovik.isgoshoping.activity.finish");
		registerReceiver(receiverFinish, filter);
	}

	@Override
	public void onTimerTaskFinish() {

		isHandler.post(new Runnable() {
			@Override
			public void run() {
				inputAccount.requestFocus();
				// imm is fetched here, which is why finish() has to tolerate it being null
				// beforehand.
				imm = (InputMethodManager) inputAccount.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputAccount, 0);
			}
		});

	}

	private void loginStatue() {
		LogUtil.d(TAG, "user name : " + inputAccount.getText().toString());
		if (inputAccount.getText() == null
				|| !(inputAccount.getText().length() > 0)) {
			ActivityUtils.toastShow(this, "输入的账号为空");
			return;
		}
		if (inputPassword.getText() == null
				|| !(inputPassword.getText().length() > 0)) {
			ActivityUtils.toastShow(this, "输入的密码为空");
			return;
		}
		// This repeats the empty checks and adds the pending guard: a second tap before the server
		// answers finds isLoginFinish true and does nothing.
		if (inputAccount.getText() != null
				&& !inputAccount.getText().toString().equals("")
				&& inputPassword.getText() != null
				&& !inputPassword.getText().toString().equals("") && !isLoginFinish) {
			isLoginFinish = true;
			changLoginButtonBg(true);
			// The request is not made here; this activity, as the onDownRunnable callback, builds
			// and sends it.
			application.getNetWorkManager().netDownLoad(null, this);
		}

	}

	@SuppressLint("NewApi")
	private void changLoginButtonBg(final boolean isLogin) {
		// The UI change is wrapped in runOnUiThread because this method is also called from
		// network result callbacks.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (isLogin) {
					findViewById(R.id.activity_have_account_login_button).setBackground(
							getResources()
									.getDrawable(
											R.drawable.activity_login_sending_message_button_shop));
				
				} else {
					findViewById(R.id.activity_have_account_login_button)
							.setBackground(
									getResources()
											.getDrawable(
													R.drawable.activity_setting_unlogin_button_shop));
				}
			}
		});
		
	}

	@Override
	public void onDownRunnable(Object object) {
		// The password is MD5-hashed, then hashed again with the fresh random string appended, and
		// that random string goes into the form beside the result.
		String radomStr = MD5Utils.getRandomStr();
		String password = inputPassword.getText().toString();
		try {
			password = MD5Utils.encryptStrByMd5(password);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String passwordMd5 = "";
		try {
			passwordMd5 = MD5Utils
					.encryptStrByMd5(password + radomStr);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String account = inputAccount.getText().toString();
		List<FormFieldKeyValuePair> formFields = HttpUrl.getUserLoginHttpUrl(
				account, passwordMd5, radomStr);

		MyOkHttpUtils.getInstance().multipartPost(this, "https://app.shop-service.example/api/u/login?_type=json", formFields,
				new MyOkHttpUtils.OkCallBack() {

					@Override
					public void onSucess(final String result) {
						ServiceResult serviceResult = ActivityUtils
								.getT(result, ServiceResult.class);
						LogUtil.d(TAG, "resultString : " + result);

						// The body is parsed as ServiceResult only to read the flag; it is parsed
						// again as LoginData wherever the customer id or user fields are needed.
						if ("I0001".equals(serviceResult.getFlag())) {// 登陆完成
							JSONObject jsonObjects = new ProductService(
									HaveAccountLoginActivity.this)
									.getAllProductsToNet(ActivityUtils
											.getT(result, LoginData.class)
											.getDatas().getCustomerid());
							OrderUtils orderUtils = new OrderUtils(HaveAccountLoginActivity.this);
							// The local cart is uploaded first, and only after updateSucess is the
							// local product table cleared, so a failed upload keeps the local
							// items.
							orderUtils.Buy(jsonObjects, new OrderUtils.OnUpdateListener() {

								@Override
								public void updateSucess(String message) {
									ProductService productService = new ProductService(
											HaveAccountLoginActivity.this);
									productService.clearDb();
									new ShopCarUtils(
											HaveAccountLoginActivity.this)
											.setShopCarNumFromNet(ActivityUtils
													.getT(result,
															LoginData.class)
													.getDatas().getCustomerid());

									// Hands the LoginData to isHandler under
									// ACTIVITY_BASE_RUNNABLE_FINISH; onRunableFinish casts its
									// argument back to LoginData.
									ActivityUtils.sendMesage(
											ActionEnum.ACTIVITY_BASE_RUNNABLE_FINISH,
											ActivityUtils.getT(
													result, LoginData.class),
											isHandler);

								}

								@Override
								public void updateFail(String message) {
									ActivityUtils
											.toastShow(
													HaveAccountLoginActivity.this,
													"更新购物车数据出错");
									// Each failure branch resets the pending flag and the button
									// background so the user can try again.
									isLoginFinish = false;
									changLoginButtonBg(false);
								}
							});

						} else if("03010021".equals(serviceResult.getFlag())){
							ActivityUtils
							.toastShow(HaveAccountLoginActivity.this, "验证码错误");
							isLoginFinish = false;
							changLoginButtonBg(false);
						} else {
							ActivityUtils.toastShow(
									HaveAccountLoginActivity.this, "账号或密码有误");
							isLoginFinish = false;
							changLoginButtonBg(false);
							LogUtil.d(TAG, "账号或密码有误  ： " + result);
						}
					}

					@Override
					public void onFaile(Exception exception) {
						isLoginFinish = false;
						changLoginButtonBg(false);
					}
				});

	}

	private void initUserPhoto(String httpUrl) {
		if (httpUrl != null && !httpUrl.equals("")) {
			LogUtil.d(TAG, "登录查询到头像地址发送修改头像广播");
			Bundle bu = new Bundle();
			// The head icon value is treated as a path and appended to the service host, e.g.
			// "img/a.png" becomes host plus "img/a.png".
			bu.putString("USER_BITMAP",
					"http://app.shop-service.example/" + httpUrl);

			ActivityUtils.sendBroacast(this, "com.dravovik.isgoshoping.user.photo.change",
					"com.dravovik.shoping.permission.USER.PHOTO.CHANGE", bu);
		} else {
			LogUtil.d(TAG, "登录查询到头像地址为空");
		}
	}

	@Override
	public void onRunableFinish(Object object) {

		// The sex text is parsed as an int, e.g. "1" gives 1; null or empty stores -1, and
		// non-numeric text throws NumberFormatException.
		LoginData data = (LoginData) object;
		application.setUserLoadFinish(true);
		/** 用户性别 **/
		if (data.getDatas().getSex() != null
				&& !"".equals(data.getDatas().getSex())) {
			application
					.setUserSex(Integer.parseInt(data.getDatas().getSex()));
		} else {
			application.setUserSex(-1);
		}
		if (data.getDatas().getPetName() == null) {
			application.setUserNickName("");
		} else {
			application.setUserNickName(data.getDatas().getPetName());
		}
		/** 用户头像 **/
		initUserPhoto(data.getDatas().getHeadIcon());

		application.setUserId(data.getDatas().getCustomerid());

		/** 用户订单个数 **/
		application.setUserOrders(data.getDatas().getOrderNum());
		application.setUserGiftCard(data.getDatas().getpCardNum());
		application.setCompanyStatue(data.getDatas().getIscompany());

		Bundle bu = new Bundle();
		// Both class names go in the extras, so every receiver whose TAG is in this list reports a
		// match.
		String[] value = new String[] {
				HaveAccountLoginActivity.class.getCanonicalName(),
				LoginActivity.class.getCanonicalName() };
		bu.putStringArray("EXTRAS_KEY",
				value);

		// The account and password are read from the fields here, after the request has completed.
		LoginManager.saveUserInfor(this, 1, inputAccount.getText().toString(),
				inputPassword.getText().toString());
		ActivityUtils.sendBroacast(this,
				"com.dravovik.isgoshoping.activity.finish",
				"com.dravovik.shoping.permission.ACTIVITY.FINISH", bu);
	}

	@Override
	public boolean onActivityFinish(Context context, Intent intent) {
		Bundle bu = intent.getExtras();
		if (bu != null) {
			String[] activityfinishs = bu
					.getStringArray("EXTRAS_KEY");
			if (activityfinishs != null) {
				for (String str : activityfinishs) {
					LogUtil.d(TAG, str);
					if (TAG.equals(str)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

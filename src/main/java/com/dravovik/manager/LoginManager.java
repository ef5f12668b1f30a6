/*
 * Saves login credentials in a SharedPreferences store and replays them to log in automatically.
 * saveUserInfor wipes the store and writes the channel code, the account, the password (MD5-hashed
 * unless the channel is SMS) and a true flag under LOGIN_UN. unLogin wipes the store and writes
 * only a false flag. login reads the store and goes on only when the flag is true, then posts a
 * multipart login request through the application's network manager. On success it uploads the
 * local cart products, refreshes the cart count, clears the local product database and reports the
 * result through onLoginListener.
 */
package com.dravovik.manager;

import android.app.Activity;
import android.content.Context;

import com.dravovik.application.IsgoApplication;
import com.dravovik.data.LoginData;
import com.dravovik.data.ServiceResult;
import com.dravovik.db.ProductService;
import com.dravovik.postfromdata.FormFieldKeyValuePair;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MD5Utils;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.OrderUtils;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.utils.ShopCarUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录账号密码保存以及登录管理
 */
public class LoginManager {
	
	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	public static final String TAG = LoginManager.class.getCanonicalName();
	
	/**
	 * 存储登录账号信息的sharepreference
	 */
	public final static String LOGIN_USER = "loginUser";
	
	public final static String LOGIN_USER_ACCOUNT = "userAccount";
	public final static String LOGIN_USER_PASSWORD = "userPassword";
	
	/**
	 * 随机生成的用来校验当前密码是否正确的字符串
	 */
	public final static String LOGIN_RANDOM_STR = "randomStr";
	
	/** 
	 * 登录方式使用的登录渠道码
	 * 
	 * • 0. 短信验证码方式登录
	 * • 1. 其它方式登录
	 */
	public final static String LOGIN_CODE = "loginCode";
	
	/**
	 * 短信方式登录
	 */
	public static final int LOGIN_BY_SMS = 0;
	/**
	 * 其它方式登录
	 */
	public static final int LOGIN_BY_OTHER = 1;
	
	/**
	 * Key for a boolean: saveUserInfor writes true and unLogin writes false, and login proceeds
	 * only when it reads true.
	 */
	public final static String LOGIN_UN = "unlogin";
	
	
	/**
	 * 保存当前登录用户的信息
	 */
	public static void saveUserInfor(Context context ,int code ,String account,String password){
		// Deleting first means no key from an earlier account survives next to the new values.
		SharedPreferencesUtil.deleteAll(context, LOGIN_USER);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put(LOGIN_CODE, code);
		map.put(LOGIN_USER_ACCOUNT, account);
		// For SMS login the value is stored as given; for other channels only its MD5 digest is
		// kept, and if hashing throws the value is stored unchanged.
		if (code != LOGIN_BY_SMS) {
			// 密码只保存md5值，自动登录用它生成loginKey
			try {
				password = MD5Utils.encryptStrByMd5(password);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		map.put(LOGIN_USER_PASSWORD, password);
		map.put(LOGIN_UN, true);
		SharedPreferencesUtil.saveData(context, LOGIN_USER, map);
	}
	
	
	/**
	 * 当前用户退出登录，那么要清除这里保存的数据，不然默认会自动登录
	 * @param context
	 */
	public static void unLogin(Context context){
		// The store is left holding only the false flag, so login takes its "logged out before"
		// branch rather than its "nothing stored" branch.
		SharedPreferencesUtil.deleteAll(context,LOGIN_USER);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put(LOGIN_UN, false);
		SharedPreferencesUtil.saveData(context, LOGIN_USER, map);
	}
	
	public interface onLoginListener{
		public void onSuccess(LoginData loginData);
		public void onFail();
	}
	
	/**
	 * Static field shared by every call: login fills it from the store before queuing the request,
	 * and the queued runnable reads it later.
	 */
	static String password;
	/**
	 * 自动为用户登录，需要添加登录任务的runnable
	 * @param context 
	 * @param listener
	 */
	public static void login(final Context context,final onLoginListener listener){
		
		Map<String,?> loginUser = SharedPreferencesUtil.getmapInfo(context, LOGIN_USER);
		if(loginUser != null && loginUser.size() > 0){
			// 保证退出登录后，不会出现自动再去登录的
			if(loginUser.get(LOGIN_UN) != null && (Boolean) loginUser.get(LOGIN_UN)){
				
				// The context must be an Activity whose Application is an IsgoApplication,
				// otherwise this cast throws.
				IsgoApplication isgoApplication = (IsgoApplication) ((Activity)context).getApplication();
				// The code is unboxed directly; saveUserInfor always writes it together with the
				// true flag that gets execution this far.
				final int  loginCode = (Integer) loginUser.get(LOGIN_CODE);
				final String account = (String) loginUser.get(LOGIN_USER_ACCOUNT);
				password = (String) loginUser.get(LOGIN_USER_PASSWORD);
				
				LogUtil.d(TAG, "account : "+account);
				isgoApplication.getNetWorkManager().netDownLoad(new NetWorkManager.onDownRunnable() {					
					@Override
					public void onDownRunnable(Object object) {
						// Only LOGIN_BY_SMS (0) takes the SMS path; any other stored code falls to
						// the password path in default.
						switch (loginCode) {
						case LOGIN_BY_SMS:
							
							// The SMS path sends the account, an empty key and the stored password
							// value in the third slot.
							List<FormFieldKeyValuePair> formFields = HttpUrl.getUserLoginHttpUrl(account, "", password);
							
							
							MyOkHttpUtils.getInstance().multipartPost((Activity)context, "http://app.shop.example/api/u/login?_type=json", formFields,new MyOkHttpUtils.OkCallBack() {
  								
  								@Override
  								public void onSucess(String result) {
  									// 解析
  									ServiceResult mbResp = ActivityUtils.getT(result, ServiceResult.class);
  									if (mbResp.getFlag().equals("I0001")) {
  										final LoginData  data =ActivityUtils.getT(result, LoginData.class);
  										// 更新购物车数据
  										ProductService pService = new ProductService(context);
  										// Collects the locally stored cart products as JSON for
  										// the customer id from the login reply.
  										JSONObject object = pService.getAllProductsToNet(data.getDatas().getCustomerid());
  										
  										LogUtil.d(TAG, "jsonObject : "+object);
  										OrderUtils orderUtils = new OrderUtils(context);
  										
  										
  										
  										// The refresh, the database clear and onSuccess happen
  										// only after Buy reports success; if Buy fails the
  										// listener gets onFail and the local products stay in the
  										// database.
  										orderUtils.Buy(object,new OrderUtils.OnUpdateListener() {
  											
  											@Override
  											public void updateSucess(String result) {
  												// 数据合并更新成功
  												ShopCarUtils shopCarUtils= new ShopCarUtils(context);
  												// 获取新的购物车数量
  												shopCarUtils.setShopCarNumFromNet(data.getDatas().getCustomerid());
  												ProductService productService = new ProductService(context);
  												// 清空本地数据
  												productService.clearDb();
  												listener.onSuccess(data);
  											}
  											
  											@Override
  											public void updateFail(String result) {
  												// 数据合并更新失败
  												listener.onFail();
  											}
  										});
  										
  										
  									}else if ("03010021".equals(mbResp.getFlag())) {
  										// This flag gets a toast before the failure is reported;
  										// every other non-success flag fails silently.
  										ActivityUtils.toastShow(context, "验证码输入错误");
  										listener.onFail();
  									}else {
  										// 登录失败
  										listener.onFail();
  									}
  								}
  								
  								@Override
  								public void onFaile(Exception e) {
  									listener.onFail();
  								}
  							});
							break;
						default: // 默认都是走的密码登录方式
							// 其他方法的登录
							// 生成随机字符串
							String randStr = MD5Utils.getRandomStr();
							
							// 保存的已是md5加密后的密码
							String	loginKey = "";
							try {
								loginKey = MD5Utils.encryptStrByMd5(password+randStr);
							} catch (IOException e1) {
								listener.onFail();
								e1.printStackTrace();
							}
							// Unlike the SMS path, the password slot here carries the random
							// string, and the key slot carries the derived hash.
							List<FormFieldKeyValuePair> formFields1 = HttpUrl.getUserLoginHttpUrl(account, loginKey, randStr);
							
							
							MyOkHttpUtils.getInstance().multipartPost((Activity)context, "http://app.shop.example/api/u/login?_type=json", formFields1,new MyOkHttpUtils.OkCallBack() {
								
								@Override
								public void onSucess(final String result) {
									// 解析
									ServiceResult mbResp;
				 					mbResp = ActivityUtils.getT(result, ServiceResult.class);
				 					LogUtil.d(TAG, "resultString : "+result);
				 					
					  					if ("I0001".equals(mbResp.getFlag())) {
					  						LoginData  loginData =ActivityUtils.getT(result, LoginData.class);
					  						
					  						// 更新购物车数据
					  						ProductService pService = new ProductService(context);
					  						JSONObject jsonObject = pService.getAllProductsToNet(loginData.getDatas().getCustomerid());
					  						
					  						LogUtil.d(TAG, "jsonObject : "+jsonObject);
					  						
					  						OrderUtils orderUtils = new OrderUtils(context);
					  						
					  						
					  						
					  						orderUtils.Buy(jsonObject,new OrderUtils.OnUpdateListener() {
					  							
					  							@Override
					  							public void updateSucess(String updateResult) {
					  								
					  								// 数据合并更新成功
					  								ShopCarUtils shopCarUtils= new ShopCarUtils(context);
					  								
					  								// 获取新的购物车数量
					  								shopCarUtils.setShopCarNumFromNet(ActivityUtils.getT(result, LoginData.class).getDatas().getCustomerid());
					  								ProductService productService = new ProductService(context);
					  								// 清空本地数据
					  								productService.clearDb();
					  								listener.onSuccess(ActivityUtils.getT(result, LoginData.class));
					  							}
					  							
					  							@Override
					  							public void updateFail(String updateResult) {
					  								
					  								// 数据合并更新失败
					  								listener.onFail();
					  							}
					  						});
					  						
					  					} else {
					  						// 登录失败
					  						listener.onFail();
				  					}
								}
								
								@Override
								public void onFaile(Exception e) {
									listener.onFail();
								}
							});
							break;
						}
					}
				});
			}else{
				// A false flag means the user logged out, so no request is made.
				listener.onFail();
				LogUtil.d(TAG, "用户上次已经退出登录，不用自定登录");
			}
		}else{
			// Reached when nothing has been saved, so there are no credentials to replay.
			listener.onFail();
			LogUtil.d(TAG, "木有存储过账号和密码");
		}
	}
}

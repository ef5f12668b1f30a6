/*
 * Builds and sends the union-card requests: a verification code, binding a card, loading the bound
 * card and loading its consumption history. One shared instance keeps the application object, the
 * app version name and the latest Activity context. Each POST body starts with the user id, the
 * device string and that version, then adds the call's own fields. Results go back to the caller's
 * OkCallBack, except in bindUnionCard, which reads the flag itself and either shows a toast or
 * opens the card details screen.
 */
package com.dravovik.benefit;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.Result;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.VersionCodeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BenefitNetManager {

	
	private static BenefitNetManager manager;
	/**
	 * Replaced by getInstance whenever an Activity calls it, so requests run against the latest
	 * calling screen.
	 */
	private Context context;
	private String versionName;
	private IsgoApplication application;
	private final String USERID = "userId";
	private final String DEVICE = "device";
	private final String VERSION = "version";
	private final String mydevices = "android";
	
	private BenefitNetManager(Context context){
		
		this.context = context;
		this.versionName = VersionCodeUtils.getAppVersionName(context);
		// The user id for every body is read from this application object, and getInstance
		// compares it to spot a different Application.
		this.application = (IsgoApplication) context.getApplicationContext();
	}
	
	/**
	 * The Context from the latest call that passes an Activity is used for requests. Each request
	 * casts it to Activity, so the first caller must be an Activity. A context of another
	 * Application (a new process, or a new test) starts a new instance.
	 */
	public static BenefitNetManager getInstance(Context context){
		
		if(manager==null || manager.application != context.getApplicationContext()){
			manager = new BenefitNetManager(context);
		}else if(context instanceof Activity){
			manager.context = context;
		}
		
		return manager;
	}
	
	
	/**
	 * 获得绑卡时的验证码
	 * @param number
	 */
	public void getRandomNumber(String number,MyOkHttpUtils.OkCallBack callBack){
		
		// The phone number goes into the URL of a GET, so this request carries no user id, device
		// or version.
		String getSmsHttpUrl = HttpUrl.getSendMessageHttpUrl(number);
		MyOkHttpUtils.getInstance().sendGet((Activity) context, getSmsHttpUrl, callBack);
	}
	
/**
 * 绑定工会福利卡
 * @param context
 * @param cardNumber
 * @param pwd
 * @param mobile
 * @param randomStr
 */
	public void bindUnionCard(final Context context,String cardNumber,String pwd,String mobile,String randomStr){
		
		String bindUrl = HttpUrl.getBindUnionCard();
		JSONObject jsonObject = new JSONObject();
		
		// If a put throws, the stack trace is printed and the request is still sent with the keys
		// added so far.
		try {
			jsonObject.put(USERID, application.getUserId_2());
			jsonObject.put(DEVICE, mydevices);
			jsonObject.put(VERSION, versionName);
			jsonObject.put("unionCardId",cardNumber);
			jsonObject.put("password", pwd);
			jsonObject.put("telphone",mobile);
			jsonObject.put("verificationCode",randomStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		// The context passed as a parameter shadows the stored one, so the request, toasts and
		// screen switch all act on the calling Activity.
		MyOkHttpUtils.getInstance().sendPost((Activity) context, bindUrl, jsonObject, new MyOkHttpUtils.OkCallBack() {
			
			@Override
			public void onSucess(String result) {
				
				Gson gson = new Gson();
				Result r = gson.fromJson(result, Result.class);
				
				// On I0001 the application is told the bind is done, the details screen opens and
				// the calling Activity finishes, so back does not return to the form.
				if("I0001".equals(r.flag)){
					
					application.finishBindUnionCard();
					Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
					ActivityUtils.switchTo(((Activity)context), BenefitCardDetailsActivity.class);
					((Activity)context).finish();
					
				}else if(r.flag.contains("0003")){
					
					// The substring checks run in this order, so a flag containing two of these
					// codes gets the first matching message. The last two flags must match
					// exactly, and a flag that matches nothing shows no toast.
					Toast.makeText(context, "卡号或密码错误", Toast.LENGTH_SHORT).show();
					
				}else if(r.flag.contains("0004")){
					
					Toast.makeText(context, "卡号不存在", Toast.LENGTH_SHORT).show();
					
				}else if(r.flag.contains("0009")){
					
					Toast.makeText(context, "卡号已被绑定", Toast.LENGTH_SHORT).show();
					
				}else if(r.flag.contains("0017")){
					
					Toast.makeText(context, "卡号已被注销", Toast.LENGTH_SHORT).show();
				}else if (r.flag.contains("0018")) {
					
					Toast.makeText(context, "未知卡号", Toast.LENGTH_SHORT).show();
					
				}else if(r.flag.contains("0002")){
					
					Toast.makeText(context, "数据不合法,请检查你输入的内容", Toast.LENGTH_SHORT).show();
					
				}else if(r.flag.contains("0001")){
					
					Toast.makeText(context, "请检查你输入的内容", Toast.LENGTH_SHORT).show();
				}else if(r.flag.equals("14010020")){
					
					Toast.makeText(context, "验证码已过期", Toast.LENGTH_SHORT).show();
					
				}else if(r.flag.equals("14010021")){
					
					Toast.makeText(context, "验证码输入有误", Toast.LENGTH_SHORT).show();
					
				}
				
			}
			
			@Override
			public void onFaile(Exception error) {
				
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
/**
 * 获取已绑定的卡信息
 * @param callBack
 */	
	public void getUnionCardInfo(MyOkHttpUtils.OkCallBack callBack){
		
		String unionCardUrl = HttpUrl.getUnionCardInfo();
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put(USERID, application.getUserId_2());
			jsonObject.put(DEVICE, mydevices);
			jsonObject.put(VERSION, versionName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MyOkHttpUtils.getInstance().sendPost((Activity) context, unionCardUrl, jsonObject, callBack);
	}
	
	
	/**
	 * 获取已绑定的卡的消费信息
	 * @param startTime
	 * @param endTime
	 * @param cartId
	 * @param start
	 * @param limt
	 * @param callBack
	 */
	
	public void getUnionCardHistory(Date startTime,Date endTime,String cartId,int start,int limt,MyOkHttpUtils.OkCallBack callBack){
		
		String url = HttpUrl.getUnionCardHistory();
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put(USERID, application.getUserId_2());
			jsonObject.put(DEVICE, mydevices);
			jsonObject.put(VERSION, versionName);
			jsonObject.put("cardId", cartId);
			// Null dates leave their keys out of the body, because JSONObject.put removes a
			// mapping when the value is null. The details screen passes null for both.
			jsonObject.put("startTime", startTime);
			jsonObject.put("endTime", endTime);
			// start is a row offset, not a page number; the caller sends page * limit, such as 20
			// for page 2 with limit 10.
			jsonObject.put("start", start);
			jsonObject.put("limit", limt);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MyOkHttpUtils.getInstance().sendPost((Activity) context, url, jsonObject, callBack);
		
	}
	
}

/*
 * Pulls message-centre messages for the logged-in user, stores them in the local database and then
 * reports the highest stored id back to the server. getInstanceManager must be called first,
 * because it fills static fields that every instance method reads, and each later call overwrites
 * them for all instances. getMessage posts the userId, version and device. On a success flag,
 * processData tags and inserts each child message and then calls tellServerLastId. Both requests
 * do nothing when no user id is set or the device is offline.
 */
package com.dravovik.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.MessageCentre;
import com.dravovik.db.ProductService;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.VersionCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心请求数据封装处理
 */
public class MessageCenterManager {

	protected String TAG = getClass().getSimpleName();
	private static Context mContext;
	private static SharedPreferences sp;
	private static IsgoApplication mApplication;
	private static String version;
	private static ProductService productService;

	public static MessageCenterManager getInstanceManager(Context context, IsgoApplication application) {
		mContext = context;
		productService = new ProductService(context);
		// The application is taken from the context, which must be an Activity, or this cast
		// throws.
		mApplication = (IsgoApplication) ((Activity) context).getApplication();
		version = VersionCodeUtils.getAppVersionName(context);
		// The config preferences receive the sys_icon value written in processData.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		return new MessageCenterManager();
	}

	/**
	 * 拉取消息
	 */
	public void getMessage() {
		if (TextUtils.isEmpty(mApplication.getUserId_2())) {
			return;
		}

		if (!NetWorkUtils.isNetworkConnected(mContext)) {
			return;
		}

		JSONObject object = new JSONObject();

		try {
			object.put("userId", mApplication.getUserId_2());
			object.put("version", version);
			object.put("device", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyOkHttpUtils.getInstance().sendPost(null, HttpUrl.getMessageCenter(), object, new MyOkHttpUtils.OkCallBack() {
			@Override
			public void onSucess(String result) {
				Gson gson = new Gson();
				MessageCentre message = gson.fromJson(result, MessageCentre.class);
				// Messages are stored only when the flag equals I0001; a failed request stores
				// nothing and sends no last id.
				if ("I0001".equals(message.flag)) {
					processData(message);
				}
			}

			@Override
			public void onFaile(Exception e) {

			}
		});

	}

	/**
	 * 处理数据，放到数据库
	 * @param message
	 */
	private void processData(MessageCentre message) {
		for (MessageCentre.MyMessage myMessage : message.datas) {
			for (MessageCentre.MessageChild child : myMessage.appMessages) {
				// A packing of "0" marks the child common and "1" marks it system; any other value
				// leaves the type as parsed.
				if ("0".equals(myMessage.packing)) {
					child.type = "common";
				} else if ("1".equals(myMessage.packing)) {
					child.type = "system";
				}
				// Each child takes its group's maxMid. parseInt throws NumberFormatException on
				// text that is not a decimal integer, which stops the loop partway through.
				child.maxMid = Integer.parseInt(myMessage.maxMid);
				productService.insertCentreMessage(child, mApplication.getUserId_2());
			}
			if ("1".equals(myMessage.packing)) {
				//store system push icon url
				sp.edit().putString("sys_icon", myMessage.piclink1).commit();
			}
		}

		//updateLastId
		int lastId = productService.getCenterMessageLastId(mApplication.getUserId_2());
		tellServerLastId(lastId);
	}

	public void tellServerLastId(int lastId) {

		if (TextUtils.isEmpty(mApplication.getUserId_2())) {
			return;
		}

		if (!NetWorkUtils.isNetworkConnected(mContext)) {
			return;
		}

		JSONObject object = new JSONObject();

		try {
			object.put("userId", mApplication.getUserId_2());
			object.put("version", version);
			object.put("device", "android");
			object.put("lastId", lastId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyOkHttpUtils.getInstance().sendPost(null, HttpUrl.getUpdateLastIdUrl(), object, new MyOkHttpUtils.OkCallBack() {
			@Override
			public void onSucess(String result) {
				Log.i(TAG + " updateLastId sucess", result);
			}

			@Override
			public void onFaile(Exception e) {
				// String.valueOf turns a null exception message into the text "null" before it is
				// logged.
				Log.i(TAG + " updateLastId faile", String.valueOf(e.getMessage()));
			}
		});
	}

	/**
	 * Runs the same storage loop as processData, but in doInBackground away from the main thread.
	 * It then reports the last id from onPostExecute, after all inserts have finished. It expects
	 * the MessageCentre as its single execute argument.
	 */
	class MyTask extends AsyncTask<MessageCentre, Void, Void> {

		@Override
		protected Void doInBackground(MessageCentre... params) {
		    MessageCentre  message = params[0];
			for (MessageCentre.MyMessage myMessage : message.datas) {
				for (MessageCentre.MessageChild child : myMessage.appMessages) {
					if ("0".equals(myMessage.packing)) {
						child.type = "common";
					} else if ("1".equals(myMessage.packing)) {
						child.type = "system";
					}
					child.maxMid = Integer.parseInt(myMessage.maxMid);
					productService.insertCentreMessage(child, mApplication.getUserId_2());
				}
				if ("1".equals(myMessage.packing)) {
					//store system push icon url
					sp.edit().putString("sys_icon", myMessage.piclink1).commit();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			//updateLastId
			int lastId = productService.getCenterMessageLastId(mApplication.getUserId_2());
			tellServerLastId(lastId);
		}
	}
}

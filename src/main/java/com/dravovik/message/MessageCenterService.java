/*
 * Fetches the logged-in user's message-center messages from the server each time the service is
 * started. It stores them locally, then reports the newest stored id back. getMessage posts the
 * user id, app version and device type. A response flagged "I0001" goes to a background task that
 * tags each message as common or system by its group's packing value and inserts it. After the
 * inserts, onPostExecute reads the last stored id and tellServerLastId posts it. Both requests are
 * skipped when there is no user id or no network connection.
 */
package com.dravovik.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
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

public class MessageCenterService extends Service {
	protected String TAG = getClass().getSimpleName();
	private ProductService productService;
	private IsgoApplication application;
	private String version;
	/**
	 * The "config" preferences file; the task stores the system group's icon link under
	 * "sys_icon".
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate() {
		productService = new ProductService(this);
		application = (IsgoApplication) getApplication();
		version = VersionCodeUtils.getAppVersionName(this);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; work is started through onStartCommand
		// instead.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command triggers a fresh fetch.
		getMessage();
		return super.onStartCommand(intent, flags, startId);
	}

	private void getMessage() {
		if (TextUtils.isEmpty(application.getUserId_2())
				|| !NetWorkUtils.isNetworkConnected(this))
			return;
		JSONObject json = new JSONObject();
		try {
			json.put("userId", application.getUserId_2());
			json.put("version", version);
			json.put("device", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(null,
				HttpUrl.getMessageCenter(), json,
				new MyOkHttpUtils.OkCallBack() {

					@Override
					public void onSucess(String result) {
						Gson gson = new Gson();
						MessageCentre message = gson.fromJson(result, MessageCentre.class);
						// A response with any other flag is dropped without storing anything;
						// request failures are ignored as well.
						if ("I0001".equals(message.flag)) {
							processData(message);
						}
					}

					@Override
					public void onFaile(Exception e) {
					}
				});
	}

	private void processData(MessageCentre message) {
		// Database inserts run through the task rather than inside the response callback.
		MyTask task = new MyTask();
		task.execute(message);
	}

	class MyTask extends AsyncTask<MessageCentre, Void, Void> {

		@Override
		protected Void doInBackground(MessageCentre... params) {
			MessageCentre msg = params[0];
			for (MessageCentre.MyMessage myMessage : msg.datas) {
				for (MessageCentre.MessageChild iMsg : myMessage.appMessages) {
					// Packing values other than "0" and "1" leave the message's type as it was
					// parsed.
					if ("0".equals(myMessage.packing)) {
						iMsg.type = "common";
					} else if ("1".equals(myMessage.packing)) {
						iMsg.type = "system";
					}
					// Every message in a group gets the group's maxMid, which must be a decimal
					// int string or parseInt throws.
					iMsg.maxMid = Integer.parseInt(myMessage.maxMid);
					productService.insertCentreMessage(iMsg,
							application.getUserId_2());
				}
				if ("1".equals(myMessage.packing)) {
					// Written once per system group, so with several such groups the last group's
					// link remains.
					sp.edit().putString("sys_icon", myMessage.piclink1).commit();
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after all inserts, so the id read includes this batch.
			int lastId = productService.getCenterMessageLastId(application
					.getUserId_2());
			tellServerLastId(lastId);
		}

	}

	public void tellServerLastId(int lastId) {
		if (TextUtils.isEmpty(application.getUserId_2())
				|| !NetWorkUtils.isNetworkConnected(this))
			return;
		JSONObject json = new JSONObject();
		try {
			json.put("userId", application.getUserId_2());
			json.put("version", version);
			json.put("device", "android");
			// Same body as the fetch request, plus lastId.
			json.put("lastId", lastId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(null,
				HttpUrl.getUpdateLastIdUrl(), json,
				new MyOkHttpUtils.OkCallBack() {

					@Override
					public void onSucess(String result) {
						Log.i(TAG + " updateLastId sucess", result);

					}

					@Override
					public void onFaile(Exception e) {
						Log.i(TAG + " updateLastId faile", String.valueOf(e.getMessage()));
					}
				});
	}


}

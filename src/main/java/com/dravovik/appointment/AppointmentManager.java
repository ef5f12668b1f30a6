/*
 * Builds JSON request bodies for the appointment endpoints and posts them through MyOkHttpUtils,
 * all from one shared instance. Every body carries the user id from the application object, the
 * fixed device string and the version name read at construction, plus fields for that call. Most
 * methods pass the caller's OkCallBack straight to sendPost. The state and read-status calls
 * supply their own callbacks, which show toasts or print to standard output. Requests go out tied
 * to the Activity last given to getInstance, and the instance has to be created from an Activity
 * context.
 */
package com.dravovik.appointment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.Result;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.VersionCodeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentManager {
	/**
	 * The single shared instance, replaced by getInstance whenever a context of a different
	 * Application arrives.
	 */
	private static AppointmentManager manager;
	private Context context;
	private IsgoApplication application;
	private static final String mydevices = "android";
	/**
	 * Read once in the constructor and sent as the version field of every request.
	 */
	private String versionName;
	/**
	 * Passed to every sendPost, so requests are bound to whichever Activity getInstance saw last.
	 */
	private Activity activity;

	/**
	 * JSON keys shared by the request bodies below.
	 */
	private final String USERID = "userId";
	private final String VERSION = "version";
	private final String DEVICE = "device";
	private final String TITTLE = "title";
	private final String DESC = "desc";
	private final String FLAG = "flag";
	private final String ID = "id";

	private AppointmentManager(Context context) {
		this.context = context;
		// This cast makes an Activity context a precondition for creating the instance; any other
		// context throws ClassCastException here.
		activity = (Activity) context;
		versionName = VersionCodeUtils.getAppVersionName(context);
		application = (IsgoApplication) context.getApplicationContext();

	}

	/**
	 * The first call fixes the instance; later calls that pass an Activity make it the one that
	 * requests go out through. A context of another Application (a new process, or a new test)
	 * starts a new instance.
	 */
	public static AppointmentManager getInstance(Context context) {
		if (manager == null || manager.application != context.getApplicationContext()) {
			manager = new AppointmentManager(context);
		} else if (context instanceof Activity) {
			manager.context = context;
			manager.activity = (Activity) context;
		}
		return manager;
	}

	/**
	 * 获取门店信息
	 * 
	 * @param callBack
	 */
	public void getShopInfo(OkCallBack callBack) {
		JSONObject object = new JSONObject();
		// A JSONException from put is only printed, so the request is still sent with the fields
		// added before it; the same pattern holds in every method here.
		try {
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getShopInfoUrl(), object, callBack);

	}

	public void createAppointment(String name, String phone, String content,
			String sid, OkCallBack callBack) {
		String url = HttpUrl.getCreatAppointmentUrl();
		JSONObject object = new JSONObject();
		// The appointment date is the current day on the device clock, formatted yyyy-MM-dd with
		// no time part.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String time = dateFormat.format(new Date());
		try {
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);
			// sid is the shop code; CreateAppointmentActivity passes the regionCode of the shop
			// matched by name.
			object.put("sid", sid);
			object.put("aname", name);
			object.put("aphone", phone);
			object.put("acontent", content);
			object.put("apponintDate", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyOkHttpUtils.getInstance().sendPost(activity, url, object, callBack);

	}

	/**
	 * @param status
	 *            1 接受，其他为拒绝
	 */
	public void setServiceSelectAppointmentState(final Context context,
			int aid, final int status, String note) {
		String url = HttpUrl.getServiceSelectAppointmentUrl();
		JSONObject object = new JSONObject();
		try {
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);
			object.put("status", status);
			object.put(ID, aid);
			object.put("anote", note);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The caller gets no callback here; the outcome shows only as toasts on the passed
		// context, worded by status.
		MyOkHttpUtils.getInstance().sendPost(activity, url, object,
				new OkCallBack() {
					@Override
					public void onSucess(String result) {
						Gson gson = new Gson();
						Result ret = gson.fromJson(result, Result.class);
						// Only a flag containing I0001 counts as success; any other flag shows
						// nothing at all.
						if (ret.flag.contains("I0001")) {
							if (status == 1) {
								Toast.makeText(context, "接收成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "拒绝成功",
										Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFaile(Exception e) {

						// On request failure the toast wording again depends only on whether
						// status was 1.
						if (status == 1) {
							Toast.makeText(context, "接收失败,请重试",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "拒绝失败,请重试",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * 获取预约详情
	 * 
	 * @param aid
	 */
	public void getAppointmentDetails(int aid, OkCallBack callBack) {
		String url = HttpUrl.getAppointmentDetailsUrl();
		JSONObject object = new JSONObject();
		try {
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);
			object.put(ID, aid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity, url, object, callBack);
	}

	/**
	 * 获取预约列表
	 * 
	 * @param start
	 * @param limit
	 * @param callBack
	 */

	public void getAppointmentList(int status, int start, int limit,
			OkCallBack callBack) {
		String url = HttpUrl.getAppointmentListUrl();

		JSONObject object = new JSONObject();
		try {
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);
			object.put("start", start);
			object.put("limit", limit);
			object.put("status", status);
			// Sort order is fixed to ascending, and start and limit are passed on unchanged for
			// paging.
			object.put("sort", "asc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity, url, object, callBack);
	}

	/**
	 * 发送预约已读状态
	 */
	public void setReadState(int aid) {

		String url = HttpUrl.getSetAppointmentReadState();
		JSONObject object = new JSONObject();

		try {
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);
			object.put(ID, aid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result is only written to standard output, and the caller is not notified either
		// way.
		MyOkHttpUtils.getInstance().sendPost(activity, url, object,
				new OkCallBack() {

					@Override
					public void onSucess(String arg0) {
						System.out.println("-----read-sucess----");

					}

					@Override
					public void onFaile(Exception arg0) {
						System.out.println("-----read-error----");
					}
				});
	}
}

/*
 * Runs order actions for one screen. Deleting and cancelling each first ask for confirmation
 * through DialogUtils, then send a GET built by HttpUrl, parse the reply into a Result with Gson
 * and report the outcome by toast. Buy posts a JSON body and hands the raw reply or the error text
 * to the caller's listener. The Context passed in must be an Activity, because requests, finishing
 * and the log tag all use it as one.
 */
package com.dravovik.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.bean.Result;
import com.dravovik.isgoshoping.MainActivity;

import org.json.JSONObject;

public class OrderUtils {
	private Activity activity;
	private Context context;
	/**
	 * Log tag, set to the simple class name of the activity passed in.
	 */
	protected String TAG = null;

	private OrderUtils() {

	}

	public OrderUtils(Context context) {
		this.context = context;
		// The cast throws ClassCastException if the context is not an Activity.
		this.activity = (Activity) context;
		TAG = activity.getClass().getSimpleName();
	}

	/**
	 * Callback for deleteOrder, called only when the server flag equals SERVICE_SUCCESS_DATA.
	 */
	public interface OnDeleteListener {
		void onSucess();

	}

	/**
	 * Callback for Buy: updateSucess gets the raw response body, updateFail gets the exception's
	 * string form.
	 */
	public interface OnUpdateListener {

		void updateSucess(String str);

		void updateFail(String exception);
	}

	/**
	 * 从网络删除订单
	 * 
	 * @param userId
	 *            用户Id
	 * @param payOrderId
	 *            订单Id
	 */
	public void deleteOrder(final String userId, final String payOrderId, final OnDeleteListener listener) {
		DialogUtils.showConfirmDialog(context, "\u4f60\u786e\u5b9a\u8981\u5220\u9664\u8ba2\u5355\u5417", "\u786e\u5b9a", "\u53d6\u6d88", new DialogUtils.OkListener() {
			@Override
			public void ok() {
				// The request is sent only after the user confirms; cancel does nothing.
				String url = HttpUrl.getDeleteOrder(userId, payOrderId);
				MyOkHttpUtils.getInstance().sendGet(activity, url, new MyOkHttpUtils.OkCallBack() {

					@Override
					public void onSucess(String result) {
						Gson gson = new Gson();
						Result services = gson.fromJson(result, Result.class);
						// An exact match with the success code means deleted; a flag containing
						// 0011, or any other flag, shows a toast and logs the raw reply without
						// calling the listener.
						if (ServiceCode.SERVICE_SUCCESS_DATA.equals(services.flag)) {
							// 删除成功
							Toast.makeText(context, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
							listener.onSucess();
						} else if (services.flag.contains("0011")) {
							Toast.makeText(context, "\u8ba2\u5355\u4e0d\u53ef\u88ab\u5220\u9664", Toast.LENGTH_SHORT).show();
							LogUtil.e(TAG, result);
						} else {
							Toast.makeText(context, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
							LogUtil.e(TAG, result);
						}
					}

					// A network failure during delete shows no toast and is not logged, unlike in
					// cancleOrder.
					@Override
					public void onFaile(Exception e) {
					}
				});
			}

			@Override
			public void cancel() {
			}
		});

	}

	/**
	 * 取消订单
	 * 
	 * @param userId
	 *            用户Id
	 * @param payOrderId
	 *            订单Id
	 * @param isNeedFinish
	 *            是否关闭 界面 true 为关闭
	 */
	public void cancleOrder(final String userId, final String payOrderId, final boolean isNeedFinish) {

		DialogUtils.showConfirmDialog(context, "\u4f60\u786e\u5b9a\u8981\u53d6\u6d88\u8ba2\u5355\u5417", "\u786e\u5b9a", "\u53d6\u6d88", new DialogUtils.OkListener() {

			@Override
			public void ok() {
				String url = HttpUrl.getCancleOrderUrl(userId, payOrderId);
				MyOkHttpUtils.getInstance().sendGet(activity, url, new MyOkHttpUtils.OkCallBack() {

					@Override
					public void onSucess(String result) {
						Gson gson = new Gson();
						Result services = gson.fromJson(result, Result.class);
						if (ServiceCode.SERVICE_SUCCESS_DATA.equals(services.flag)) {
							// 取消成功
							Toast.makeText(context, "\u53d6\u6d88\u6210\u529f", Toast.LENGTH_SHORT).show();
							// The screen closes only on success and only when isNeedFinish is
							// true.
							if (isNeedFinish) {
								activity.finish();
							}

						} else if (services.flag.contains("0012") || services.flag.contains("0013")) {
							// The check uses contains, so any flag with 0012 or 0013 as a
							// substring takes this branch.
							Toast.makeText(context, "\u8ba2\u5355\u4e0d\u53ef\u88ab\u53d6\u6d88", Toast.LENGTH_SHORT).show();
							LogUtil.e(TAG, result);
						} else {
							Toast.makeText(context, "\u8ba2\u5355\u53d6\u6d88\u5931\u8d25", Toast.LENGTH_SHORT).show();
							LogUtil.e(TAG, result);
						}
					}

					@Override
					public void onFaile(Exception e) {
						Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
						LogUtil.e(TAG, e + "");
					}
				});
			}

			@Override
			public void cancel() {

			}
		});
	}

	/**
	 * 去购物车
	 */
	public void swtichToShopCar(MainActivity activity) {
		// Uses the MainActivity passed in rather than the stored activity, and does nothing for
		// null.
		if (activity != null) {
			activity.switchBackground(2);
			activity.switchContent(activity.getMyFragment(), activity.getShopCarFragment());
		}

	}

	public void Buy(JSONObject mgr, final OnUpdateListener listener) {
		// Unlike the other calls, this posts mgr with no confirmation and no flag check; the
		// caller parses the reply.
		String url = HttpUrl.getUpdateNetProducts();
		MyOkHttpUtils.getInstance().sendPost(activity, url, mgr, new MyOkHttpUtils.OkCallBack() {

			@Override
			public void onSucess(String result) {
				listener.updateSucess(result);

			}

			@Override
			public void onFaile(Exception exception) {
				listener.updateFail(exception + "");

			}
		});
	}

}

/*
 * Runs shopping-cart requests for one screen. setShopCarNumFromNet fetches the cart count and
 * stores it in IsgoApplication. getShopCarPostChangeState parses a PostChangeState and reports
 * through a listener, and goToPorductDetail opens DetailsPageActivity with the product number in a
 * Bundle. The Context must be an Activity, since every request and the log tag cast it.
 */
package com.dravovik.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.PostChangeState;
import com.dravovik.bean.ProductNum;
import com.dravovik.isgoshoping.DetailsPageActivity;

public class ShopCarUtils {
	private String TAG;
	private Context context;

	private ShopCarUtils() {

	}

	public ShopCarUtils(Context context) {
		// The cast throws ClassCastException for a context that is not an Activity.
		this.TAG = ((Activity) context).getClass().getSimpleName();
		this.context = context;

	}

	/**
	 * 获取网络购物车数量
	 * 
	 * @param uid
	 *            用户ID
	 */
	public void setShopCarNumFromNet(final String uid) {
		String url = HttpUrl.getShopCarNumUrl(uid);
		MyOkHttpUtils.getInstance().sendGet((Activity) context, url, new MyOkHttpUtils.OkCallBack() {

			@Override
			public void onSucess(String result) {
				Gson gson = new Gson();
				ProductNum productNum = gson.fromJson(result, ProductNum.class);
				if (ServiceCode.SERVICE_SUCCESS_DATA.equals(productNum.flag)) {
					// 请求数据成功
					IsgoApplication app = (IsgoApplication) context.getApplicationContext();
					// totalNum arrives as text: "3" parses to 3, while empty or non-numeric text
					// throws NumberFormatException. Other flags leave the stored count unchanged.
					int totalNum = Integer.parseInt(productNum.map.totalNum);
					app.setUserShoppings(totalNum);

				}
			}

			@Override
			public void onFaile(Exception e) {
				Toast.makeText(context, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "" + e);
			}
		});
	}

	/**
	 * 
	 * @param productNo
	 *            商品Id
	 */
	public void goToPorductDetail(String productNo) {
		Bundle data = new Bundle();
		// The detail screen receives the id under the key productNo.
		data.putString("productNo", productNo);
		ActivityUtils.switchTo((Activity) context, DetailsPageActivity.class, data);
	}

	/**
	 * 获取状态是否可以修改
	 * 
	 * @param uid
	 *            改变状态 购物车是否可以编辑
	 */
	public void getShopCarPostChangeState(final String uid, final String type,
			final OnGetPostChangeStateListener listener) {
		String url = HttpUrl.getShopCarPostChangeState(uid, type);
		MyOkHttpUtils.getInstance().sendGet((Activity) context, url, new MyOkHttpUtils.OkCallBack() {
			@Override
			public void onSucess(String result) {
				Gson gson = new Gson();
				PostChangeState postChangeState = gson.fromJson(result, PostChangeState.class);
				// Success passes the parsed object on; a flag containing 07010001 calls
				// getFailure; any other flag calls neither, so the listener hears nothing.
				if (ServiceCode.SERVICE_SUCCESS_DATA.equals(postChangeState.flag)) {
					// 请求数据成功
					listener.getSucess(postChangeState);

				} else if (postChangeState.flag.contains("07010001")) {
					listener.getFailure();
				}
			}

			@Override
			public void onFaile(Exception e) {
				// Network failures show a toast and are logged but never reach the listener.
				Toast.makeText(context, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "" + e);
			}
		});
	}

	public interface OnGetPostChangeStateListener {
		void getSucess(PostChangeState postChangeState);

		void getFailure();
	}
}

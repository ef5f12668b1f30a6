/*
 * Reacts to connectivity broadcasts. When mobile data or Wi-Fi reports CONNECTED and the user has
 * not loaded yet, it logs in through LoginManager; any other network type shows a failure toast.
 * As login listener, onSuccess copies the user fields into the shared IsgoApplication and requests
 * a photo download, while onFail refreshes the cart count from the local product store. onReceive
 * must run first, since it sets the context, application and handler these callbacks use.
 */
package com.dravovik.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.data.LoginData;
import com.dravovik.db.ProductService;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.manager.LoginManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.NetWorkUtils;

/**
 * 网络状态的广播接收器
 * 
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver implements LoginManager.onLoginListener
{

	public static final String TAG = NetWorkBroadcastReceiver.class
			.getCanonicalName();

	private Context context;

	private IsgoApplication application;

	private IsHandler isHandler;

	/**
	 * 网络连接恢复且用户信息尚未加载时重新登录，无网络时提示连接失败
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 判断网络的状况
		int netWorkStatue = NetWorkUtils.getNetWorkType(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Kept for the login callbacks, which cast it to Activity for the photo broadcast and use
		// it for ProductService.
		this.context = context;
		application = (IsgoApplication) ((Activity) context).getApplication();

		// Built once per receiver instance and bound to the first Activity seen; later broadcasts
		// reuse it.
		initHandler(context);
		// Types 0 and 1 from NetWorkUtils are handled as mobile and Wi-Fi; every other value
		// counts as no connection.
		switch (netWorkStatue)
		{
		// 手机流量
		case 0:
		{
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State state = networkInfo.getState();
			if (NetworkInfo.State.CONNECTED == state)
			{
				// Once a user load has succeeded, further connect events skip the login.
				if (!application.isUserLoadFinish())
					checkLogin(context);
				LogUtil.d(TAG, "手机流量连接");
			}
			else
			{
				LogUtil.e(TAG, "手机流量断开");
			}
		}
			break;

		// wifi
		case 1:
		{
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = networkInfo.getState();
			if (NetworkInfo.State.CONNECTED == state)
			{
				if (!application.isUserLoadFinish())
					checkLogin(context);
				LogUtil.d(TAG, "手机wifi连接");
			}
			else
			{
				LogUtil.e(TAG, "手机的wifi断开");
			}
		}
			break;

		default:
		{
			ActivityUtils
					.toastShow(context, context.getResources().getString(R.string.network_connection_faile));
		}
			break;
		}
	}
	
	/**
	 * 检查用户更新的用户信息
	 * 如：昵称啊 头像啊 商品条目啊
	 * @param context
	 */
	public void checkLogin(Context context)
	{
		LoginManager.login(context, this);
	}

	private void initHandler(Context context)
	{

		if (isHandler == null)
		{

			isHandler = new IsHandler((Activity) context)
			{

				@Override
				public void ishandleMessage(IsgoMessage msg)
				{

				}
			};
		}
	}

	@Override
	public void onSuccess(final LoginData data)
	{
		// The application fields are written inside a Runnable posted to isHandler, so they change
		// on that handler's thread.
		isHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				// 添加用户的性别和昵称
				String sex = data.getDatas().getSex();
				// A null or empty sex is stored as -1; otherwise the string is parsed, so "1"
				// gives 1.
				if (sex != null && !"".equals(sex))
					application.setUserSex(Integer.parseInt(sex));
				else
					application.setUserSex(-1);

				if (data.getDatas().getPetName() == null)
					application.setUserNickName("");
				else
					application.setUserNickName(data.getDatas().getPetName());

				// 初始化用户的头像
				initUserPhoto(data.getDatas().getHeadIcon());
				// 设置用户的登录已经加载成功的标识
				application.setUserLoadFinish(true);
				// 初始化用户的id
				application.setUserId(data.getDatas().getCustomerid());
				// 初始化用户的订单数量
				application.setUserOrders(data.getDatas().getOrderNum());
				// 初始化用户的电子券数量
				application.setUserGiftCard(data.getDatas().getpCardNum());
				// 设置用户属于哪类用户 (普通 企业未激活 企业激活)
				application.setCompanyStatue(data.getDatas().getIscompany());
			}
		});

	}

	private void initUserPhoto(String httpUrl)
	{
		// Only a non-empty path sends the broadcast. It is appended to a fixed server prefix and
		// put under USER_BITMAP, the key UserPhotoReceiver reads.
		if (httpUrl != null && !httpUrl.equals(""))
		{
			LogUtil.d(TAG, "登录查询到头像地址发送修改头像广播");
			Bundle bu = new Bundle();
			bu.putString("USER_BITMAP", "http://app.shop.example/" + httpUrl);
			ActivityUtils.sendBroacast((Activity) context, "com.dravovik.isgoshoping.user.photo.change",
					"com.dravovik.shoping.permission.USER.PHOTO.CHANGE", bu);
		}
		else
		{
			LogUtil.d(TAG, "登录查询到头像地址为空");
		}
	}
	
	@Override
	public void onFail()
	{
		application.setUserShoppings(new ProductService(context).getAllProductNum());
		LogUtil.d(TAG, "初始化登录失败");
	}
}

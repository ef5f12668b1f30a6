/*
 * Passes every broadcast to an optional listener as a cart-change signal and ignores the intent's
 * contents. With no listener set, broadcasts are dropped.
 */
package com.dravovik.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserShoppingReceiver extends BroadcastReceiver
{

	public static final String TAG = UserShoppingReceiver.class.getCanonicalName();

	private UserShoppingListener listener;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 添加购物车的数量
		if (listener != null)
			listener.onUserShoppingChange();
	}

	public void setUserShopping(UserShoppingListener listener)
	{
		this.listener = listener;
	}

	public static interface UserShoppingListener
	{

		void onUserShoppingChange();

	}

}

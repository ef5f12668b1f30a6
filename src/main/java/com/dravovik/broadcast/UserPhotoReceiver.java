/*
 * Downloads the user photo whose address arrives in a broadcast's USER_BITMAP extra. On success it
 * stores the bitmap in the application and tells the listener. Each broadcast with extras starts a
 * new download thread, and the result is posted back through a handler created from the first
 * Activity that received a broadcast. Failed downloads do nothing, so the listener hears only of
 * successes.
 */
package com.dravovik.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dravovik.application.IsgoApplication;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;

import java.io.File;

public class UserPhotoReceiver extends BroadcastReceiver
{

	public static final String TAG = UserPhotoReceiver.class.getCanonicalName();

	private UserPhotoChangeListener listener;

	private IsHandler handler;

	private IsgoApplication application;

	public UserPhotoReceiver(UserPhotoChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bu = intent.getExtras();
		if (bu != null)
		{
			application = (IsgoApplication) ((Activity) context).getApplication();
			initHandler((Activity) context);
			// Broadcasts without extras are dropped; if the key is absent, getString passes null
			// as the address.
			new ReceviceThread(bu.getString("USER_BITMAP")).start();
		}

	}

	private void initHandler(Activity activity)
	{
		if (handler == null)
		{
			handler = new IsHandler(activity)
			{
				@Override
				public void ishandleMessage(IsgoMessage msg)
				{

				}
			};
		}
	}

	public class ReceviceThread extends Thread
	{

		private String httpKey;

		public ReceviceThread(String httpKey)
		{

			this.httpKey = httpKey;
		}

		@Override
		public void run()
		{
			LogUtil.d(TAG, "头像地址 ： " + httpKey);
			MyOkHttpUtils.getInstance().downLoadBitmap(httpKey, new MyOkHttpUtils.OkBitmapCallBack()
			{

				@Override
				public void onSuccess(Bitmap bitmap)
				{
					// This is the only call to onCallBack, so the listener always receives code 3.
					onCallBack(3, bitmap);
				}

				@Override
				public void onFail(File file)
				{
				}

			});
		}
	}

	private synchronized void onCallBack(final int code, final Bitmap bit)
	{
		// The application is updated before the listener is called, both within one posted
		// Runnable.
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				application.setUserPhoto(bit);
				listener.onUserPhotoChange(code, bit);
			}
		});
	}

	public static interface UserPhotoChangeListener
	{

		void onUserPhotoChange(int code, Bitmap bit);

	}

}

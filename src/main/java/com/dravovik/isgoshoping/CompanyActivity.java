/*
 * Shows a screen whose button asks the server to send a company-user verification email for the
 * current user. A click builds a GET URL from the application's user id and the app version name,
 * then sends it inside a netDownLoad runnable. The reply is parsed into a ServiceResult: the flag
 * "I0001" shows a success toast and posts a Runnable through the handler, and any other flag calls
 * changLoginButtonBg(false) and shows a failure toast. changLoginButtonBg is called with true
 * before the request is sent.
 */
package com.dravovik.isgoshoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.data.ServiceResult;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.VersionCodeUtils;

/** 
*
* 类 名 称：CompanyActivity 
* 包    名：com.dravovik.isgoshoping 
*/
public class CompanyActivity extends Activity implements View.OnClickListener
{
	public static final String TAG = CompanyActivity.class.getCanonicalName();
	
	private boolean isLogin = false;
	private IsgoApplication application;
	private IsHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_layout);
		init();
		initTopLayout();
	}
	
	private void initTopLayout()
	{
		TextView tv = (TextView) findViewById(R.id.activity_center_top_text);
		tv.setText(getResources().getString(R.string.activity_company_center_top_name));
		findViewById(R.id.activity_back).setOnClickListener(this);
	}

	private void init()
	{
		// Created here; the success path of the email request posts to it.
		handler = new IsHandler(this)
		{
			@Override
			public void ishandleMessage(IsgoMessage msg)
			{
			}
		};
		// Provides the network manager and the user id that the click handler uses.
		application = (IsgoApplication) getApplication();
		findViewById(R.id.activity_company_onclick).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_company_onclick:
			LogUtil.d(TAG, "企业用户发送邮件认证");
			changLoginButtonBg(true);
			application.getNetWorkManager().netDownLoad(new NetWorkManager.onDownRunnable()
			{
				
				@Override
				public void onDownRunnable(Object object)
				{
					// The user id and version name go into the URL itself; the request carries no
					// body.
					MyOkHttpUtils.getInstance().sendGet(CompanyActivity.this, HttpUrl.getCompanyHttpUrl( application.getUserId_2(), VersionCodeUtils.getAppVersionName(CompanyActivity.this)), new MyOkHttpUtils.OkCallBack()
					{
						@Override
						public void onSucess(String result)
						{
							LogUtil.d(TAG, "企业用户发送邮件认证 ： " + result);
							ServiceResult code = ActivityUtils.getT(result, ServiceResult.class);
							// The flag is read before the comparison, so the reply must contain a
							// non-null flag.
							if(code.getFlag().equals("I0001"))
							{
								ActivityUtils.toastShow(CompanyActivity.this, "企业用户发送邮件成功");
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
									}
								});
							}else
							{
								changLoginButtonBg(false);
								ActivityUtils.toastShow(CompanyActivity.this, "企业用户发送邮件失败");
							}
						}

						@Override
						public void onFaile(Exception exception)
						{
						}
					});
				}
			});
			break;
		case R.id.activity_back:
			finish();
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private void changLoginButtonBg(final boolean isLogin)
	{
		// Whatever it does is queued on the UI thread, so it may be called from the request
		// callback.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}
	
}

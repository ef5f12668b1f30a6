/*
 * Base for activities that locks portrait orientation, reports page and session timing to Umeng
 * analytics, and registers a finish broadcast receiver through ActivityFinishManager on create,
 * releasing it on destroy.
 */
package com.dravovik.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.manager.ActivityFinishManager;
import com.umeng.analytics.MobclickAgent;

/**
 * @function 继承这个作为Activity的基类
 */
public class BaseActivity extends Activity {
	/**
	 * Field initializers see the runtime class, so each subclass gets its own name here.
	 */
	private  String TAG = getClass().getSimpleName();
	//页面名称, 用于友盟页面统计
	protected String SimpleName = TAG.substring(TAG.lastIndexOf(".") + 1);
	private ActivityFinishReceiver receiverFinish;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SimpleName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SimpleName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initReceiverFinish();
	}

	@Override
	protected void onDestroy() {
		// The same receiver instance created in onCreate is released here, before super.onDestroy.
		ActivityFinishManager.destory(this,receiverFinish);
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i("BaseActivity",""+level);
		super.onTrimMemory(level);
	}
	//初始化关闭Activity的广播
	private void initReceiverFinish() {
		receiverFinish = new ActivityFinishReceiver();
		ActivityFinishManager.init(this,receiverFinish);
	}

}

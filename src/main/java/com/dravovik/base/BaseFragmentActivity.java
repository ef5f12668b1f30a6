/*
 * Base for FragmentActivity screens that registers the finish receiver through
 * ActivityFinishManager on create and releases it on destroy. It works like BaseActivity but has
 * no portrait lock or analytics.
 */
package com.dravovik.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.manager.ActivityFinishManager;

public class BaseFragmentActivity extends FragmentActivity {
	public ActivityFinishReceiver receiverFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initReceiverFinish();
	}
	//不保存实例状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	@Override
	protected void onDestroy() {
		// The receiver created in onCreate is released here, before super.onDestroy.
		ActivityFinishManager.destory(this,receiverFinish);
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i("BaseFragmentActivity",""+level);
		super.onTrimMemory(level);
	}
	//初始化关闭Activity的广播
	private void initReceiverFinish() {
		receiverFinish = new ActivityFinishReceiver();
		ActivityFinishManager.init(this,receiverFinish);
	}
}

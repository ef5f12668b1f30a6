/*
 * Uses a broadcast so that one call can close activities. Each activity registers an
 * ActivityFinishReceiver for a fixed finish action through init. sendActivityFinish broadcasts
 * that action with an isFinish flag, and destory unregisters the receiver. Pair every init with a
 * destory on the same activity and receiver, because a receiver registered on an activity has to
 * be removed before that activity goes away.
 */
package com.dravovik.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.utils.ActivityUtils;

/**
 * activity结束销毁的广播管理类
 */
public class ActivityFinishManager {
	
	/**
	 * 默认使用的初始化方法，默认结束本Activity
	 */
	public static void init(Activity activity,ActivityFinishReceiver receiverFinish){
		// 添加监听
		receiverFinish.setActivityFinishLister(new  ActivityFinishReceiver.onActivityFinishListener() {

			@Override
			public boolean onActivityFinish(Context context, Intent intent) {
				Bundle bu = intent.getExtras();
				// Only a broadcast carrying isFinish set to true returns true. An intent with no
				// extras, or with the flag false or absent, returns false, since getBoolean
				// defaults to false.
				if(bu != null && bu.getBoolean("isFinish")){
					return true;
				}
				return false;
			}			
		});
		
		// This action string must match the one sendActivityFinish broadcasts, or the receiver
		// never fires.
		IntentFilter filter  = new IntentFilter("com.dravovik.isgoshoping.activity.finish");
		
		activity.registerReceiver(receiverFinish, filter);
	}
	
	
	
	
	
	
	/**
	 * 可以传入自定义回调接口实现的init接口
	 */
	public static void init(Activity activity,ActivityFinishReceiver receiverFinish,ActivityFinishReceiver.onActivityFinishListener finishListener){
		// 添加监听
		receiverFinish.setActivityFinishLister(finishListener);
		
		IntentFilter filter  = new IntentFilter("com.dravovik.isgoshoping.activity.finish");
		
		activity.registerReceiver(receiverFinish, filter);
		
	}
	
	
	
	
	/**
	 * 注销当前广播接收者
	 */
	public static void destory(Activity activity,ActivityFinishReceiver receiverFinish){
		// 注销注册
		if(receiverFinish != null){
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so call this only after init has run with the same receiver.
			activity.unregisterReceiver(receiverFinish); 
		}
    	
	}

	
	/**
	 * 发送finish广播
	 */
	public static void sendActivityFinish(Context activity){
		// The isFinish key set here is the one the default listener in init reads.
		Bundle bu = new Bundle();
		bu.putBoolean("isFinish", true);
		// 发送系统广播
		ActivityUtils.sendBroacast(activity,"com.dravovik.isgoshoping.activity.finish",
				"com.dravovik.shoping.permission.ACTIVITY.FINISH", bu);
	}
}

/*
 * Handler base that runs on the activity's main thread and passes each message's IsgoMessage
 * payload to the subclass.
 */
package com.dravovik.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 运行在 activity 主线程上的 Handler。消息的 obj 是 IsgoMessage，交给 ishandleMessage 处理
 * （见 ActivityUtils.sendMesage）。
 */
public abstract class IsHandler extends Handler {

	public IsHandler(Activity activity) {
		// The main looper lets ishandleMessage touch views even when messages are posted from
		// other threads.
		super(activity.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// obj must be an IsgoMessage or null; anything else throws ClassCastException.
		ishandleMessage((IsgoMessage) msg.obj);
	}

	public abstract void ishandleMessage(IsgoMessage msg);
}

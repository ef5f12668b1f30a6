/*
 * Static helpers for Gson conversion, short toasts, starting activities with optional extras,
 * permission-guarded broadcasts and handing an IsgoMessage to a Handler; none keeps state, so each
 * call stands alone.
 */
package com.dravovik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravovik.enumaction.ActionEnum;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.interfacelistener.MessageTarget;
import com.google.gson.Gson;

/**
 * 界面跳转、提示、广播、json 转换和 handler 消息的工具类
 */
public class ActivityUtils {

	/** json 转对象 */
	public static <T> T getT(String json, Class<T> cls) {
		// A new Gson is made per call; cls fixes the result type, and a JSON field that cls lacks
		// is ignored.
		return new Gson().fromJson(json, cls);
	}

	/** 对象按 cls 的类型转 json */
	public static String getJsonString(Object object, Class<?> cls) {
		return new Gson().toJson(object, cls);
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void switchTo(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/** bundle 放进 Intent 的 extras，目标界面用 getIntent().getExtras() 读取 */
	public static void switchTo(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/** 发送带权限的广播，bundle 作为 extras */
	public static void sendBroacast(Context context, String action, String permission, Bundle bundle) {
		Intent intent = new Intent(action);
		intent.putExtras(bundle);
		// Only receivers holding permission get the broadcast; a null permission sets no such
		// requirement.
		context.sendBroadcast(intent, permission);
	}

	/** 把 doWhat 和 doHow 包成 IsgoMessage 放进 Message.obj 发给 handler */
	public static void sendMesage(ActionEnum doWhat, Object doHow, Handler handler) {
		sendMesage(doWhat, doHow, null, handler);
	}

	/** 同上，并带上 target */
	public static void sendMesage(ActionEnum doWhat, Object doHow, MessageTarget target, Handler handler) {
		IsgoMessage isgoMessage = new IsgoMessage();
		isgoMessage.setDoWhat(doWhat);
		isgoMessage.setDoHow(doHow);
		isgoMessage.setTarget(target);
		// obtainMessage takes a pooled Message already targeted at handler; its what stays 0, so
		// the receiver tells messages apart by the IsgoMessage doWhat in obj.
		Message message = handler.obtainMessage();
		message.obj = isgoMessage;
		handler.sendMessage(message);
	}
}

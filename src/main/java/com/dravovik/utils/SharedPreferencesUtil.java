/*
 * Saves and reads key-value data in private SharedPreferences files named by the caller. saveData
 * writes a map in one commit, getmapInfo reads the whole file back, and deleteAll clears it.
 */
package com.dravovik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtil {

	/**
	 * 保存数据至本地
	 * 
	 * @param context
	 * @param seaname
	 *            一个Sea对应一条XML
	 * @param mapname
	 *            用于节省资源，随时使用，随时用随时add
	 * @return 保存成功与否
	 */
	public static boolean saveData(Context context, String seaname,
			Map<String, Object> mapname) {
		boolean judge = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				seaname, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only String, Integer, Long, Float and Boolean values are written; a Double, another type
		// or a null value is skipped silently, and keys already stored but absent from the map are
		// kept.
		for (Map.Entry<String, Object> listmap : mapname.entrySet()) {
			Object ob = listmap.getValue();
			if (ob instanceof String) {
				editor.putString(listmap.getKey(), (String) listmap.getValue());
			} else if (ob instanceof Integer) {
				editor.putInt(listmap.getKey(), (Integer) listmap.getValue());
			} else if (ob instanceof Long) {
				editor.putLong(listmap.getKey(), (Long) listmap.getValue());
			} else if (ob instanceof Float) {
				editor.putFloat(listmap.getKey(), (Float) listmap.getValue());
			} else if (ob instanceof Boolean) {
				editor.putBoolean(listmap.getKey(), (Boolean) listmap.getValue());
			}

		}
		// commit writes synchronously and returns false if storing fails, which becomes the
		// result.
		judge = editor.commit();
		return judge;
	}

	/**
	 * 取出SeaName里面的Map中的数据
	 * 
	 * @param seaname
	 * @return
	 */
	public static Map<String, ?> getmapInfo(Context context, String seaname) {
		SharedPreferences preferences = context.getSharedPreferences(seaname,
				Context.MODE_PRIVATE);
		// Per the SharedPreferences contract, the returned map must not be modified.
		Map<String, ?> map = preferences.getAll();
		return map;
	}

	/**
	 * 清空sea里面的数据
	 * 
	 * @param seaname
	 */
	public static void deleteAll(Context context, String seaname) {
		SharedPreferences preferences = context.getSharedPreferences(seaname,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();

	}

	/*
	 * 获取数据中心
	 */
	public static SharedPreferences getSp(Context context, String spName) {

		// Each spName is its own file; Android keeps one SharedPreferences a name, so nothing is
		// cached here.
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

}

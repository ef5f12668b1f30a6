/*
 * Loads the asset font fonts/fzhtjw.ttf on the first call, keeps it in a static field and returns
 * that same Typeface afterwards.
 */
package com.dravovik.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 获取自定义字体工具类
 */
public class TypeFaceUtils {
	private static Typeface face;

	/**
	 * 获取自定义字体
	 * 
	 * @param context
	 * @return Typeface字体
	 */
	public static Typeface getTypeface(Context context) {
		if (face == null) {
			face = Typeface.createFromAsset(context.getAssets(),
					"fonts/fzhtjw.ttf");
		}
		return face;
	}

}

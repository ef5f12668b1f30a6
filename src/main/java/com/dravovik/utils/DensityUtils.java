/*
 * Converts dp to whole pixels: 10 dp at density 1.5 gives 15 + 0.5, truncated to 15.
 */
package com.dravovik.utils;

import android.content.Context;

/**
 * 单位换算工具类
 */
public class DensityUtils {

	/** dp 转 px，四舍五入到整像素 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}

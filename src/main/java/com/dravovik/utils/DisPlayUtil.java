/*
 * Scales design-frame pixel sizes to the real screen from two public fields that must be set
 * first.
 */
package com.dravovik.utils;

/**
 * 屏幕尺寸。widthPixels、heigthPixels 由 MainActivity 启动时写入。
 * getDimenWidth、getDimenHeigth 把按 720x1280 设计稿量出的像素值按当前屏幕等比换算。
 */
public class DisPlayUtil {

	/** 设计稿的宽和高（像素） */
	private static final float DESIGN_WIDTH = 720f;
	private static final float DESIGN_HEIGHT = 1280f;

	public static int widthPixels;
	public static int heigthPixels;

	public static int getDimenWidth(int dimen) {
		// For example 100 at 1080 pixels wide: 100 * 1080 / 720 + 0.5 = 150.5, truncated to 150;
		// while widthPixels is 0 every result is 0.
		return (int) (dimen * widthPixels / DESIGN_WIDTH + 0.5f);
	}

	public static int getDimenHeigth(int dimen) {
		return (int) (dimen * heigthPixels / DESIGN_HEIGHT + 0.5f);
	}
}

/*
 * Formats money to two decimals through BigDecimal, checks mobile numbers by pattern, and writes
 * integers in Chinese numerals.
 */
package com.dravovik.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 金额、手机号、数字大写的工具类
 */
public class NumberUtil {

	/** 11 位，1 开头，第二位 3 到 9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final String[] UPPER = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * 金额文字保留两位小数（四舍五入），如 "12.5" 得 "12.50"，"3.456" 得 "3.46"；
	 * 必须是数字文字，否则抛 NumberFormatException
	 */
	public static String StrKeep(String number) {
		return keep(new BigDecimal(number.trim()));
	}

	/**
	 * 金额保留两位小数（四舍五入），如 0 得 "0.00"，67.5 得 "67.50"
	 */
	public static String doubleKeep(double number) {
		// valueOf goes through Double.toString, so 1.005 is taken as 1.005 and rounds to 1.01
		// rather than from the binary value just below it.
		return keep(BigDecimal.valueOf(number));
	}

	private static String keep(BigDecimal number) {
		return number.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 是否为手机号 */
	public static boolean isMobileNO(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 整数转中文数字：个位数如 3 得 "三"，两位数按读法如 10 得 "十"、23 得 "二十三"，更大的逐位转换
	 */
	public static String numToUpper(int num) {
		if (num >= 0 && num < 10) {
			return UPPER[num];
		}
		if (num >= 10 && num < 100) {
			int tens = num / 10;
			int ones = num % 10;
			// A leading 1 is dropped, so 10 gives 十 and 15 gives 十五, while 23 gives 二十三.
			return (tens == 1 ? "" : UPPER[tens]) + "十" + (ones == 0 ? "" : UPPER[ones]);
		}
		StringBuilder sb = new StringBuilder();
		String digits = String.valueOf(num);
		for (int i = 0; i < digits.length(); i++) {
			// Other values, such as 105 giving 一零五, map each digit in turn; a negative number's
			// '-' gives a negative index and throws ArrayIndexOutOfBoundsException.
			sb.append(UPPER[digits.charAt(i) - '0']);
		}
		return sb.toString();
	}
}

/*
 * Wraps an Md5 helper to turn text into a string digest, either plain or keyed with a second
 * string, and builds short random tokens from one shared SecureRandom.
 */
package com.dravovik.utils;

import java.io.IOException;
import java.security.SecureRandom;

public class MD5Utils {
    
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public static String getHMACMD5Str(String data, String key) throws IOException {
	    Md5 md5 = new Md5();
	    md5.hmac_Md5(data, key);
	   return Md5.stringify(md5.getDigest());
	}
	/**
	 * md5加密
	 * @param orginalStr
	 * @return
	 * @throws IOException 
	 */
	public static String encryptStrByMd5(String orginalStr) throws IOException{
		Md5 md5 = new Md5(orginalStr);
		byte[] digest = md5.getDigest();
		return Md5.stringify(digest);
	}
	
	/**
	 * 生成随机数
	 * @return
	 */
	public static String getRandomStr() {
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			// which falls in 0..99: 1..32 picks a digit, 0 and 33..65 an uppercase letter, 66..99
			// a lowercase letter; for example which=40 then nextInt(26)=2 appends 'C'.
			int which = RANDOM.nextInt(100);
			if (which > 0 && which < 33) {
				int strInt = RANDOM.nextInt(10);
				strBuffer.append(strInt);
			} else if (which < 66) {
				char strChar = (char) (RANDOM.nextInt(26) + 'A');
				strBuffer.append(strChar);
			} else {
				char strChar = (char) (RANDOM.nextInt(26) + 'a');
				strBuffer.append(strChar);
			}
		}
		return strBuffer.toString();
	}
}

/*
 * Computes MD5 and HMAC-MD5 digests into one stored field that getDigest returns, plus hex
 * formatting of any byte array.
 */
package com.dravovik.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要和 HMAC-MD5（RFC 2104）。字符串按 UTF-8 取字节。
 */
public class Md5 {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final int BLOCK_SIZE = 64;

	/**
	 * Null until the String constructor or hmac_Md5 runs; each hmac_Md5 call replaces it.
	 */
	private byte[] digest;

	public Md5() {
	}

	/** 计算 data 的 MD5 摘要 */
	public Md5(String data) {
		digest = md5(data.getBytes(UTF_8));
	}

	/** 计算 data 在 key 下的 HMAC-MD5，结果由 getDigest 取得 */
	public void hmac_Md5(String data, String key) {
		byte[] keyBytes = key.getBytes(UTF_8);
		if (keyBytes.length > BLOCK_SIZE) {
			// Keys longer than one block are hashed down to 16 bytes first.
			keyBytes = md5(keyBytes);
		}
		byte[] ipad = new byte[BLOCK_SIZE];
		byte[] opad = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++) {
			// Shorter keys are padded with zero bytes up to the block size.
			byte k = i < keyBytes.length ? keyBytes[i] : 0;
			ipad[i] = (byte) (k ^ 0x36);
			opad[i] = (byte) (k ^ 0x5c);
		}
		MessageDigest md = newDigest();
		md.update(ipad);
		md.update(data.getBytes(UTF_8));
		byte[] inner = md.digest();
		// digest() reset md, so the same instance can hash the outer pass.
		md.update(opad);
		md.update(inner);
		digest = md.digest();
	}

	public byte[] getDigest() {
		return digest;
	}

	/** 字节转小写十六进制字符串 */
	public static String stringify(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xf drops sign extension, so byte -1 gives the digits f and f rather than a
			// negative value.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] md5(byte[] data) {
		return newDigest().digest(data);
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

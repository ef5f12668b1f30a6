/*
 * Holds only a checked exception that carries a message about a bad request address.
 */
package com.dravovik.utils;

/**
 * 旧的 http 工具，只剩下它的异常类型
 */
public class HttpUtilDeprecated {

	/** 请求地址无效 */
	public static class HttpUrlException extends Exception {

		private static final long serialVersionUID = 1L;

		public HttpUrlException(String message) {
			super(message);
		}
	}
}

/*
 * Holds flag codes compared with the flag field of server replies; OrderUtils and ShopCarUtils
 * test equality with SERVICE_SUCCESS_DATA to decide success.
 */
package com.dravovik.utils;

public class ServiceCode {
	/*** 请求数据成功 **/
	public final static String SERVICE_SUCCESS_DATA = "I0001";
	/*** 没有请求到数据 **/
	public final static String SERVICE_NO_DATA = "I0002";

	/*** 请求异常 **/
	public final static String SERVICE_ERROR_HANDLER = "I0003";
	/*** 请求错误 **/
	public final static String SERVICE_ERROR_REQUEST = "I0004";
    /**超过时间**/
    public final static String SERVICE_TIMES_OUT="03010019";
    /**请求字符串出现意外**/
    public final static String SERVICE_RANDOMSTR_ERROR="03010021";
    /**请求字符串超出限制**/
    public final static String SERVICE_RANDOMSTR_OUT="03010020";

}

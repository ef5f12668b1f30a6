/*
 * Integer codes for the three user kinds: non-company, inactive company and active company.
 */
package com.dravovik.code;

public class CompanyCode {

	/**
	 * 非企业用户
	 */
	public static final int UNCOMPANY_USER = 0;

	/**
	 * 企业用户但未激活
	 */
	public static final int INACTIVE_COMPANY_USER = 1;

	/**
	 * 企业用户并且激活了
	 */
	public static final int IS_COMPANY_USER = 2;
}

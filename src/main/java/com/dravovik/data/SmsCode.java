package com.dravovik.data;

public class SmsCode
{

	/**
	 * Starts and clears to an empty string, so the getter returns null only after
	 * setSmsCode(null).
	 */
	private String smsCode = "";

	/**
	 * @return the smsCode
	 */
	public String getSmsCode()
	{
		return smsCode;
	}

	/**
	 * @param smsCode
	 *            the smsCode to set
	 */
	public void setSmsCode(String smsCode)
	{
		this.smsCode = smsCode;
	}

	public void clear()
	{
		smsCode = "";
	}

}

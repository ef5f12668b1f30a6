/*
 * Mutable record that the network layer fills through setters and listeners read: a payload, a
 * result code and the source URL. Read resultCode before result, since result may be null.
 */
package com.dravovik.data;

/**
 * Internal result the network layer hands to its listeners: the payload, the result code and the
 * URL it was fetched from.
 */
public class NetResultData
{

	/**
	 * JSON text or a Bitmap, depending on what was downloaded; null when nothing came back.
	 */
	private Object result;

	/**
	 * 0 time-out, 1 error, 2 disconnected, 3 success with data, 4 success without data.
	 */
	private int resultCode;

	private String HttpUrl;

	/**
	 * @return the result
	 */
	public Object getResult()
	{
		// Callers cast to String or Bitmap to match the request they made.
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(Object result)
	{
		this.result = result;
	}

	/**
	 * @return the resultCode
	 */
	public int getResultCode()
	{
		return resultCode;
	}

	/**
	 * @param resultCode
	 *            the resultCode to set
	 */
	public void setResultCode(int resultCode)
	{
		// A new instance has code 0, the same as time-out, until this is called.
		this.resultCode = resultCode;
	}

	/**
	 * @return the httpUrl
	 */
	public String getHttpUrl()
	{
		return HttpUrl;
	}

	/**
	 * @param httpUrl
	 *            the httpUrl to set
	 */
	public void setHttpUrl(String httpUrl)
	{
		HttpUrl = httpUrl;
	}

}

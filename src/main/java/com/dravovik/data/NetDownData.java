package com.dravovik.data;

public class NetDownData
{

	/**
	 * Values for downLoadType; the setter accepts any int without checking against these.
	 */
	public static final int DOWN_LOAD_JSON = 0;

	public static final int DOWN_LOAD_BITMAP = 1;

	private int downLoadType = 0;

	private int startNumber = 0;

	private String HttpUri;

	/**
	 * @return the httpUri
	 */
	public String getHttpUri()
	{
		return HttpUri;
	}

	/**
	 * @param httpUri
	 *            the httpUri to set
	 */
	public void setHttpUri(String httpUri)
	{
		HttpUri = httpUri;
	}

	/**
	 * @return the downLoadType
	 */
	public int getDownLoadType()
	{
		return downLoadType;
	}

	/**
	 * @return the startNumber
	 */
	public int getStartNumber()
	{
		return startNumber;
	}

	/**
	 * @param startNumber
	 *            the startNumber to set
	 */
	public void setStartNumber(int startNumber)
	{
		this.startNumber = startNumber;
	}

	/**
	 * @param downLoadType
	 *            the downLoadType to set
	 */
	public void setDownLoadType(int downLoadType)
	{
		this.downLoadType = downLoadType;
	}

	/**
	 * Steps startNumber back by one page of pageSize, as after a load-more that failed. It
	 * never goes below 0.
	 */
	public void rollBackStartNumber(int pageSize)
	{
		if (startNumber >= pageSize)
		{
			startNumber -= pageSize;
		}
	}

	/**
	 * Resets to the same state as a new instance: DOWN_LOAD_JSON, start 0 and no URI.
	 */
	public void clear()
	{
		startNumber = 0;
		downLoadType = 0;
		HttpUri = null;
	}

}

package com.dravovik.data;

/**
 * Data for one home grid cell; prices are kept as strings and never parsed here.
 */
public class HomeShopGridData
{

	private String backgroudBitmapUrl;

	private String bigTitle;

	private String smallTitle;

	private int titleResId;

	private String priceVirtual;

	private String priceReal;

	private String especiallyTitle;

	/**
	 * @return the bigTitle
	 */
	public String getBigTitle()
	{
		return bigTitle;
	}

	/**
	 * @param bigTitle
	 *            the bigTitle to set
	 */
	public void setBigTitle(String bigTitle)
	{
		this.bigTitle = bigTitle;
	}

	/**
	 * @return the smallTitle
	 */
	public String getSmallTitle()
	{
		return smallTitle;
	}

	/**
	 * @return the especiallyTitle
	 */
	public String getEspeciallyTitle()
	{
		return especiallyTitle;
	}

	/**
	 * @param especiallyTitle
	 *            the especiallyTitle to set
	 */
	public void setEspeciallyTitle(String especiallyTitle)
	{
		this.especiallyTitle = especiallyTitle;
	}

	/**
	 * @param smallTitle
	 *            the smallTitle to set
	 */
	public void setSmallTitle(String smallTitle)
	{
		this.smallTitle = smallTitle;
	}

	/**
	 * @return the priceVirtual
	 */
	public String getPriceVirtual()
	{
		return priceVirtual;
	}

	/**
	 * @param priceVirtual
	 *            the priceVirtual to set
	 */
	public void setPriceVirtual(String priceVirtual)
	{
		this.priceVirtual = priceVirtual;
	}

	/**
	 * @return the priceReal
	 */
	public String getPriceReal()
	{
		return priceReal;
	}

	/**
	 * @param priceReal
	 *            the priceReal to set
	 */
	public void setPriceReal(String priceReal)
	{
		this.priceReal = priceReal;
	}

	/**
	 * @return the titleBitmap
	 */
	public int getTitleBitmap()
	{
		// Reads the same field as getTitleResId: after setTitleBitmap(5), both getters return 5.
		return titleResId;
	}

	/**
	 * @param titleResId
	 *            the titleBitmap to set
	 */
	public void setTitleBitmap(int titleResId)
	{
		// setTitleBitmap and setTitleResId write the same field, so the later call wins.
		this.titleResId = titleResId;
	}

	/**
	 * @return the titleResId
	 */
	public int getTitleResId()
	{
		return titleResId;
	}

	/**
	 * @param titleResId
	 *            the titleResId to set
	 */
	public void setTitleResId(int titleResId)
	{
		this.titleResId = titleResId;
	}

	/**
	 * @return the backgroudBitmapUrl
	 */
	public String getBackgroudBitmapUrl()
	{
		return backgroudBitmapUrl;
	}

	/**
	 * @param backgroudBitmapUrl
	 *            the backgroudBitmapUrl to set
	 */
	public void setBackgroudBitmapUrl(String backgroudBitmapUrl)
	{
		this.backgroudBitmapUrl = backgroudBitmapUrl;
	}

}

package com.dravovik.data;

/**
 * Data for one search grid cell, with union fields added; prices are kept as strings.
 */
public class SearchShopGridData {

	private String backgroudBitmapUrl;

	private String bigTitle;

	private String smallTitle;

	private int titleResId;

	private String priceVirtual;

	private String unitPrice;

	/**
	 * isUnionProduct and unionSatatus are plain ints whose values are not checked here.
	 */
	private int isUnionProduct;

	private int unionSatatus;

	/**
	 * The start time is stored as text and never parsed here.
	 */
	private String unionStartTime;
	
	/**
	 * @return the isUnionProduct
	 */
	public int getIsUnionProduct() {
		return isUnionProduct;
	}

	/**
	 * @param isUnionProduct
	 *            the isUnionProduct to set
	 */
	public void setIsUnionProduct(int isUnionProduct) {

		this.isUnionProduct = isUnionProduct;
	}

	/**
	 * @return the unionSatatus
	 */
	public int getUnionSatatus() {
		return unionSatatus;
	}

	/**
	 * @param unionSatatus
	 *            the unionSatatus to set
	 */
	public void setUnionSatatus(int unionSatatus) {
		this.unionSatatus = unionSatatus;
	}

	/**
	 * @return the unionStartTime
	 */
	public String getUnionStartTime() {
		return unionStartTime;
	}

	/**
	 * @param unionStartTime
	 *            the unionStartTime to set
	 */
	public void setUnionStartTime(String unionStartTime) {
		this.unionStartTime = unionStartTime;
	}

	/**
	 * @return the titleResId
	 */
	public int getTitleResId() {
		return titleResId;
	}

	/**
	 * @param titleResId
	 *            the titleResId to set
	 */
	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	/**
	 * @return the backgroudBitmapUrl
	 */
	public String getBackgroudBitmapUrl() {

		return backgroudBitmapUrl;
	}

	/**
	 * @param backgroudBitmapUrl
	 *            the backgroudBitmapUrl to set
	 */
	public void setBackgroudBitmapUrl(String backgroudBitmapUrl) {
		this.backgroudBitmapUrl = backgroudBitmapUrl;
	}

	/**
	 * @return the bigTitle
	 */
	public String getBigTitle() {
		return bigTitle;
	}

	/**
	 * @param bigTitle
	 *            the bigTitle to set
	 */
	public void setBigTitle(String bigTitle) {
		this.bigTitle = bigTitle;
	}

	/**
	 * @return the smallTitle
	 */
	public String getSmallTitle() {
		return smallTitle;
	}

	/**
	 * @param smallTitle
	 *            the smallTitle to set
	 */
	public void setSmallTitle(String smallTitle) {
		this.smallTitle = smallTitle;
	}

	/**
	 * @return the priceVirtual
	 */
	public String getPriceVirtual() {
		return priceVirtual;
	}

	/**
	 * @param priceVirtual
	 *            the priceVirtual to set
	 */
	public void setPriceVirtual(String priceVirtual) {
		this.priceVirtual = priceVirtual;
	}

	/**
	 * @return the unitPrice
	 */
	public String getPriceReal() {
		// getPriceReal and setPriceReal use unitPrice; there is no separate priceReal field.
		return unitPrice;
	}

	/**
	 * @param priceReal
	 *            the unitPrice to set
	 */
	public void setPriceReal(String priceReal) {
		this.unitPrice = priceReal;
	}

	/**
	 * @return the titleBitmap
	 */
	public int getTitleBitmap() {
		// Reads the same field as getTitleResId, so after setTitleBitmap(7), getTitleResId()
		// returns 7.
		return titleResId;
	}

	/**
	 * @param titleResId
	 *            the titleBitmap to set
	 */
	public void setTitleBitmap(int titleResId) {
		this.titleResId = titleResId;
	}
}

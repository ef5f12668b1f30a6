/*
 * Read-only holder for one product page: identity, texts and picture, member and market price,
 * sales count, whether it can be bought and how many, the two specs with their current values and
 * choices, and the union sale settings. Fields have only getters, so names such as main_product_id
 * and unionSatatus must match the answer's keys. Number fields read as 0 when their key is
 * missing, which for basePrice looks the same as no market price.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of the product details request (p/gpno); the product is under "datas".
 */
public class DetailsData
{

	private HttpResultDetails datas;

	/**
	 * @return the datas
	 */
	public HttpResultDetails getDatas()
	{
		return datas;
	}

	public static class HttpResultDetails
	{
		/**
		 * Two identifiers kept side by side, both as text.
		 */
		private String productId;

		private String productNo;

		/**
		 * Id of the main product; with a colour and size it selects a variant.
		 */
		private String main_product_id;

		private String productName;

		/**
		 * Advertising line shown under the name.
		 */
		private String adword;

		private String picture;

		/**
		 * Member price.
		 */
		private float unitPrice;

		/**
		 * Market price, 0 when there is none.
		 */
		private float basePrice;

		/**
		 * How many have been bought.
		 */
		private int buyTotalcount;

		/**
		 * Empty when the product can be bought, otherwise the reason code.
		 */
		private String buyFlag;

		/**
		 * Most that can be bought (stock).
		 */
		private int quantity;

		/**
		 * Labels for the two specs; specValue1 and specValue2 hold the current choice, colorList
		 * and sizeList the choices.
		 */
		private String specName1;

		private String specName2;

		/**
		 * Current colour.
		 */
		private String specValue1;

		/**
		 * Current size.
		 */
		private String specValue2;

		/**
		 * Choices for specValue1; null when the key is absent.
		 */
		private List<String> colorList;

		/**
		 * Choices for specValue2; null when the key is absent.
		 */
		private List<String> sizeList;

		/**
		 * 0 not a union product, 1 union product.
		 */
		private int isUnionProduct;

		/**
		 * 0 not started, 1 started, 2 ended.
		 */
		private int unionSatatus;

		/**
		 * Fraction of the price the union benefit covers, e.g. 0.5.
		 */
		private float unionDiscountRate;

		/**
		 * "yyyy-MM-dd..." text.
		 */
		private String unionStartTime;

		/**
		 * "yyyy-MM-dd..." text.
		 */
		private String unionEndTime;

		/**
		 * @return the productId
		 */
		public String getProductId()
		{
			return productId;
		}

		/**
		 * @return the productNo
		 */
		public String getProductNo()
		{
			return productNo;
		}

		/**
		 * @return the main_product_id
		 */
		public String getMain_product_id()
		{
			return main_product_id;
		}

		/**
		 * @return the productName
		 */
		public String getProductName()
		{
			return productName;
		}

		/**
		 * @return the adword
		 */
		public String getAdword()
		{
			return adword;
		}

		/**
		 * @return the picture
		 */
		public String getPicture()
		{
			return picture;
		}

		/**
		 * @return the unitPrice
		 */
		public float getUnitPrice()
		{
			return unitPrice;
		}

		/**
		 * @return the basePrice
		 */
		public float getBasePrice()
		{
			// A missing key also gives 0, which reads the same as no market price.
			return basePrice;
		}

		/**
		 * @return the buyTotalcount
		 */
		public int getBuyTotalcount()
		{
			return buyTotalcount;
		}

		/**
		 * @return the buyFlag
		 */
		public String getBuyFlag()
		{
			// Test with an emptiness check that also accepts null, since a missing key leaves null
			// rather than "".
			return buyFlag;
		}

		/**
		 * @return the quantity
		 */
		public int getQuantity()
		{
			// Upper bound for a chosen amount; also 0 when the key is missing.
			return quantity;
		}

		/**
		 * @return the specName1
		 */
		public String getSpecName1()
		{
			return specName1;
		}

		/**
		 * @return the specName2
		 */
		public String getSpecName2()
		{
			return specName2;
		}

		/**
		 * @return the specValue1
		 */
		public String getSpecValue1()
		{
			return specValue1;
		}

		/**
		 * @return the specValue2
		 */
		public String getSpecValue2()
		{
			return specValue2;
		}

		/**
		 * @return the colorList
		 */
		public List<String> getColorList()
		{
			return colorList;
		}

		/**
		 * @return the sizeList
		 */
		public List<String> getSizeList()
		{
			return sizeList;
		}

		/**
		 * @return the isUnionProduct
		 */
		public int getIsUnionProduct()
		{
			return isUnionProduct;
		}

		/**
		 * @return the unionSatatus
		 */
		public int getUnionSatatus()
		{
			return unionSatatus;
		}

		/**
		 * @return the unionDiscountRate
		 */
		public float getUnionDiscountRate()
		{
			// E.g. a rate of 0.5 on a unitPrice of 80 covers 40.
			return unionDiscountRate;
		}

		/**
		 * @return the unionStartTime
		 */
		public String getUnionStartTime()
		{
			// Text, not a date; parse it before comparing with the clock.
			return unionStartTime;
		}

		/**
		 * @return the unionEndTime
		 */
		public String getUnionEndTime()
		{
			return unionEndTime;
		}

	}

}

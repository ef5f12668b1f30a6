/*
 * Read-only holder shared by search, category lists and hot products: each entry has a number,
 * name, picture path, two prices and union sale fields. Fields have only getters, so names such as
 * product_no and unionSatatus must match the answer's keys.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of a search, category list or hot product request: one entry per product under "datas".
 */
public class SearchData
{

	/**
	 * Null when the answer has no "datas" key.
	 */
	private List<HttpResultSearch> datas;

	/**
	 * @return the datas
	 */
	public List<HttpResultSearch> getDatas()
	{
		return datas;
	}

	public static class HttpResultSearch
	{

		private String product_no;

		private String name;

		/**
		 * Picture path relative to the image host.
		 */
		private String medium_picture;

		/**
		 * Missing prices read as 0.
		 */
		private float price;

		private float unitPrice;

		/**
		 * 0 not a union product, 1 union product.
		 */
		private int isUnionProduct;

		/**
		 * 0 not started, 1 started, 2 ended.
		 */
		private int unionSatatus;

		/**
		 * Only the start time is carried here, not the end time or discount rate that DetailsData
		 * has.
		 */
		private String unionStartTime;

		/**
		 * @return the product_no
		 */
		public String getProduct_no()
		{
			return product_no;
		}

		/**
		 * @return the name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @return the medium_picture
		 */
		public String getMedium_picture()
		{
			// Relative path; join with the image host before loading.
			return medium_picture;
		}

		/**
		 * @return the price
		 */
		public float getPrice()
		{
			return price;
		}

		/**
		 * @return the unitPrice
		 */
		public float getUnitPrice()
		{
			return unitPrice;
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
		 * @return the unionStartTime
		 */
		public String getUnionStartTime()
		{
			return unionStartTime;
		}

	}

}

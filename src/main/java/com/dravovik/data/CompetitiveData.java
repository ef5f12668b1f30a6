/*
 * Read-only holder for the home grid: each entry has a product number, title, description, tag,
 * picture key and two prices. Fields have only getters, so their names, porductno included, must
 * match the answer's keys.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of the home choice request: one entry per grid product under "datas".
 */
public class CompetitiveData
{

	/**
	 * Null when the answer has no "datas" key.
	 */
	private List<HttpResultCompetitive> datas;

	/**
	 * @return the datas
	 */
	public List<HttpResultCompetitive> getDatas()
	{
		return datas;
	}

	public static class HttpResultCompetitive
	{

		/**
		 * The product number (the key is spelled "porductno").
		 */
		private String porductno;

		private String title;

		private String description;

		private String tag;

		/**
		 * Picture key, made into a URL with HttpUrl.getChoiceHttpUrl.
		 */
		private String piclink1;

		/**
		 * price and unitPrice are separate keys; a missing one reads as 0, not null.
		 */
		private float price;

		private float unitPrice;

		/**
		 * @return the porductno
		 */
		public String getPorductno()
		{
			return porductno;
		}

		/**
		 * @return the title
		 */
		public String getTitle()
		{
			return title;
		}

		/**
		 * @return the description
		 */
		public String getDescription()
		{
			return description;
		}

		/**
		 * @return the tag
		 */
		public String getTag()
		{
			return tag;
		}

		/**
		 * @return the piclink1
		 */
		public String getPiclink1()
		{
			return piclink1;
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

	}

}

/*
 * Lighter view of the same category answer that keeps only the sub-categories' ids and titles,
 * with no fields for brands or pictures.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of the category request (c/catbs) when only the category list is read.
 */
public class CategoryData
{

	private HttpResultCategory datas;

	/**
	 * @return the datas
	 */
	public HttpResultCategory getDatas()
	{
		return datas;
	}

	public static class HttpResultCategory
	{

		/**
		 * Null when "appCategory" is missing.
		 */
		private List<HttpCategory> appCategory;

		/**
		 * @return the appCategory
		 */
		public List<HttpCategory> getAppCategory()
		{
			return appCategory;
		}

	}

	public static class HttpCategory
	{

		/**
		 * Id kept as text, as in CategoryBrandData.
		 */
		private String categoryid;

		private String title;

		/**
		 * @return the categoryid
		 */
		public String getCategoryid()
		{
			return categoryid;
		}

		/**
		 * @return the title
		 */
		public String getTitle()
		{
			return title;
		}

	}

}

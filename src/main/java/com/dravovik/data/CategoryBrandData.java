/*
 * Read-only holder for one category's answer: getDatas gives the sub-category list and the brand
 * list side by side. Both element types carry a title and a picture key, but only categories have
 * an id. Fields have only getters, so their names must match the answer's keys.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of the category request (c/catbs) for one category: its sub-categories and its brands.
 */
public class CategoryBrandData
{

	/**
	 * Null when the answer lacks "datas"; check before reading either list.
	 */
	private HttpResultCategoryBrand datas;

	/**
	 * @return the datas
	 */
	public HttpResultCategoryBrand getDatas()
	{
		return datas;
	}

	public static class HttpResultCategoryBrand
	{

		/**
		 * Either list is null when its key is missing.
		 */
		private List<HttpCategoryData> appCategory;

		private List<HttpBrandData> appBrands;

		/**
		 * @return the appCategory
		 */
		public List<HttpCategoryData> getAppCategory()
		{
			return appCategory;
		}

		/**
		 * @return the appBrands
		 */
		public List<HttpBrandData> getAppBrands()
		{
			return appBrands;
		}

	}

	public static class HttpCategoryData
	{

		/**
		 * Kept as text as sent; brands carry no id, so only categories can be looked up by one.
		 */
		private String categoryid;

		private String title;

		/**
		 * Picture key, made into a URL with HttpUrl.getBitmapUrl.
		 */
		private String piclink1;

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

		/**
		 * @return the piclink1
		 */
		public String getPiclink1()
		{
			return piclink1;
		}

	}

	public static class HttpBrandData
	{

		private String title;

		/**
		 * Picture key, made into a URL with HttpUrl.getBitmapUrl.
		 */
		private String piclink1;

		/**
		 * @return the title
		 */
		public String getTitle()
		{
			return title;
		}

		/**
		 * @return the piclink1
		 */
		public String getPiclink1()
		{
			return piclink1;
		}

	}

}

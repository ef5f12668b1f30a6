/*
 * Read-only holder for the home banners: each entry has a picture path, a tap target and a title.
 * Fields have only getters, so their names must match the answer's keys.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of the home banner request (home/bs): one entry per banner under "datas".
 */
public class BannerData
{

	/**
	 * Null when the answer has no "datas" key, so check before iterating.
	 */
	private List<HttpResultBanner> datas;

	/**
	 * @return the datas
	 */
	public List<HttpResultBanner> getDatas()
	{
		return datas;
	}

	public static class HttpResultBanner
	{

		/**
		 * Picture path relative to the server root.
		 */
		private String piclink1;

		/**
		 * Page opened when the banner is tapped.
		 */
		private String link;

		private String title;

		/**
		 * @return the piclink1
		 */
		public String getPiclink1()
		{
			return piclink1;
		}

		/**
		 * @return the link
		 */
		public String getLink()
		{
			return link;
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

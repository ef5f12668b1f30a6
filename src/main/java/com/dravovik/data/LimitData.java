/*
 * Read-only holder for the time-limited specials: each entry has a product number, picture key and
 * price, and its group carries the milliseconds left. Fields have only getters, so their names
 * must match the answer's keys.
 */
package com.dravovik.data;

import java.util.List;

/**
 * Answer of the time-limited specials request (home/opps): one entry per special under "datas".
 */
public class LimitData
{

	private List<HttpResultLimit> datas;

	/**
	 * @return the datas
	 */
	public List<HttpResultLimit> getDatas()
	{
		return datas;
	}

	public static class HttpResultLimit
	{

		/**
		 * The product number (the key is spelled "porductno").
		 */
		private String porductno;

		/**
		 * Picture key, made into a URL with HttpUrl.getLimitHttpUrl.
		 */
		private String piclink1;

		/**
		 * Reads as 0 when the key is missing.
		 */
		private float unitPrice;

		/**
		 * The special's group, which carries the time left.
		 */
		private HttpLimitGroup group;

		/**
		 * @return the porductno
		 */
		public String getPorductno()
		{
			return porductno;
		}

		/**
		 * @return the piclink1
		 */
		public String getPiclink1()
		{
			return piclink1;
		}

		/**
		 * @return the unitPrice
		 */
		public float getUnitPrice()
		{
			return unitPrice;
		}

		/**
		 * @return the group
		 */
		public HttpLimitGroup getGroup()
		{
			// Null when "group" is missing; check before calling getTimeDiff.
			return group;
		}

	}

	/**
	 * Wrapper that holds only the time left.
	 */
	public static class HttpLimitGroup
	{

		/**
		 * Milliseconds left until the special ends.
		 */
		private long timeDiff;

		/**
		 * @return the timeDiff
		 */
		public long getTimeDiff()
		{
			// E.g. 90000 means 1 minute 30 seconds left; a missing key gives 0, which reads like
			// an ended special.
			return timeDiff;
		}

	}

}

/*
 * Read-only holder for the login answer: the user's id, sex, nickname, head icon path, order and
 * card counts, and company state. Fields have only getters, so names such as pCardNum must match
 * the answer's keys.
 */
package com.dravovik.data;

/**
 * Answer of the login request; the user's details are under "datas".
 */
public class LoginData
{

	private HttpResultLogin datas;

	/**
	 * @return the datas
	 */
	public HttpResultLogin getDatas()
	{
		return datas;
	}

	public static class HttpResultLogin
	{

		private String customerid;

		/**
		 * Sex is sent as numeric text, or empty/null when not set.
		 */
		private String sex;

		private String petName;

		/**
		 * Path of the head icon relative to the server root.
		 */
		private String headIcon;

		/**
		 * Counts read as 0 when their keys are missing.
		 */
		private int orderNum;

		private int pCardNum;

		/**
		 * Company state, see code.CompanyCode.
		 */
		private int iscompany;

		/**
		 * @return the customerid
		 */
		public String getCustomerid()
		{
			return customerid;
		}

		/**
		 * @return the sex
		 */
		public String getSex()
		{
			// Check for null or empty before parsing the number.
			return sex;
		}

		/**
		 * @return the petName
		 */
		public String getPetName()
		{
			return petName;
		}

		/**
		 * @return the headIcon
		 */
		public String getHeadIcon()
		{
			// Join with the server root before loading.
			return headIcon;
		}

		/**
		 * @return the orderNum
		 */
		public int getOrderNum()
		{
			return orderNum;
		}

		/**
		 * @return the pCardNum
		 */
		public int getpCardNum()
		{
			return pCardNum;
		}

		/**
		 * @return the iscompany
		 */
		public int getIscompany()
		{
			return iscompany;
		}

	}

}

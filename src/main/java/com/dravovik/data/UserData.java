/*
 * Read-only holder for user information: union and service card numbers, whether the user is a
 * union user, company state, customer type, unread message count, service status and two phone
 * numbers. Fields have only getters, so names such as nMessageNum must match the answer's keys.
 */
package com.dravovik.data;

/**
 * Answer of the user information request; the details are under "datas".
 */
public class UserData
{

	private HttpResultUser datas;

	/**
	 * @return the datas
	 */
	public HttpResultUser getDatas()
	{
		return datas;
	}

	public static class HttpResultUser
	{

		private String unionCardNo;

		/**
		 * Read through isUnionUser(), not a get-prefixed getter; a missing key reads as false.
		 */
		private boolean isUnionUser;

		/**
		 * Company state, see code.CompanyCode.
		 */
		private int iscompany;

		private String serviceCardNo;

		/**
		 * Customer type and service status are text with no values fixed here.
		 */
		private String customerType;

		/**
		 * Number of unread message-centre messages.
		 */
		private int nMessageNum;

		private String serviceStatus;

		/**
		 * mobile and bundledMobile are separate keys and either may be null.
		 */
		private String mobile;

		private String bundledMobile;

		/**
		 * @return the unionCardNo
		 */
		public String getUnionCardNo()
		{
			return unionCardNo;
		}

		/**
		 * @return the isUnionUser
		 */
		public boolean isUnionUser()
		{
			return isUnionUser;
		}

		/**
		 * @return the iscompany
		 */
		public int getIscompany()
		{
			return iscompany;
		}

		/**
		 * @return the serviceCardNo
		 */
		public String getServiceCardNo()
		{
			return serviceCardNo;
		}

		/**
		 * @return the customerType
		 */
		public String getCustomerType()
		{
			return customerType;
		}

		/**
		 * @return the nMessageNum
		 */
		public int getnMessageNum()
		{
			// Also 0 when the key is missing.
			return nMessageNum;
		}

		/**
		 * @return the serviceStatus
		 */
		public String getServiceStatus()
		{
			return serviceStatus;
		}

		/**
		 * @return the mobile
		 */
		public String getMobile()
		{
			return mobile;
		}

		/**
		 * @return the bundledMobile
		 */
		public String getBundledMobile()
		{
			return bundledMobile;
		}

	}

}

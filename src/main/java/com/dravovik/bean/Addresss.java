/*
 * Holds a flag and desc status pair beside a list of address records. Each record is a flat set of
 * string fields with no behavior. Order.OrderDatas reuses the record type as an order's address.
 */
package com.dravovik.bean;

import java.io.Serializable;
import java.util.List;

public class Addresss implements Serializable
{
	public String flag ;
	public String desc ;
	public List<AddressItem> datas ;

	/**
	 * This is a non-static inner class. Java serialization of an item therefore also writes its
	 * enclosing Addresss when one is set, and that class is Serializable too.
	 */
	public class AddressItem implements Serializable
	{
		public String id ;
		public String uuid ;
		public String address ;
		public String detailAddress ;
		public String name ;
		public String sex ;
		public String country ;
		public String province ;
		public String city ;
		public String zipcode ;
		public String companyAddress ;
		public String region ;
		public String idcard ;
		public String mobile ;
		public String telephone ;
		public String isdefault ;
		public String createTime ;
		public String companyPhone ;
		public String cityName ;
		public String provincialName ;
		public String reginName ;
		public String email ;
	}
}

/*
 * Describes a list of orders in three nested levels. Each MyOrderItem holds totals and a list of
 * OrderItem sub-orders, and each OrderItem lists ProductItem lines. Amounts here are floats, while
 * Order.ProductItem keeps the same kind of values as strings, so moving data between the two means
 * converting each field.
 */
package com.dravovik.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrder
{
	public String flag ;
	public String desc ;
	public List<MyOrderItem> datas ;

	public class MyOrderItem
	{
		public String dataType ;
		public String productType ;
		public String payOrderId ;
		public String gathering ;
		public float totalPrice ;
		public float totalAffixation ;
		public List<OrderItem> subOrderDetails ;
	}

	public class OrderItem implements Serializable
	{
		public String orderType ;
		public String orderId ;
		public List<ProductItem> orderDetailMid ;
	}

	public class ProductItem implements Serializable
	{
		public String orderDetailNo ;
		public String productId ;
		public String productNo ;
		public String pop3Picture ;
		public boolean ischarge ;
		public float finalPrice ;
		public String parentOrderdetailNo ;
		public String specName1 ;
		public String specName2 ;
		public String picture ;
		public String priceType ;
		public float totalPrice ;
		/**
		 * quantity reads 0 when unset. totalPrice is a separate float, and this class never
		 * computes it from quantity and a unit price.
		 */
		public int quantity ;
		public String specValue1 ;
		public String specValue2 ;
		public String productname ;
		public float listPrice ;
		public String createTime ;
		public float baseUnitPrice ;
		public float weight ;
		public String integral ;
	}
}

/*
 * Holds one order's full detail under datas: address, invoice, payment, shipping, promotion and
 * money fields, plus a list of OrderInfo sub-orders, each listing ProductInfo lines. Unlike Order,
 * most money values here are doubles. The union discount pair stays float, and a line's totalPrice
 * stays a String. Address and Invoice are local types declared separately from
 * Addresss.AddressItem and Order.InvoiceObj, and nothing here implements Serializable.
 */
package com.dravovik.bean;

import java.util.List;

public class OrderDetail
{
    public String flag ;
    public String desc ;
    /**
     * Null when the payload is absent, and every other field lives below it.
     */
    public Details datas ;

    public class Details
    {
    	public String manager ;
    	public Address address ;
    	/**
    	 * gathering is a double here but a String in MyOrder.MyOrderItem.
    	 */
    	public double gathering ;
    	public String sendTime ;
    	/**
    	 * This is a double, while presentCardAmout below is a String, so comparing them needs
    	 * parsing first.
    	 */
    	public double doublePresentCartAmount ;
    	public String orderId ;
    	public String presentCardAmout ;
    	public double totalUnitPrice ;
    	public List<OrderInfo> subOrderDetails ;
    	public String shipTypeName ;
    	public String status ;
    	public String promotionsNote ;
    	public String tkFlag ;
    	public String promotionsType ;
    	public double productCost ;
    	public String payId ;
    	public String payType ;
    	/**
    	 * Primitive booleans such as isSendjd read false when unset.
    	 */
    	public boolean isSendjd ;
    	public String payTypeName ;
    	public String deleteFlag ;
    	public String dataType ;
    	public Invoice invoiceObj ;
    	/**
    	 * needIntegral and integral are ints and read 0 when unset.
    	 */
    	public int needIntegral ;
    	public String promotionsName ;
    	public double totalWeight ;
    	public String source ;
    	public String fhFlag ;
    	public double affixation ;
    	public String skFlag ;
    	public double paytypeAmount ;
    	public double freeAffixation ;
    	public double promotionsAmount ;
    	public double paid ;
    	public String payStatus ;
    	public String shipType ;
    	public double totalcost ;
    	/**
    	 * The union discount pair stays float, as in Order.OrderDatas, while the other amounts
    	 * here are double.
    	 */
    	public float unionDiscountRate ;
    	public String promotionsId ;
    	public float unionDiscountPrice ;
    	public String orderdate ;
    	public String productType ;
		public List<String> popPictrues ;
		public String typeId ;
		public String type ;
		public int integral ;
		public String presentCardNo ;
		public String customerId ;
		public String updateTime ;
		public String orderDetailNo ;
    }

    /**
     * Groups an order id and product type fields around its list of ProductInfo lines.
     */
    public class OrderInfo
    {
    	public String productTypeName ;
    	public String orderType ;
    	public String orderId ;
    	public List<ProductInfo> orderDetailMid ;
    	public String productTypeId ;
    }

    /**
     * Prices are doubles except totalPrice. unionSatatus is a String here, though
     * Order.ProductItem holds it as an int.
     */
    public class ProductInfo
    {
    	public String weight ;
    	public double baseUnitPrice ;
    	public String specValue2 ;
    	public String specValue1 ;
    	public String parentOrderdetailNo ;
    	public String priceType ;
    	public String pop3Picture ;
    	public String productNo ;
    	public double listPrice ;
    	public String orderDetailNo ;
    	public String buyFlag ;
    	public int quantity ;
    	public double finalPrice ;
    	public String productname ;
    	public String productId ;
    	public String createTime ;
    	/**
    	 * totalPrice stays a String even though finalPrice and listPrice beside it are doubles.
    	 */
    	public String totalPrice ;
    	public String specName2 ;
    	public String specName1 ;
    	public int integral ;
    	public String promotionsNote ;
    	public String promotionsType ;
    	public String promotionsId ;
    	public String promotionsName ;
    	public String unionStartTime ;
    	public String unionEndTime ;
    	public String unionSatatus ;
    	public boolean ischarge ;
    	public int isUnionProduct ;
    	public String picture ;
    }

    /**
     * Has the same five fields as Order.InvoiceObj but is declared separately and does not
     * implement Serializable.
     */
    public class Invoice
    {
    	public String headerContent ;
    	public boolean flag ;
    	public String type ;
    	public String content ;
    	public String headerType ;
    }

    /**
     * A reduced address of twelve string fields. It lacks fields such as cityName that
     * Addresss.AddressItem carries.
     */
    public class Address
    {
    	public String country ;
    	public String city ;
    	public String region ;
    	public String address ;
    	public String id ;
    	public String mobile ;
    	public String name ;
    	public String zipcode ;
    	public String telephone ;
    	public String sex ;
    	public String email ;
    	public String province ;
    }
}

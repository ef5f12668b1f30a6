/*
 * Models an order as a tree. OrderDatas holds the address, delivery and invoice choices, promotion
 * and freight values, and a list of sub-orders, each grouping ProductItem lines. A product line
 * may carry bundle data, a BundleItem list plus a BundledProduct header, and each BundleItem nests
 * a full Product with its promotion record. Gift cards are Card records, which MyCards also
 * reuses. Every type here implements Serializable, and every nested type is non-static, so
 * serializing one also writes the Order instance it was created with.
 */
package com.dravovik.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable
{
    public String flag ;
    public String desc ;
    /**
     * Null when the payload is absent, so reading any order field needs a null check on this
     * first.
     */
    public OrderDatas datas ;

    public class OrderDatas implements Serializable
    {
    	/**
    	 * Reuses the Serializable address record from Addresss, so an order's address has the same
    	 * fields as an entry in the address list.
    	 */
    	public Addresss.AddressItem address ;
    	public String sendType ;
    	public String sendTime ;
    	public InvoiceObj invoiceObj ;
    	public String promotionsName ;
    	/**
    	 * Promotion and freight amounts are strings here, so any arithmetic needs parsing.
    	 * OrderDetail holds the same values as doubles.
    	 */
    	public String promotionsAmount ;
    	public String promotionsNote ;
    	public String promotionsId ;
    	public String promotionsType ;
    	public String freeAffixation ;
    	public String affixation ;
    	public String productType ;
    	public List<String> popPictruesUnion ;
    	public List<String> popPictrues ;
    	public String payType ;
    	/**
    	 * Product lines are reached only through this two-level nesting: sub-order first, then its
    	 * orderDetailMid list.
    	 */
    	public List<OrderItem> subOrderDetails ;
    	/**
    	 * Gift cards tied to the order, using the all-string Card record below.
    	 */
    	public List<Card> presentCards ;
    	public String totalUnitPrice ;
    	public String orderDetailNo ;
    	public String customerId ;
    	/**
    	 * The two union discount values are primitive floats, unlike the string amounts beside
    	 * them, so they read 0 when unset.
    	 */
    	public float unionDiscountPrice ;
    	public float unionDiscountRate ;
    	public String totalWeight ;
    }

    /**
     * Pairs an order id and product type fields with that sub-order's list of ProductItem lines.
     */
    public class OrderItem implements Serializable
    {
    	public String orderId ;
    	public String productTypeName ;
    	public String productTypeId ;
    	public List<ProductItem> orderDetailMid ;
    }

    public class InvoiceObj implements Serializable
    {
    	public String type ;
    	public String content ;
    	/**
    	 * This is a boolean, unlike the String flag of the outer response, so a missing value also
    	 * reads false.
    	 */
    	public boolean flag ;
    	public String headerType ;
    	public String headerContent ;
    }

    /**
     * A product line in which nearly every scalar, prices included, is a String. The primitive
     * exceptions are quantity, ischarge, unionSatatus and isUnionProduct.
     */
    public class ProductItem implements Serializable
    {
    	public String finalPrice ;
    	public String priceType ;
    	public String productNo ;
    	/**
    	 * quantity reads 0 when unset. totalPrice is a separate string and is not derived from
    	 * quantity here.
    	 */
    	public int quantity ;
    	public boolean ischarge ;
    	public String productType ;
    	public String pop3Picture ;
    	public String specValue1 ;
    	public String specValue2 ;
    	public String id ;
    	public String productname ;
    	public String orderDetailNo ;
    	public String integral ;
    	public String buyFlag ;
    	public String type ;
    	public String unitprice ;
    	public String basePrice ;
    	public String customerId ;
    	public String listPrice ;
    	public String weight ;
    	public String specName1 ;
    	public String specName2 ;
    	public String picture ;
    	public String productId ;
    	public String totalPrice ;
    	public String createTime ;
    	public String parentOrderdetailNo ;
    	public String promotionsName ;
    	public String promotionsType ;
    	public String promotionsNote ;
    	public String promotionsId ;
    	public String bugFlag ;
    	public String addDate ;
    	public String baseUnitPrice ;
    	/**
    	 * Bundle members offered with this line. Each BundleItem nests a full Product record.
    	 */
    	public List<BundleItem> bundledProductSub ;
    	/**
    	 * Bundle header for this line, with its schedule split into separate date, hour and minute
    	 * strings.
    	 */
    	public BundledProduct bundledProduct ;
    	public String ismain ;
    	public int unionSatatus ;
    	public String unionStartTime ;
    	public String unionEndTime ;
    	
    	public int isUnionProduct ; // 1标识该产品属于联合采购产品、0则相反
    	
    	/**
    	 * canBuyQuantity is a string here, while Products.ProductChild keeps it as an int.
    	 */
    	public String canBuyQuantity ;
    }

    /**
     * A bundle member whose prices are floats, unlike ProductItem's string prices. It also carries
     * position and postion as two separate ints, each read on its own.
     */
    public class BundleItem implements Serializable
    {
    	public String productName ; // 产品名称
    	public String bundledId ; // 优惠促销id
    	public String uuid ;
    	public int position ;
    	public float listPrice ; // 基本价格
    	public float finalPrice ; // 最终金额
    	public String productNo ; // 产品编号
    	public int productNum ; // 用户产品数量
    	public float unitPrice ; // 折后价
    	public String productId ; 
    	public float offersPrice ; // 优惠价
    	public Product product ; // 产品信息
    	public int postion ;
    }

    /**
     * Start and end are each split into date, hour and minute strings, so building either time
     * needs all three parts for that end.
     */
    public class BundledProduct implements Serializable
    {
    	public String productNo ; // 主搭产品编号
    	public String productId ; // 主搭产品id
    	public String picture ;
    	public String price ;
    	public String listPrice ;
    	public int position ; // 是否选中当前促销 0 不选中
    	public String stock ; // 剩余数量
    	public String tag ; // 促销标签
    	public String unitPrice ; // 折扣价
    	public String name ; // 产品名称
    	public String endHour ; // 促销结束-小时
    	public String startMinute ; // 促销开始-分钟
    	public String creator ;
    	public String createTime ;
    	public String mainBundledNo ; // 促销编号
    	public String startDate ; // 促销开始时间
    	public String startHour ; // 促销开始-小时数
    	public String creatorGroup ;
    	public String endDate ; // 促销结束时间
    	public String endMinute ; // 促销结束-分钟数
    	public int status ;
    	public String mobilePicture ; // 产品的详情
    }

    /**
     * The full product record nested in a BundleItem. Prices and weight are floats, and counts and
     * codes such as quantity, type and status are ints.
     */
    public class Product implements Serializable
    {
    	public String pop4Picture ;
    	/**
    	 * A primitive int, so a missing minimum reads as 0.
    	 */
    	public int miniOrdQuantity ;

    	public BasePromotionsOffers basePromotionsOffers ; // 促销信息
    	public String mainCategory ;
    	public String specName1 ;
    	public String specName2 ;
    	public String useronly ;
    	public String productId ;
    	public int type ;
    	public String picture ;
    	public String productName ; // 产品名称
    	public String templateId ;
    	public String specValue1 ;
    	public String specValue2 ;
    	public int status ;
    	public String templetid ;
    	public String productType ;
    	/**
    	 * sizeList and colorList are independent string lists, and nothing here ties an entry in
    	 * one to an entry in the other.
    	 */
    	public List<String> sizeList ;
    	public float basePrice ; // 基本价格
    	public String priceType ;
    	public String main_product_id ;
    	public List<String> productParams ;
    	public float weight ;
    	public float unitPrice ; // 折后价
    	public float price ;
    	public float listPrice ; //原始价格
    	public String bigPicture ;
    	public String productNo ; // 产品编号
    	public String isSpecial ;
    	public String buyFlag ;
    	public String reason ;
    	public String buyTotalcount ;
    	public List<String> colorList ;
    	public String adword ;
    	public int quantity ;
    	public String isMain ;
    }

    // 促销信息
    public class BasePromotionsOffers implements Serializable
    {
    	/**
    	 * The only field of the promotion record, kept as a string, so any time arithmetic on it
    	 * needs parsing.
    	 */
    	public String timeDiff ;
    }

    // 礼品卡信息
    public class Card implements Serializable
    {
    	/**
    	 * Every field of this gift card record is a String, including price and the start, end and
    	 * activation times.
    	 */
    	public String note ;
    	public String price ;
    	public String createTime ;
    	
    	public String startTime ;
    	public String userId ;
    	public String cardNo ;
    	public String encryptPassword ;
    	public String id ;
    	public String buyerId ;
    	public String password ;
    	public String endTime ;
    	public String orderId ;
    	
    	public String activeStatus ;
    	public String synErpStatus ;
    	public String preActiveTime ;
    	public String erptbcratestate ;
    	public String downlogId ;
    	public String erptbcratestatus ;
    	public String account ;
    	public String type ;
    	public String activeTime ;
    	
    	public String erptbactivestate ;
    }
}

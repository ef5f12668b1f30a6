/*
 * Models a product list with list-level totals. datas holds ProductChild lines, and each line may
 * carry bundle data: a BundleChild list and a BundledProduct header. Each BundleChild nests a full
 * Product with its promotion record. These shapes mirror Order's product, bundle and product types
 * but are separate, non-Serializable declarations, so values can't be passed where Order's types
 * are expected without copying field by field.
 */
package com.dravovik.bean;

import java.util.List;

public class Products
{
	public String flag ;
	public String desc ;
	/**
	 * Null when absent, and both the totals and the lines are reached through it.
	 */
	public Datas datas ;

	public class Datas
	{
		public List<ProductChild> data ;
		/**
		 * A primitive boolean that reads false when unset. cartAmount and totalPrice beside it are
		 * strings.
		 */
		public boolean isFreeAffixation ;
		public String cartAmount ;
		public String totalPrice ;
	}

	/**
	 * Unlike Order.ProductItem, canBuyQuantity is an int here. quantity, isUnionProduct and
	 * unionSatatus are also ints that read 0 when unset.
	 */
	public class ProductChild
	{
		public String customerId ;
		public String unionEndTime ;
		public String productNo ;
		public String specName2 ;
		public String specName1 ;
		public String pop3Picture ;
		/**
		 * isSelect is a String, not a boolean, so a selection test compares text.
		 */
		public String isSelect ;
		public String productId ;
		public int canBuyQuantity ;
		public String specValue1 ;
		public String specValue2 ;
		public int quantity ;
		/**
		 * Bundle members for this line, and each BundleChild nests a full Product.
		 */
		public List<BundleChild> bundledProductSub ;
		public String productname ;
		public int isUnionProduct ;
		public String unionStartTime ;
		public String id ;
		public BundledProduct bundledProduct ;
		public String addDate ;
		public String unitprice ;
		public String bugFlag ;
		public String basePrice ;
		public String ismain ;
		public String finalPrice ;
		public String picture ;
		public int unionSatatus ;

	}

	/**
	 * Has the same field set as Order.BundledProduct, with start and end split into date, hour and
	 * minute strings.
	 */
	public class BundledProduct
	{
		public String productNo ;
		public String price ;
		public String productId ;
		public String picture ;
		public String mainBundledNo ;
		public String unitPrice ;
		public String endHour ;
		public String startMinute ;
		public String mobilePicture ;
		public String name ;
		public String startDate ;
		public String endMinute ;
		public String stock ;
		/**
		 * position and status are the only int fields here, and every other value, prices
		 * included, is a String.
		 */
		public int position ;
		public String creator ;
		public String tag ;
		public String listPrice ;
		public String createTime ;
		public String startHour ;
		public String creatorGroup ;
		public String endDate ;
		public int status ;
	}

	/**
	 * Has the same field set as Order.BundleItem: prices are floats, and position and postion are
	 * two separate ints.
	 */
	public class BundleChild
	{
		public String productName ;
		public String uuid ;
		public String bundledId ;
		public float offersPrice ;
		public Product product ;
		public float listPrice ;
		public float finalPrice ;
		public String productNo ;
		public float unitPrice ;
		public int position ;
		public String productId ;
		public int postion ;
		/**
		 * productNum is an int distinct from the nested Product's quantity, and neither is
		 * computed from the other here.
		 */
		public int productNum ;
	}

	/**
	 * Mirrors Order.Product: floats for prices and weight, ints for quantity, miniOrdQuantity,
	 * type and status, strings for the rest.
	 */
	public class Product
	{
		public String pop4Picture ;
		public String specName2 ;
		public String specName1 ;
		public BasePromotionsOffers basePromotionsOffers ;
		public String main_product_id ;
		public String templetid ;
		public List<String> colorList ;
		public String templateId ;
		public int quantity ;
		public List<String> sizeList ;
		public int type ;
		public String specValue2 ;
		public String specValue1 ;
		public String buyTotalcount ;
		public int miniOrdQuantity ;
		public String bigPicture ;
		public String picture ;
		public float unitPrice ;
		public float listPrice ;
		public String adword ;
		public float basePrice ;
		public int status ;
		public String productType ;
		public String productId ;
		public String reason ;
		public float weight ;
		public String productName ;
		public String priceType ;
		public String productNo ;
		public String isSpecial ;
		public String mainCategory ;
		public String useronly ;
		public String buyFlag ;
		public String isMain ;
		public float price ;
		public List<String> productParams ;
	}

	/**
	 * Holds only timeDiff, kept as a string, and duplicates Order.BasePromotionsOffers.
	 */
	public class BasePromotionsOffers
	{
		public String timeDiff ;

	}
}

/*
 * Process-wide static state shared between screens: the order being placed or paid (price, count,
 * payment way, id, state), references to some activity instances, and a shared product list.
 */
package com.dravovik.shopcar;

import com.dravovik.bean.OrderDetail;
import com.dravovik.isgoshoping.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	public static String APP_ID;
	public static String CURRENT_ORDER_PRICE = "";
	public static int CURRENT_ORDER_NUM = 0;
	public static String CURRENT_ORDER_PAY_WAY = "";
	public static String CURRENT_PAY_ORDER_ID = "";
	public static String CURRENT_ORDER_STATE = "";//当前的订单状态标志
	public static CommitOrderActivity commitOrderActivity;
	public static OnLinePayActivity onLinePayActivity;
	public static MyOrdersActivity myOrdersActivity;
	public static MainActivity mainActivity;
    public static   List<OrderDetail.ProductInfo> productList=new ArrayList<>();
}

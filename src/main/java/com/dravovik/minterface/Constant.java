/*
 * Groups the app-wide constants in one interface: keys and labels passed between the payment,
 * delivery, invoice, address and card screens, handler message codes, activity request codes, the
 * SharedPreferences name and keys, a broadcast action string and the base server address. Other
 * code uses these values by name when it stores or compares data, so a value should not change
 * while anything still reads it under the old value.
 */
package com.dravovik.minterface;

public interface Constant {
	/**
	 * 用于支付界面传递数据
	 */
	String SELECT_TYPE_KEY = "select_type";
	String PAY_TYPE = "payType";
	String PAY_PLACE = "place";
	String PAY_LINE = "line";
	String SEND_TYPE = "sendType";
	String SEND_TIME = "sendTime";
	/**
	 * Unlike the neighbouring keys, these two values are user-facing invoice labels in Chinese,
	 * not storage or intent keys.
	 */
	String NEED_INVO = "开具发票";
	String NO_NEED_INVO = "不开发票";
	String MONEY_SYMBOY = "￥";//人民币
	String MY_ADDRESS_TYPE = "my_address_type";//用户自己选中的地址
	String ADDRESS_TYPE = "address_type";//用于存储地址列表和服务卡的遍历地址
	String ADDRESS_LIST_TYPE = "address_list";//主要用于判断是否更新地址列表
	String LAST_DISTATCHING = "lastDispatching";//配送方式
	String GIFT_CARD_TYPE = "card_type";//优惠卡的信息
	String MY_CARE_TYPE = "my_card_type";//服务卡信息
	String KEY_NEEDINVO = "key_needInvo";
	String ADDRESS_LIST = "addresslist";
	String PRODUCT_LIST = "PRODUCTLIST";//哟个语服务加上传购买的商品（单个购买）
	int INTERVAL = 3000;
	/**
	 * Callers compare this with equals against the flag field of parsed server replies, and any
	 * other value takes their non-success branches.
	 */
	String SUCESS_FLAG = "I0001";//服务器返回的成功
	String KEY_SYS_ICON = "sys_icon";
	/**
	 * 更新界面handlet
	 */
	int MSG_SENDING = 1000;
	int MSG_SEND_FAIL = 1001;
	int MSG_SEND_SUCESS = 1002;
	/**
	 * 在产品详情中用于数量增加减少
	 */
	String ADD_ONE = "inc";//用于商品数量增加
	String MINUS_ONE = "reduce";//用于商品数量减少
	/**
	 * 初始化服务频道启动任务栈
	 */
	public static final int SERVICE_CARD_BIND = 0;//服务频道绑定服务卡
	/**
	 * request code
	 */

	int SELECT_PAY_RECODE = 1;
	int SELECT_SEND_RECODE = 2;
	int SELECT_INVOICE_RECODE = 3;
	int SELECT_ADDRESS_RECODE = 4;
	int SELECT_CARD_RECODE = 5;
	/**
	 * sharepreference key
	 */
	String SP_NAME = "config";
	String SP_CONFIG_INFO_KEY = "CONFIG_INFO";
	String SP_CARDS = "cards";
	String SP_ALL_PRODUCT_NUM_KEY = "all_product_num";
	/***********************************广播****************************************************/
	String ALARME_MESSAGE_CENTRE_ACTION = "ALARME_MESSAGE_CENTER_START_SERVICE";
	/**********************************网络请求*************************************************/
	String BASE_NET_ADDRESS = "http://www.shop.example/";

}

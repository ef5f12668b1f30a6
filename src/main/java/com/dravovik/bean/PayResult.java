/*
 * Carries one payment's order id, price and payWay strings plus a boolean that reads false when
 * unset. It has no flag or desc fields.
 */
package com.dravovik.bean;

public class PayResult
{
    public boolean isSingleOrder ; // 是否是单次支付
    public String orderId ;
    public String price ;
    public String payWay ;
}

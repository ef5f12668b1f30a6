/*
 * Carries payment parameters as flat strings, with the amount held twice (amountFen and
 * amountYuan) next to the seller, notify URL, product text and IDs. Nothing is parsed.
 */
package com.dravovik.bean;

public class AliPayInfo
{
    public String flag ;
    public String desc ;
    public String sellerAccount ;
    public String amountFen ;
    public String amountYuan ;
    public String notifyURL ;
    public String productDescription ;
    public String productName ;
    public String privateKey ;
    public String partnerID ;
    public String appID ;
    public String orderid ;
}

package com.dravovik.bean;

/**
 * A flat bean with no nested types, and not Serializable.
 */
public class WeChatPayInfo
{
    public String flag ;
    public String desc ; // 支付的提示
    public String result_code ; // 支付结果
    public String appid ;
    public String privateKey ; // 私钥
    public String sign ; // 签名
    public String return_code ; // 返回的状态码
    public String prepay_id ; // 返回的预付单信息
    public String return_msg ; // 返回的信息
    public String nonce_str ; // 32位内的随机串
    public String mch_id ; // 商户号
    public String trade_type ; // 支付方式
    public String device_info ; // 设备号
}

/*
 * Holds the five WeChat payment signing values as public string fields, and toString prints every
 * one of them, sign included, in declaration order.
 */
package com.quavozo.treasure.api.impl.entity;

/**
 * 微信支付签名信息，由 weixin/getSignInfo 直接返回（不包在 result 里）
 */
public class SimpleWeiXinPay {
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;

    @Override
    public String toString() {
        return "SimpleWeiXinPay [partnerid=" + partnerid + ", prepayid=" + prepayid + ", noncestr=" + noncestr
                + ", timestamp=" + timestamp + ", sign=" + sign + "]";
    }
}

package com.quavozo.treasure.api.impl.entity;

/**
 * payStatus and tradeStatus are separate flags, so one can be true while the other is false.
 */
public class PayResult {

    // 支付状态 true 成功 false 失败
    public boolean payStatus;
    // 支付描述
    public String payStatusDesc;
    // 交易状态 true 成功 false 失败
    public boolean tradeStatus;
    // 交易状态描述
    public String tradeStatusDesc;
    // 应支付费用
    public float tradePrice;
    // 充值费用
    public float rechargePrice;

}

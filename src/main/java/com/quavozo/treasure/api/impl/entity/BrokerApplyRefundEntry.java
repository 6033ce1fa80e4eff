/*
 * Holds the string fields a broker submits with a refund application for one service order.
 */
package com.quavozo.treasure.api.impl.entity;

/**
 * @ClassName: BrokerApplyRefundEntry
 * @Description: (经纪人申请退款 提交数据)
 */
public class BrokerApplyRefundEntry {
    public String serviceId;
    public String reason;
    public String state;
    public String note;
    public String agentId;
    public String guid;
}

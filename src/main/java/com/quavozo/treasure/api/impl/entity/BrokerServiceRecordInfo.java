/*
 * Holds one service record for an order: when the service was given, what it was, the broker guid,
 * and an optional picture list.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

/**
 * @ClassName: BrokerServiceRecordInfo
 * @Description: (服务记录)
 */
public class BrokerServiceRecordInfo {
    public String serviceId;//订单号
    public String serviceTime;//服务时间
    public String serviceContent;//服务内容
    public String guid;//经纪人id
    public List<Picture> pictureList;

    /**
     * Sets the four text fields only; pictureList stays null until it is assigned.
     */
    public BrokerServiceRecordInfo(String serviceId, String serviceTime, String serviceContent, String guid) {
        super();
        this.serviceId = serviceId;
        this.serviceTime = serviceTime;
        this.serviceContent = serviceContent;
        this.guid = guid;
    }
}

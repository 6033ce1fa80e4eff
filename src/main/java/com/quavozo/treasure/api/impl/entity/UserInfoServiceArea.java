/*
 * Describes one broker service area as city, distinct, business and village ids with names, plus
 * an integer property type.
 */
package com.quavozo.treasure.api.impl.entity;

/**
 * 经纪人服务区域
 */
public class UserInfoServiceArea {
    public String businessId;
    public String businessName;
    public int propertyType;
    public String villageId;
    public String villageName;
    public String distinctId;
    public String distinctName;
    public String cityId;
    public String cityName;
}

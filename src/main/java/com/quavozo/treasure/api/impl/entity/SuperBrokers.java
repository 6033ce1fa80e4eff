/*
 * Holds one broker's id, guid, real name, picture, service business, sex and work time.
 */
package com.quavozo.treasure.api.impl.entity;

/**
 * 金牌经纪人
 */
public class SuperBrokers {
    public String userId;
    public String guid;
    public String realName;
    public String pictureUrl;
    public String serviceBusiness;
    public String sex;
    public String workTime;
}

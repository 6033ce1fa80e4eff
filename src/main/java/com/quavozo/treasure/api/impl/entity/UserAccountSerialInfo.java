/*
 * Describes one account log entry with time, description, log type, money and type as strings,
 * plus a tag flag.
 */
package com.quavozo.treasure.api.impl.entity;

public class UserAccountSerialInfo {
    public String createTime;
    public String desc;
    public String logType;
    public String money;
    public boolean tag;
    public String type;
    public String userId;

    /**
     * The tag flag is not printed.
     */
    @Override
    public String toString() {
        return "UserAccountSerialInfo [createTime=" + createTime + ", desc=" + desc + ", logType=" + logType + ", money=" + money + ", type=" + type + ", userId=" + userId + "]";
    }

}

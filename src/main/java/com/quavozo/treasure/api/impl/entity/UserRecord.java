/*
 * Describes one trade record: float amount and income, owner id and mobile, time, several integer
 * codes, platform, description and order number.
 */
package com.quavozo.treasure.api.impl.entity;

public class UserRecord {
    public float amount;
    public String ownerUserId;
    public String ownerMobile;
    public String createTime;
    public float income;
    /**
     * logType, tradeId, state, bankId, type and tradeLogId are ints, so each reads 0 when never
     * set.
     */
    public int logType;
    public int tradeId;
    public String tradePlat;
    public int state;
    public int bankId;
    public int type;
    public String desc;
    public int tradeLogId;
    public String orderNo;

    @Override
    public String toString() {
        return "UserRecord [amount=" + amount + ", ownerUserId=" + ownerUserId + ", ownerMobile=" + ownerMobile + ", createTime=" + createTime + ", income=" + income + ", logType=" + logType + ", tradeId=" + tradeId + ", tradePlat=" + tradePlat + ", state=" + state + ", bankId=" + bankId + ", type=" + type + ", desc=" + desc + ", tradeLogId=" + tradeLogId + ", orderNo=" + orderNo + "]";
    }
}

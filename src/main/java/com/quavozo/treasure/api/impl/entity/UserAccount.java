/*
 * Holds balances, income totals, trade records and a recharge limit, and derives the remaining
 * recharge room from them.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

public class UserAccount {

    /**
     * 账户余额
     */
    public float amount;

    /**
     * 累计收益
     */
    public float income;

    /**
     * 已领取收益
     */
    public float usedIncome;

    /**
     * 交易记录
     */
    public List<UserRecord> tradeList;

    /**
     * 昨日收益
     */
    public float yesterdayIncome;

    /**
     * 充值限额
     */
    public int maxRecharge;

    /**
     * 计算可以充值的价格
     */
    public float getRechargePrice(){
        // The int maxRecharge is widened to float before subtracting: with maxRecharge 5000 and
        // amount 1200.5 this gives 3799.5, and the result goes negative once amount exceeds the
        // limit.
        return (maxRecharge - amount);
    }

    @Override
    public String toString() {
        return "UserAccount [amount=" + amount + ", income=" + income + ", usedIncome=" + usedIncome + ", tradeList=" + tradeList + ", yesterdayIncome=" + yesterdayIncome + ", maxRecharge=" + maxRecharge + "]";
    }
}

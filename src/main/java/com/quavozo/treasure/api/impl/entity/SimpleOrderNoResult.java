/*
 * Holds an order result flag and order number plus a view count, demand id, price and mobile.
 */
package com.quavozo.treasure.api.impl.entity;

public class SimpleOrderNoResult {
    public boolean result;
    public String orderNo;
    public int totalSeeNum;
    public String demandId;
    public String price;
    public String mobile;
    
    /**
     * Only result and orderNo are printed.
     */
    @Override
    public String toString() {
        return "SimpleOrderNoResult [result=" + result + ", orderNo=" + orderNo + "]";
    }

}

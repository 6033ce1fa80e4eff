/*
 * Holds a call outcome as text with payment amounts, house id, order number and URL.
 */
package com.quavozo.treasure.api.impl.entity;

public class SimpleResult {
    public int shouldPayAmount;
    public int realPayAmount;
    public String result;
    public String houseId;
    public String orderNo;
    public String url;
    public String price = "";

    /**
     * Case-insensitive match on "true", so "TRUE" passes, while a null result or any other text
     * gives false.
     */
    public boolean isTrue() {
        return "true".equalsIgnoreCase(result);
    }

    @Override
    public String toString() {
        return "SimpleResult [result=" + result + ", houseId=" + houseId + ", orderNo=" + orderNo
                + ", url=" + url + ", shouldPayAmount=" + shouldPayAmount + ", realPayAmount="
                + realPayAmount + ", price=" + price + "]";
    }
    
}

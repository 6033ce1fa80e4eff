/*
 * Wraps one page of results of any type with paging fields, all kept as strings.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

public class Page<T> {

    public String rows;
    public List<T> list;

    public String sessionId;
    public String start;
    public String sum;

    public String extInteger;
    public String isSVip;
    public String useType;

    public String demandNum;


    /**
     * Prints the list and paging fields but omits extInteger, isSVip, useType and demandNum.
     */
    @Override
    public String toString() {
        return "Page [list=" + list + ", rows=" + rows + ", sessionId="
                + sessionId + ", start=" + start + ", sum=" + sum + "]";
    }

}

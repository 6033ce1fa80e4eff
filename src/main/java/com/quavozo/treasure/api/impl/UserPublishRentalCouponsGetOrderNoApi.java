/*
 * Sends userId, planId, bankId and two amounts, willPayPrice and rechargePrice, under
 * COMMAND_PUBLISH_RENTAL_COUPONS_GETORDERNO, and parses the reply into an ApiResponse.Entity of
 * SimpleOrderNoResult. Like UserPublishRentalCouponsApi it carries a plan and a bank, but it has
 * no mobile or safeCode, and its amount is split into two values. The setters store the values and
 * buildContent reads them back through the getters, so they must be set before the request is
 * built.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserPublishRentalCouponsGetOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public UserPublishRentalCouponsGetOrderNoApi(Available available) {
        super(Constant.COMMAND_PUBLISH_RENTAL_COUPONS_GETORDERNO, available);
    }

    private String userId;
    private String planId;
    private String bankId;
    /**
     * The two amounts are independent strings. No code here relates them or checks their format,
     * so each is sent exactly as the caller set it; for example, "100.00" stays that text.
     */
    private String rechargePrice;
    private String willPayPrice;

    public String getUserId() {
        return userId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getRechargePrice() {
        return rechargePrice;
    }

    public String getWillPayPrice() {
        return willPayPrice;
    }

    public void setRechargePrice(String rechargePrice) {
        this.rechargePrice = rechargePrice;
    }

    public void setWillPayPrice(String willPayPrice) {
        this.willPayPrice = willPayPrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        return new Gson().fromJson(content, new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    /**
     * Unset fields become keys with null values, since HashMap accepts null.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("planId", getPlanId());
        map.put("bankId", getBankId());
        map.put("willPayPrice", getWillPayPrice());
        map.put("rechargePrice", getRechargePrice());
        return map;
    }
}

/*
 * Sends the four payment-plan values userId, bankId, payPrice and payDate as a socket request
 * under COMMAND_USER_ADD_PAYMENT_PLAN, and turns the JSON reply into an ApiResponse.Entity holding
 * a SimpleOrderNoResult. Callers fill the fields through the setters before the request is built,
 * because buildContent reads them only through the getters.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserAddPaymentPlanApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public UserAddPaymentPlanApi(Available available) {
        super(Constant.COMMAND_USER_ADD_PAYMENT_PLAN, available);
    }

    private String userId;
    private String bankId;
    private String payPrice;
    private String payDate;

    public String getUserId() {
        return userId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    /**
     * Every field goes in under a key equal to its name. A field that was never set is stored as a
     * null value, which HashMap permits.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("bankId", getBankId());
        map.put("payPrice", getPayPrice());
        map.put("payDate", getPayDate());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, which a plain class
        // literal would lose to erasure, so Gson builds the nested result as SimpleOrderNoResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the exception leaves this method through its throws
        // clause.
        return gson.fromJson(content, type);
    }
}

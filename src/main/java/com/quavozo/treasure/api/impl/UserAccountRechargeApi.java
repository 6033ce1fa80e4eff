/*
 * Starts an account top-up under the fixed recharge command and expects an order number back. The
 * caller sets price and userId, and buildContent sends them. parseResponse reads the reply as an
 * Entity of SimpleOrderNoResult.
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

/**
 * 账户充值，回复充值订单号
 */
public class UserAccountRechargeApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public UserAccountRechargeApi(Available available) {
        super(Constant.COMMAND_USER_ACCOUNT_RECHARGE, available);
    }

    /**
     * The amount is kept and sent as text exactly as given, so "50.00" stays "50.00". No parsing
     * or rounding happens here.
     */
    private String price;
    private String userId;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * Gson needs the captured generic type to decode the nested SimpleOrderNoResult instead of a
     * generic map.
     */
    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present, and an unset field goes in as null.
        Map<String, Object> map = new HashMap<>();
        map.put("price", getPrice());
        map.put("userId", getUserId());
        return map;
    }

}

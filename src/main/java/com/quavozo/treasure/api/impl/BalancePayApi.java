/*
 * Socket request that sends userId and orderNo under the balance-pay command and decodes the
 * reply's result as SimpleResult. Set both fields before execute, because buildContent reads them
 * later on the network thread.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 余额支付：用账户余额支付一个订单。余额不足时状态码为-1002
 */
public class BalancePayApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String orderNo;

    public BalancePayApi(Available available) {
        super(Constant.COMMAND_BALANCE_PAY, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset fields go in as null values; a new map on each call keeps the common fields
        // appended by the base class from carrying over between executions.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("orderNo", orderNo);
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds result as a
        // SimpleResult rather than a generic map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

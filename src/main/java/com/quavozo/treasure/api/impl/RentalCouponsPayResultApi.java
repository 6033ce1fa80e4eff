/*
 * Socket request that queries a payment result by userId and orderNo and decodes result as
 * PayResult. Both values are stored on the instance and read by buildContent on the network
 * thread, so set them before execute.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.PayResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 使用租房补贴支付房租的支付结果（按订单号查询）
 */
public class RentalCouponsPayResultApi extends ApiRequestSocketUiCallback<PayResult> {

    private String userId;
    private String orderNo;

    public RentalCouponsPayResultApi(Available available) {
        super(Constant.COMMAND_RENTAL_COUPONS_PAY_RESULT, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map per call, because the base class appends common fields into whatever map is
        // returned; unset fields are sent as null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("orderNo", orderNo);
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<PayResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PayResult>>();
    }

    @Override
    public ApiResponse<PayResult> newApiResponse() {
        return new ApiResponse<PayResult>();
    }

    @Override
    public ApiResponse.Entity<PayResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument so Gson builds result as a PayResult rather
        // than a map.
        Type type = new TypeToken<ApiResponse.Entity<PayResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

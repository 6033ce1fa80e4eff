/*
 * Sends six caller-set strings, userId, planId, mobile, safeCode, bankId and price, under
 * COMMAND_PUBLISH_RENTAL_COUPONS, and parses the reply into an ApiResponse.Entity of
 * SimpleOrderNoResult. UserPublishRentalCouponsGetOrderNoApi and UserAddPaymentPlanApi use the
 * same result type. The setters only store values and buildContent reads them through the getters,
 * so they must be set before the request is built.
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

public class UserPublishRentalCouponsApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public UserPublishRentalCouponsApi(Available available) {
        super(Constant.COMMAND_PUBLISH_RENTAL_COUPONS, available);
    }

    public UserPublishRentalCouponsApi(Available available, boolean isRich) {
        super(Constant.COMMAND_PUBLISH_RENTAL_COUPONS, available);
    }

    private String userId;
    private String planId;
    private String mobile;
    private String safeCode;
    private String bankId;
    private String price;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public String getBankId() {
        return bankId;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Each key matches its field name, and any field left unset is sent as a key with a null
     * value. price travels as text, so its format is whatever the caller put in.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", getMobile());
        map.put("userId", getUserId());
        map.put("price", getPrice());
        map.put("safeCode", getSafeCode());
        map.put("bankId", getBankId());
        map.put("planId", getPlanId());
        return map;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * A new Gson is made on each call, and the inline TypeToken subclass keeps the generic type so
     * the nested result is built as SimpleOrderNoResult. Malformed JSON throws out of this method.
     */
    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        return new Gson().fromJson(content, new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }


}

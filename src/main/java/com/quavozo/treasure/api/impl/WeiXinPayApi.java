/*
 * Builds a request for one order through the ApiRequestHttpUiCallback base instead of the socket
 * base the other requests extend. The caller-set userId and orderNo go into the query string made
 * by getUrl. The raw response bytes are decoded into a SimpleWeiXinPay and wrapped together with
 * the status code and length.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleWeiXinPay;

import java.lang.reflect.Type;

import support.vx.lang.Available;

public class WeiXinPayApi extends ApiRequestHttpUiCallback<SimpleWeiXinPay> {

    private String userId;
    private String orderNo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public WeiXinPayApi(Available available) {
        super(available);
    }

    /**
     * The body is decoded as UTF-8 and parsed as a bare SimpleWeiXinPay, not an
     * ApiResponse.Entity. contentLength is passed through as received rather than taken from the
     * array.
     */
    @Override
    public ApiResponseHttp<SimpleWeiXinPay> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String contentStr = new String(content, "UTF-8");
        Gson gson = new Gson();
        Type type = new TypeToken<SimpleWeiXinPay>() {
        }.getType();
        SimpleWeiXinPay weiXinPay = gson.fromJson(contentStr, type);
        return new ApiResponseHttp<>(statusCode, contentLength, weiXinPay);
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<SimpleWeiXinPay>> newHttpApiResponse() {
        return new HttpApiResponse<>();
    }

    /**
     * Values are concatenated as they are, so an unset orderNo or userId appears as the text null.
     */
    @Override
    public String getUrl() {
        return Constant.WEIXIN_HTTP_URL + "?orderNo=" + getOrderNo() + "&userId=" + getUserId();
    }
}

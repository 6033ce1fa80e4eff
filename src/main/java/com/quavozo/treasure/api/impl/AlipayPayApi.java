/*
 * Fetches payment data for an Alipay order over HTTP rather than the socket channel. getUrl
 * appends orderNo and userId as query parameters to Constant.ALIPAY_PAY_HTTP_URL. parseResponse
 * decodes the reply body as UTF-8 JSON and returns only its inputInfo string, together with the
 * status code and content length.
 */
package com.quavozo.treasure.api.impl;

import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;

import org.json.JSONObject;

import support.vx.lang.Available;

/**
 * 支付宝支付请求，该请求通过http实现
 */
public class AlipayPayApi extends ApiRequestHttpUiCallback<String> {

    private String userId;
    //租单id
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

    public AlipayPayApi(Available available) {
        super(available);
    }

    @Override
    public ApiResponseHttp<String> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String contentStr = new String(content,"UTF-8");
        System.out.println("contentStr:"+contentStr);
        // The JSONObject constructor throws if the decoded body is not a JSON object, which fails
        // the whole parse.
        JSONObject json = new JSONObject(contentStr);
        ApiResponseHttp<String> response = new ApiResponseHttp<>();
        response.setContentLength(contentLength);
        response.setStatusCode(statusCode);
        // getString throws JSONException when the inputInfo key is absent, so such a reply fails
        // instead of yielding an empty entity.
        response.setEntity(json.getString("inputInfo"));
        return response;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<String>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<String>>();
    }

    @Override
    public String getUrl() {
        // Values are concatenated as they stand, so a field never set appears as the text null,
        // for example orderNo=null&userId=42.
        return Constant.ALIPAY_PAY_HTTP_URL+"?orderNo="+getOrderNo()+"&"+"userId="+getUserId();
    }
}

/*
 * Sends a broker service record as a socket command and parses the reply into SimpleOrderNoResult.
 * The caller hands over a BrokerServiceRecordInfo through setInfo. buildContent then copies its
 * serviceId, serviceTime, serviceContent and guid into the request map. The info object is read
 * only at build time, so changes made to it after setInfo but before the build are sent.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.BrokerServiceRecordInfo;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人添加服务记录
 */
public class BrokerAddServiceRecordApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private BrokerServiceRecordInfo info;

    public BrokerAddServiceRecordApi(Available available) {
        super(Constant.COMMAND_ADD_SERVICE_RECORD, available);
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // TypeToken keeps the nested generic type, so Gson fills a SimpleOrderNoResult instead of
        // a raw map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // Without info the map stays empty, and the command goes out with no parameters rather
        // than failing here.
        if(info != null) {
            param.put("serviceId", info.serviceId);
            param.put("serviceTime", info.serviceTime);
            param.put("serviceContent", info.serviceContent);
            param.put("guid", info.guid);
        }
        return param;
    }

    /**
     * Stores the reference as given; passing null clears what the next build will send.
     */
    public void setInfo(BrokerServiceRecordInfo info) {
        this.info = info;
    }

}

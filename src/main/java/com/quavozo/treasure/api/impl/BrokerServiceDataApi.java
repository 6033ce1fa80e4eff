/*
 * Socket request that fetches one page of records for a service id and decodes result as a Page of
 * BrokerServiceRecordInfo. serviceId, rows and start are plain strings set before execute and
 * copied into the request map on the network thread.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.BrokerServiceRecordInfo;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人服务记录 查看
 */
public class BrokerServiceDataApi extends ApiRequestSocketUiCallback<Page<BrokerServiceRecordInfo>> {
    /**
     * Sent under the key "serviceId"; null if never set.
     */
    private String serviceId;
    private String rows;
    private String start;

    public BrokerServiceDataApi(Available available) {
        super(Constant.COMMAND_BROKE_SERVICE_DATA, available);
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * start carries the 1-based page number and rows the page size, as strings.
     */
    public void setRows(String rows) {
        this.rows = rows;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Keys must match the server's field names exactly; values pass through unchanged, so the
        // paging numbers stay strings in the JSON.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("serviceId", serviceId);
        map.put("rows", rows);
        map.put("start", start);
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BrokerServiceRecordInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BrokerServiceRecordInfo>>>();
    }

    @Override
    public ApiResponse<Page<BrokerServiceRecordInfo>> newApiResponse() {
        return new ApiResponse<Page<BrokerServiceRecordInfo>>();
    }

    @Override
    public ApiResponse.Entity<Page<BrokerServiceRecordInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The nested generics need the TypeToken so Gson fills result with a Page of
        // BrokerServiceRecordInfo instead of raw maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<BrokerServiceRecordInfo>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

/*
 * Socket request that sends a single userId and decodes result as a list of LandlordEntity.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 用户添加过的房东列表
 */
public class LandlordListApi extends ApiRequestSocketUiCallback<List<LandlordEntity>> {

    /**
     * Read by buildContent on the network thread; set it before execute or null is sent.
     */
    private String userId;

    public LandlordListApi(Available available) {
        super(Constant.COMMAND_SELSCT_LANDLERD_LIST, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map per call, because the base class appends common fields to whatever map is
        // returned here.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<LandlordEntity>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<LandlordEntity>>>();
    }

    @Override
    public ApiResponse<List<LandlordEntity>> newApiResponse() {
        return new ApiResponse<List<LandlordEntity>>();
    }

    @Override
    public ApiResponse.Entity<List<LandlordEntity>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Without the TypeToken Gson could not know the list's element type and would fill the
        // list with maps.
        Type type = new TypeToken<ApiResponse.Entity<List<LandlordEntity>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

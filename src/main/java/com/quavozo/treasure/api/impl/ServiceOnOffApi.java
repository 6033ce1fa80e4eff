/*
 * Sends an agent's switch to on duty or off duty under the fixed service on/off command. The
 * caller sets userId and workStatus, and buildContent puts both into a new map. parseResponse
 * reads the reply as an Entity wrapping a SimpleResult.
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
 * 经纪人上下架，workStatus "1" 上班 "2" 下班
 */
public class ServiceOnOffApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public ServiceOnOffApi(Available available) {
        super(Constant.COMMAND_SERVICE_ON_OFF, available);
    }

    private String userId;
    private String workStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The TypeToken subclass carries the generic type Entity<SimpleResult> to Gson at runtime, so
     * the nested result is typed rather than a generic map.
     */
    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // workStatus is copied through as a String with no check. A value other than "1" or "2",
        // or null when it was never set, reaches the map unchanged.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("workStatus", getWorkStatus());
        return map;
    }

}

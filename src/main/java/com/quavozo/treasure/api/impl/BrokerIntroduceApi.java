/*
 * Requests the list of excellent brokers through a socket command and parses the reply as a list
 * of SuperBrokers. The request carries no parameters: buildContent returns an empty map each time,
 * so the command alone selects the data.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SuperBrokers;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人介绍
 */
public class BrokerIntroduceApi extends ApiRequestSocketUiCallback<List<SuperBrokers>>{
    public BrokerIntroduceApi(Available available) {
        // The command is fixed, and there is no constructor that takes a different one.
        super(Constant.COMMAND_BROKER_INTRODUCTION_EXCELLENT_BROKER,available);
    }

    @Override
    public ApiResponse<List<SuperBrokers>> newApiResponse() {
        return new ApiResponse<List<SuperBrokers>>();
    }

    @Override
    public ApiResponse.Entity<List<SuperBrokers>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps List<SuperBrokers> inside the entity type, so Gson builds a
        // SuperBrokers object for each element instead of a map.
        Type type = new TypeToken<ApiResponse.Entity<List<SuperBrokers>>>() {}.getType();
        return gson.fromJson(content, type);

    }

    @Override
    public SocketApiResponse<ApiResponse<List<SuperBrokers>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<SuperBrokers>>>();
    }
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }
}

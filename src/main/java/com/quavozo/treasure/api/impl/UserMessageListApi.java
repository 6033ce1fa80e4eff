/*
 * Fetches a user's message list under the fixed message-list command. userId is the only input:
 * buildContent copies it into a fresh map, and parseResponse decodes the JSON into an Entity
 * holding a List of UserMessage.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.UserMessage;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 用户消息列表，新的在前
 */
public class UserMessageListApi extends ApiRequestSocketUiCallback<List<UserMessage>> {

    public UserMessageListApi(Available available) {
        super(Constant.COMMAND_GET_USER_MESSAGE_LIST, available);
    }

    /**
     * Sent as a null value when never set.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<List<UserMessage>> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The element type of the list survives only because the TypeToken captures List<UserMessage>.
     * Without it, Gson would fill the list with maps.
     */
    @Override
    public ApiResponse.Entity<List<UserMessage>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<List<UserMessage>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserMessage>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    /**
     * A new map is built on each call, so a later change to userId shows up in the next request.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        return map;
    }

}

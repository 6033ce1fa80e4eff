/*
 * Requests the details of one user message under the fixed message-detail command. buildContent
 * sends the id only when it is positive, and the reply is parsed into an Entity of UserMessage.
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
import java.util.Map;

import support.vx.lang.Available;

/**
 * 用户消息详情，启动页发出的第一个请求
 */
public class UserMessageDetailApi extends ApiRequestSocketUiCallback<UserMessage> {

    public UserMessageDetailApi(Available available) {
        super(Constant.COMMAND_GET_USER_MESSAGE_DETAIL, available);
    }

    /**
     * 消息列表点开的消息id；启动页不设，请求里就没有id
     */
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public ApiResponse<UserMessage> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * Gson throws on JSON that does not fit Entity<UserMessage>, and the exception leaves through
     * the throws clause.
     */
    @Override
    public ApiResponse.Entity<UserMessage> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<UserMessage>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserMessage>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // Zero and negative ids are left out entirely. id 0 gives an empty map, and id 7 gives
        // {"id": 7}.
        if (id > 0) {
            map.put("id", id);
        }
        return map;
    }

}

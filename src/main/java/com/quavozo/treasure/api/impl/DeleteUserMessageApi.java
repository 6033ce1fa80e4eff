/*
 * Socket request that deletes one user message by its numeric id and decodes result as
 * SimpleResult.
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
 * 删除用户消息
 */
public class DeleteUserMessageApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public DeleteUserMessageApi(Available available) {
        super(Constant.COMMAND_DELETE_USER_MESSAGE, available);
    }

    /**
     * Defaults to 0 when setId is never called, and 0 is then sent.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument, so result is built as a SimpleResult.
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
        Map<String, Object> map = new HashMap<>();
        // Boxed to Integer and placed in a new map, so it serializes as a JSON number and the
        // common fields are added fresh each time.
        map.put("id", getId());
        return map;
    }

}

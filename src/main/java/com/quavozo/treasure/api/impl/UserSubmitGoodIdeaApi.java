/*
 * Submits user feedback under the fixed submit-idea command. The caller sets userId and the text,
 * and buildContent sends them under the keys userId and content. parseResponse reads the reply as
 * an Entity of SimpleResult.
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
 * 意见反馈: the logged-in user's id and the feedback text.
 */
public class UserSubmitGoodIdeaApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public UserSubmitGoodIdeaApi(Available available) {
        super(Constant.COMMAND_USER_SUMBIT_GOOD_IDEA, available);
    }

    private String userId;
    /**
     * parseResponse has a parameter with this same name, content. That parameter holds the raw
     * reply text and hides this field inside the method.
     */
    private String content;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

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
        // Both keys are always present, and an unset field goes in as null.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("content", content);
        return map;
    }

}

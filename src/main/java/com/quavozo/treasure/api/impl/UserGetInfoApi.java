/*
 * Requests the logged-in user's info under COMMAND_GET_USER_INFO and parses the reply into an
 * ApiResponse.Entity of User. It has no setters: its single parameter is read from the shared
 * MainData singleton when buildContent runs.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserGetInfoApi extends ApiRequestSocketUiCallback<User> {

    /**
     * Taken from MainData.getInstance() once per request object and cast to MainData. The user id
     * itself is looked up later, in buildContent.
     */
    private MainData mainData;

    public UserGetInfoApi(Available available) {
        super(Constant.COMMAND_GET_USER_INFO, available);
        mainData = (MainData) MainData.getInstance();
    }

    private static final String USER_ID = "userId";

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<User> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // The id is read at build time, so a login change between construction and sending shows
        // up in the request.
        map.put(USER_ID, mainData.getUserData().getLoginUser(false).userId);
        return map;
    }
}

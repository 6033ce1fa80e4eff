/*
 * Socket request that sends a username and password and decodes the reply's result as a User. The
 * credentials are held on the instance and read by buildContent on the network thread, so set them
 * before execute.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 用户登录，回复登录用户（含safeToken）
 */
public class LoginApi extends ApiRequestSocketUiCallback<User> {

    public LoginApi(Available available) {
        super(Constant.COMMAND_USER_LOGIN, available);
    }

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The TypeToken keeps the generic argument, so Gson builds result as a User; malformed JSON
     * throws, and the base class records that as the exception.
     */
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
        // Read through the getters, so a subclass overriding them changes what is sent.
        map.put("username", getUsername());
        map.put("password", getPassword());
        return map;
    }

}

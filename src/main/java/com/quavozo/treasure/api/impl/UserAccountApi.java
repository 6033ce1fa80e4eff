/*
 * Queries a user's account balance under the fixed rich-query command, with trade records when
 * asked. The caller sets userId and withTradeQuery, and buildContent sends both. parseResponse
 * decodes the reply into an Entity of UserAccount.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.UserAccount;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 查询用户余额，withTradeQuery 为 true 时带交易记录
 */
public class UserAccountApi extends ApiRequestSocketUiCallback<UserAccount> {

    public UserAccountApi(Available available) {
        super(Constant.COMMAND_RICH_QUERY_USER_ACOUNT, available);
    }

    private String userId;
    /**
     * Defaults to false, so a request built without calling the setter asks for the balance alone.
     */
    private boolean withTradeQuery;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isWithTradeQuery() {
        return withTradeQuery;
    }

    public void setWithTradeQuery(boolean withTradeQuery) {
        this.withTradeQuery = withTradeQuery;
    }

    @Override
    public ApiResponse<UserAccount> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The anonymous TypeToken subclass is what lets Gson fill in a UserAccount rather than a
     * generic map.
     */
    @Override
    public ApiResponse.Entity<UserAccount> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<UserAccount>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserAccount>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The flag is boxed to a Boolean in the map, and userId goes in as null if it was never
        // set.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("withTradeQuery", isWithTradeQuery());
        return map;
    }

}

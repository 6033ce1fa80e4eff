/*
 * Pages through a user's account income and expense records under the fixed serial-info command.
 * The caller sets userId, start and rows, and buildContent reads these fields directly. The reply
 * is decoded into an Entity holding a Page of UserAccountSerialInfo.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.api.impl.entity.UserAccountSerialInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 账户收支流水，分页：start为页码（从1开始），rows为每页条数
 */
public class UserAccountSerialInfoApi extends ApiRequestSocketUiCallback<Page<UserAccountSerialInfo>> {

    private String userId;
    /**
     * Both paging values are strings and are sent without conversion. With start "2" and rows "20"
     * the request asks for the second page, records 21 to 40.
     */
    private String start;
    private String rows;

    public UserAccountSerialInfoApi(Available available) {
        super(Constant.COMMAND_GET_USER_ACCOUNT_SERIAL_INFO, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("start", start);
        map.put("rows", rows);
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<UserAccountSerialInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    public ApiResponse<Page<UserAccountSerialInfo>> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The TypeToken spells out the full nesting Entity<Page<UserAccountSerialInfo>>. This makes
     * Gson build typed records inside the page instead of untyped maps.
     */
    @Override
    public ApiResponse.Entity<Page<UserAccountSerialInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<Page<UserAccountSerialInfo>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

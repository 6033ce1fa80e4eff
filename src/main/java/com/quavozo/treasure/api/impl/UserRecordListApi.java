/*
 * Requests user records under COMMAND_USER_RECORD_LIST by sending userId, start, rows and logType,
 * and parses the reply into an ApiResponse.Entity that wraps a Page of UserRecord. Callers set the
 * four string fields, and buildContent copies them through their getters, so they must be set
 * before the request is built.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.api.impl.entity.UserRecord;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserRecordListApi extends ApiRequestSocketUiCallback<Page<UserRecord>> {

    public UserRecordListApi(Available available) {
        super(Constant.COMMAND_USER_RECORD_LIST, available);
    }

    private String userId;
    private String start;
    private String rows;
    /**
     * Like the other three fields, it is kept as a string and sent as given; no default is applied
     * when it is left null.
     */
    private String logType;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("logType", getLogType());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<UserRecord>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    public ApiResponse<Page<UserRecord>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<Page<UserRecord>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken spells out both generic levels, Entity of Page of UserRecord, so Gson
        // works with the full nested type rather than an erased raw one.
        Type type = new TypeToken<ApiResponse.Entity<Page<UserRecord>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

/*
 * Paged socket request for one user's comments that decodes result as MyCommentResult. userId,
 * rows and start are strings held on the instance and copied into the request map when the request
 * runs on the network thread.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.MyCommentResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人我的评论
 */
public class MyCommentListApi extends ApiRequestSocketUiCallback<MyCommentResult> {

    public MyCommentListApi(Available available) {
        super(Constant.COMMAND_GET_BROKER_MY_COMMENT, available);
    }

    /**
     * Each field is null until set, and null is then sent.
     */
    private String userId;
    private String rows;
    private String start;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * start carries the 1-based page number and rows the page size, as strings.
     */
    public void setRows(String rows) {
        this.rows = rows;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public ApiResponse<MyCommentResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<MyCommentResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument so Gson builds result as a MyCommentResult
        // rather than a map.
        Type type = new TypeToken<ApiResponse.Entity<MyCommentResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<MyCommentResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map per call, because the base class appends common fields into it; rows and start
        // go in as the strings given.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("rows", rows);
        map.put("start", start);
        return map;
    }

}

/*
 * Deletes landlord records by id through a socket command, with a SimpleOrderNoResult reply. The
 * caller sets a list of integer ids and, optionally, a user id. buildContent always sends idList
 * and adds userId only when it is non-empty.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

/**
 * 房东删除
 */
public class DeleteLandLordApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    /**
     * The list is stored by reference and read at build time, so changes made to it before the
     * build are sent.
     */
    private List<Integer> idList;
    private String mUserId;
    public void setUserId(String userId) {
        mUserId = userId;
    }

    public DeleteLandLordApi(Available available) {
        super(Constant.COMMAND_DELETE_LANDLORD, available);
    }


    public List<Integer> getIdList() {
        return idList;
    }

    public void setIdList(List<Integer> idList) {
        this.idList = idList;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Put even when the list is null or empty, so the idList key is always present.
        map.put("idList", getIdList());
        // EmptyUtil.isEmpty decides whether the user id goes out. When it reports empty, the
        // userId key is left out entirely rather than sent as null, unlike idList.
        if (!EmptyUtil.isEmpty(mUserId)) {
            map.put("userId", mUserId);
        }
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

/*
 * Sends ten caller-set string values, from userId and rows through to isSVip, under
 * COMMAND_USER_LOOK_PUBLICH_HOUSE_RESOURCE, and parses the reply into an ApiResponse.Entity of
 * UserPublishHouse. The setters only store values, and buildContent copies every field through its
 * getter into the request map. All values must therefore be set before the request is built, and
 * each one left unset still travels as a key with a null value.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.UserPublishHouse;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserHouseApi extends ApiRequestSocketUiCallback<UserPublishHouse> {

    public UserHouseApi(Available available) {
        super(Constant.COMMAND_USER_LOOK_PUBLICH_HOUSE_RESOURCE, available);
    }

    /**
     * All values, including rows, start and the 0/1 flags described below, are kept as strings and
     * sent exactly as given, for example "1" rather than 1 for bidHouseStatus.
     */
    private String userId;
    private String rows;
    private String start;
    private String isPlat;
    private String authStatus;
    private String state;
    private String isSVip;

    // 0未推单，1推单
    private String bidHouseStatus;
    // 是否过滤公有红包 0不过滤不传默认不过滤,1 过滤
    private String isFilterPulicHBonus;
    // 是否是助手分享的
    private String isAssist;

    public String getState() {
        return state;
    }

    public String getIsSVip() {
        return isSVip;
    }

    public void setIsSVip(String isSVip) {
        this.isSVip = isSVip;
    }

    public void setState(String state) {
        this.state = state;
    }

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

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getIsPlat() {
        return isPlat;
    }

    public void setIsPlat(String isPlat) {
        this.isPlat = isPlat;
    }

    public String getIsAssist() {
        return isAssist;
    }

    public void setIsAssist(String isAssist) {
        this.isAssist = isAssist;
    }

    public String getBidHouseStatus() {
        return bidHouseStatus;
    }

    public void setBidHouseStatus(String bidHouseStatus) {
        this.bidHouseStatus = bidHouseStatus;
    }

    public String getIsFilterPulicHBonus() {
        return isFilterPulicHBonus;
    }

    public void setIsFilterPulicHBonus(String isFilterPulicHBonus) {
        this.isFilterPulicHBonus = isFilterPulicHBonus;
    }

    @Override
    public ApiResponse<UserPublishHouse> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The TypeToken is built inline as an anonymous subclass so that the generic type
     * Entity<UserPublishHouse> survives erasure and Gson can fill the nested result.
     */
    @Override
    public ApiResponse.Entity<UserPublishHouse> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(content, new TypeToken<ApiResponse.Entity<UserPublishHouse>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<UserPublishHouse>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    /**
     * Each key is a literal copy of the field name, including the spelling isFilterPulicHBonus.
     * Renaming a field leaves its key unchanged, while editing a key string changes what the
     * server receives.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("rows", getRows());
        map.put("authStatus", getAuthStatus());
        map.put("start", getStart());
        map.put("isPlat", getIsPlat());
        map.put("isAssist", getIsAssist());
        // Keys are put in a fixed order, but HashMap does not keep insertion order, so nothing may
        // depend on the key order of the built map.
        map.put("bidHouseStatus", getBidHouseStatus());
        map.put("isFilterPulicHBonus", getIsFilterPulicHBonus());
        map.put("state", getState());
        map.put("isSVip", getIsSVip() );
        return map;
    }
}

/*
 * Builds one keyword auto-complete request, with the command number chosen by the caller, so one
 * class serves several lookups. Callers set the five query fields through the setters.
 * buildContent copies those fields into a fresh map on each call, and parseResponse turns the JSON
 * reply into an ApiResponse.Entity of SearchAutoComplete. The other two factory methods only give
 * the base class empty response holders typed for this result.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.SearchAutoComplete;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 根据关键字自动补全小区(3012)、商铺(6009)、写字楼(6010)，命令由调用者指定
 */
public class SearchAutoCompleteApi extends ApiRequestSocketUiCallback<SearchAutoComplete> {

    /**
     * The arguments arrive as (available, command) but are passed to the base constructor as
     * (command, available). This class stores the command nowhere else.
     */
    public SearchAutoCompleteApi(Available available, int command) {
        super(command, available);
    }

    private String cityName;
    private String cityId;
    private String keyword;
    private boolean miniQuery;
    private boolean notFilterHouse;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isMiniQuery() {
        return miniQuery;
    }

    public void setMiniQuery(boolean miniQuery) {
        this.miniQuery = miniQuery;
    }

    public boolean isNotFilterHouse() {
        return notFilterHouse;
    }

    public void setNotFilterHouse(boolean notFilterHouse) {
        this.notFilterHouse = notFilterHouse;
    }

    @Override
    public ApiResponse<SearchAutoComplete> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type Entity<SearchAutoComplete>,
     * which a plain class literal would lose to erasure. Malformed JSON makes Gson throw, and the
     * exception leaves through the throws clause.
     */
    @Override
    public ApiResponse.Entity<SearchAutoComplete> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SearchAutoComplete>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SearchAutoComplete>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset String fields go in as null values and unset flags as false, so all five keys are
        // present on every call.
        Map<String, Object> map = new HashMap<>();
        map.put("cityName", getCityName());
        map.put("cityId", getCityId());
        map.put("keyword", getKeyword());
        map.put("miniQuery", isMiniQuery());
        map.put("notFilterHouse", isNotFilterHouse());
        return map;
    }

}

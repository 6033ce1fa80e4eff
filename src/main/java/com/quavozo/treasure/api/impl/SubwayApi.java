/*
 * Fetches subway line and station data under the fixed line-station command. The caller sets the
 * version it already holds and a file name, and buildContent sends both. parseResponse reads the
 * JSON reply into an Entity of SubwayData.Subway.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.extdata.SubwayData;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 地铁线路站点，服务端版本比version新时才返回数据
 */
public class SubwayApi extends ApiRequestSocketUiCallback<SubwayData.Subway> {

    public SubwayApi(Available available) {
        super(Constant.COMMAND_SUBWAY_LINE_STATION, available);
    }

    /**
     * Defaults to 0 when never set, and buildContent then sends that 0.
     */
    private int version;
    private String fileName;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public ApiResponse<SubwayData.Subway> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * If the reply JSON does not match the Entity<SubwayData.Subway> shape, Gson throws and the
     * exception propagates to the caller.
     */
    @Override
    public ApiResponse.Entity<SubwayData.Subway> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SubwayData.Subway>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SubwayData.Subway>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    /**
     * version is boxed to an Integer in the map, and fileName goes in as null if it was never set.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", getVersion());
        map.put("fileName", getFileName());
        return map;
    }

}

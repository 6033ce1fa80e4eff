/*
 * Requests one page of a broker's customer list over a socket command and parses it into
 * Page<BrokerEntry>. The caller sets the broker id, the paging values rows and start, and a type
 * value. buildContent sends them under the keys agentId, rows, start and type. The second
 * constructor reuses the same body and parsing under any other command.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.BrokerEntry;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人客户
 */
public class BrokerUserApi extends ApiRequestSocketUiCallback<Page<BrokerEntry>> {
    /**
     * One field backs both naming styles: setUserId and setmUserId write it, and getUserId and
     * getmUserId read it. It is sent under the key agentId, not userId.
     */
    private String mUserId;

    public String getUserId() {
        return mUserId;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;

    public BrokerUserApi(Available available) {
        super(Constant.COMMAND_BROKE_USER_ORDER, available);
    }

    public BrokerUserApi(Available available, int cmd) {
        // Lets a caller choose the command while keeping this request body and the
        // Page<BrokerEntry> parsing.
        super(cmd, available);
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    /**
     * rows and start are strings passed through unchanged. No range or number check happens here,
     * and values never set are sent as null.
     */
    private String rows;
    private String start;
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // agentId takes whatever user id was last written by either setter.
        map.put("agentId", getUserId());
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("type", getType());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BrokerEntry>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BrokerEntry>>>();
    }

    @Override
    public ApiResponse<Page<BrokerEntry>> newApiResponse() {
        return new ApiResponse<Page<BrokerEntry>>();
    }

    @Override
    public ApiResponse.Entity<Page<BrokerEntry>> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<Page<BrokerEntry>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

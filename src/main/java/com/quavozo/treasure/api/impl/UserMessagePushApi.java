/*
 * Pulls pushed messages for a user within a time window under the fixed message-push command. The
 * caller sets userId, both window bounds and maxNum, and buildContent sends all four.
 * parseResponse decodes the reply into an Entity holding a List of UserMessage.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.UserMessage;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 用户消息推送，startDate 到 endDate（yyyy-MM-dd HH:mm）之间最多 maxNum 条
 */
public class UserMessagePushApi extends ApiRequestSocketUiCallback<List<UserMessage>> {

    public UserMessagePushApi(Available available) {
        super(Constant.COMMAND_USER_MESSAGE_PUSH, available);
    }

    private String userId;
    /**
     * Both bounds are plain strings. Nothing here parses them or checks that startDate comes
     * before endDate.
     */
    private String startDate;
    private String endDate;
    /**
     * Defaults to 0 when never set, and that 0 is sent as it is.
     */
    private int maxNum;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    @Override
    public ApiResponse<List<UserMessage>> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * The captured List<UserMessage> type lets Gson build UserMessage elements rather than generic
     * maps. Malformed JSON makes it throw.
     */
    @Override
    public ApiResponse.Entity<List<UserMessage>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<List<UserMessage>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserMessage>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // maxNum is boxed to an Integer, and unset string fields go in as null, so all four keys
        // are always present.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("startDate", getStartDate());
        map.put("endDate", getEndDate());
        map.put("maxNum", getMaxNum());
        return map;
    }

}

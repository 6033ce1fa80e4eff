/*
 * Sends a broker's application or rejection for a service as a socket command, with a
 * SimpleOrderNoResult reply. The details come from a BrokerApplyRefundEntry set through
 * setmOption. The user id instead comes from the logged-in user held by the MainData singleton
 * when buildContent runs. The option must be set before the build, otherwise no field is sent, not
 * even the user id.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.BrokerApplyRefundEntry;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人申请提前解约和服务完成
 */
public class BrokerApplyRefundApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private MainData mData;
    private BrokerApplyRefundEntry mOption;
    public BrokerApplyRefundApi(Available available) {
        super(Constant.COMMAND_APPLY_OR_REJECT, available);
        // The singleton is captured once at construction, while the login user itself is looked up
        // only when the body is built.
        mData =(MainData) MainData.getInstance();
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

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // All seven keys are added together or not at all, depending only on whether an entry was
        // set.
        if(mOption != null) {
            param.put("serviceId", mOption.serviceId);
            param.put("state", mOption.state);
            param.put("reason", mOption.reason);
            param.put("agentId", mOption.agentId);
            param.put("note", mOption.note);
            param.put("guid", mOption.guid);
            // userId comes from the current login rather than from the entry, so it reflects
            // whoever is logged in at build time.
            param.put("userId", mData.getUserData().getLoginUser(false).userId);
        }
        return param;
    }

    public void setmOption(BrokerApplyRefundEntry mOption) {
        this.mOption = mOption;
    }
}

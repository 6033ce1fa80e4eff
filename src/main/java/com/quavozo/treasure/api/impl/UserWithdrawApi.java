/*
 * Submits a withdrawal request under the fixed extract-money command. The caller sets the common
 * fields and the payout details that match receiveType. buildContent then sends all fourteen
 * fields together, and parseResponse reads the reply as an Entity of SimpleResult. The class
 * itself never looks at receiveType, so the caller decides which details to fill in.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 申请提现. The keys are those of UserExportCoupons, the record the server keeps of the request.
 * receiveType: 0 支付宝 (realName + alipayAccount), 1 银行卡 (realName, cardNumber, bank, branch,
 * province and city), 2 快有家账户.
 */
public class UserWithdrawApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * The command is fixed here; callers pass only the Available.
     */
    public UserWithdrawApi(Available available) {
        super(Constant.COMMAND_APPLY_EXTRACT_MONEY, available);
    }

    /**
     * Every field is a String, including the amount drawMoney and the ids, and each one is sent
     * exactly as set.
     */
    private String userId;
    private String mobile;
    private String safeCode;
    private String drawMoney;
    private String receiveType;
    private String realName;
    private String alipayAccount;
    private String cardNumber;
    private String bankName;
    private String branchBankName;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public void setDrawMoney(String drawMoney) {
        this.drawMoney = drawMoney;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBranchBankName(String branchBankName) {
        this.branchBankName = branchBankName;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All fourteen keys are always written, and fields not needed for the chosen receiveType
        // stay null. For example, receiveType "0" with realName and alipayAccount set still sends
        // cardNumber, bankName, branchBankName and the province and city fields as null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("mobile", mobile);
        map.put("safeCode", safeCode);
        map.put("drawMoney", drawMoney);
        map.put("receiveType", receiveType);
        map.put("realName", realName);
        map.put("alipayAccount", alipayAccount);
        map.put("cardNumber", cardNumber);
        map.put("bankName", bankName);
        map.put("branchBankName", branchBankName);
        map.put("provinceId", provinceId);
        map.put("provinceName", provinceName);
        map.put("cityId", cityId);
        map.put("cityName", cityName);
        // HashMap keeps no insertion order, so the order of the puts above has no effect on the
        // request.
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    /**
     * Gson needs the TypeToken subclass to decode SimpleResult inside the generic Entity.
     * Malformed JSON makes it throw out of this method.
     */
    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

/*
 * Collects a landlord record as string properties and sends it as a socket command whose reply is
 * parsed into SimpleResult. The caller builds the object with an edit flag and fills it through
 * the setters. buildContent then reads the values back through the getters into a map keyed by the
 * field names. Adding and editing share this whole path and differ only in the command chosen in
 * the constructor.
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
 * 添加或修改房东
 */
public class AddLandLordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Every property is held as a String, including ids, times and the rent price, and nothing
     * here checks or converts the format. Each value reaches the request map exactly as the caller
     * set it.
     */
    private String userId;
    private String accountName;
    private String accountId;
    private String createTime;
    private String accountType;
    private String accountTypeName;
    private String friendName;
    private String friendAddress;
    private String friendMobile;
    private String cityId;
    private String cityName;
    private String provinceId;
    private String provinceName;
    private String bankName;
    private String subBankName;
    /**
     * The friend location is kept as area, city and province, each as a name and id pair. Both
     * halves of each pair go into the request map independently, and nothing here derives one from
     * the other.
     */
    private String friendAreaName;
    private String friendAreaId;
    private String friendCityName;
    private String friendCityId;
    private String friendProvinceName;
    private String friendProvinceId;
    private String houseApart;
    private String rentPrice;
    /**
     * Record id, put into the request map in both add and edit mode, as null when never set.
     */
    private String id;


    /**
     * CMD值  3999代表更新  4005代表新建
     * @param available
     * @param isEdit
     */
    public AddLandLordApi(Available available, boolean isEdit) {
        // The edit flag is read only here: true selects Constant.COMMAND_EDIT_LANDLORD and false
        // selects COMMAND_ADD_LANDLORD. No setter changes the command afterwards, so it is fixed
        // for the object's life. For example, new AddLandLordApi(available, true) sends the same
        // body as an add, only under the edit command.
        super(isEdit ? Constant.COMMAND_EDIT_LANDLORD : Constant.COMMAND_ADD_LANDLORD, available);
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseApart() {
        return houseApart;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public void setHouseApart(String houseApart) {
        this.houseApart = houseApart;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public String getSubBankName() {
        return subBankName;
    }

    public void setSubBankName(String subBankName) {
        this.subBankName = subBankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendAddress() {
        return friendAddress;
    }

    public String getFriendMobile() {
        return friendMobile;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFriendProvinceId() {
        return friendProvinceId;
    }

    public String getFriendProvinceName() {
        return friendProvinceName;
    }

    public String getFriendCityId() {
        return friendCityId;
    }

    public String getFriendCityName() {
        return friendCityName;
    }

    public String getFriendAreaId() {
        return friendAreaId;
    }

    public String getFriendAreaName() {
        return friendAreaName;
    }

    public void setFriendProvinceId(String friendProvinceId) {
        this.friendProvinceId = friendProvinceId;
    }

    public void setFriendProvinceName(String friendProvinceName) {
        this.friendProvinceName = friendProvinceName;
    }

    public void setFriendCityId(String friendCityId) {
        this.friendCityId = friendCityId;
    }

    public void setFriendCityName(String friendCityName) {
        this.friendCityName = friendCityName;
    }

    public void setFriendAreaId(String friendAreaId) {
        this.friendAreaId = friendAreaId;
    }

    public void setFriendAreaName(String friendAreaName) {
        this.friendAreaName = friendAreaName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setFriendAddress(String friendAddress) {
        this.friendAddress = friendAddress;
    }

    public void setFriendMobile(String friendMobile) {
        this.friendMobile = friendMobile;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        // Returns a new, empty holder on each call, typed to SimpleResult to match what
        // parseResponse produces.
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the full generic type
        // ApiResponse.Entity<SimpleResult>. Gson needs it to build a SimpleResult inside the
        // entity, since erasure would otherwise leave it only a generic map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {}.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through the declared throws
        // Exception.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        // Socket-level wrapper around the same ApiResponse<SimpleResult> type used by
        // newApiResponse.
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // HashMap accepts null values, so a property that was never set still appears as a key
        // with a null value. The map is rebuilt on every call, so setter calls made before a later
        // build are reflected in it.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userId", getUserId());
        map.put("accountName", getAccountName());
        map.put("accountId", getAccountId());
        map.put("createTime", getCreateTime());
        map.put("accountType", getAccountType());
        map.put("friendName", getFriendName());
        map.put("friendAddress", getFriendAddress());
        map.put("friendMobile", getFriendMobile());
        map.put("cityId", getCityId());
        map.put("cityName", getCityName());
        map.put("provinceId", getProvinceId());
        map.put("provinceName", getProvinceName());
        map.put("bankName", getBankName());
        map.put("subBankName", getSubBankName());
        map.put("friendAreaName", getFriendAreaName());
        map.put("friendAreaId", getFriendAreaId());
        map.put("friendCityName", getFriendCityName());
        map.put("friendCityId", getFriendCityId());
        map.put("friendProvinceName", getFriendProvinceName());
        map.put("friendProvinceId", getFriendProvinceId());
        map.put("houseApart", getHouseApart());
        map.put("rentPrice", getRentPrice());
        // id is added last, but the order means nothing here, because HashMap keeps no insertion
        // order.
        map.put("id", getId());
        return map;
    }
}

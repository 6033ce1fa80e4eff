/*
 * Sends a user's profile details, ten string fields plus a list of service areas, under
 * COMMAND_USER_PERFECT_DATA, and parses the reply into an ApiResponse.Entity of SimpleResult.
 * buildContent copies each field through its getter into the request map. The service-area getter
 * does more than return the field: it rewrites each SearchAutoCompleteInfo so that villageId and
 * villageName also carry a shop or office-building id and name. The setters must therefore run
 * first, and setServiceArea in particular must be called before the request is built.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

/**
 * 经纪人完善资料接口
 */
public class UserPerfectDataApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public UserPerfectDataApi(Available available) {
        super(Constant.COMMAND_USER_PERFECT_DATA, available);
    }

    private String userId;
    private String sex;
    private String realName;
    private String birthday;
    private String workTime;
    private String emergencyContact;
    private String emergencyContactTel;
    private String introduction;
    private String guid;
    /**
     * Holds the caller's list by reference; getServiceArea later writes into its elements.
     */
    private List<SearchAutoCompleteInfo> serviceArea;

    /**
     * Sent under the key "mobile" in buildContent.
     */
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRealName() {
        return realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public String getEmergencyContactTel() {
        return emergencyContactTel;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Returns a new list holding the same element objects, each rewritten in place. If shopId is
     * not empty, its id and name are copied into villageId and villageName; otherwise, if
     * officeBuidingId is not empty, that id and name are copied. For example, an element with
     * shopId "S1", shopName "North" and officeBuidingId "B2" ends with villageId "S1" and
     * villageName "North", because the shop branch is tested first.
     */
    public List<SearchAutoCompleteInfo> getServiceArea() {
        List<SearchAutoCompleteInfo> slist = new ArrayList<>();
        // serviceArea must be set before this runs, since the loop iterates it directly.
        for (SearchAutoCompleteInfo s : serviceArea) {
            if (!EmptyUtil.isEmpty(s.shopId)) {
                s.villageId = s.shopId;
                s.villageName = s.shopName;
            } else if (!EmptyUtil.isEmpty(s.officeBuidingId)) {
                s.villageId = s.officeBuidingId;
                s.villageName = s.officeBuidingName;
            }
            // Elements that have neither id are still added, with their village fields left as
            // they were.
            slist.add(s);
        }
        return slist;
    }

    public String getMobile() {
        return mobile;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public void setEmergencyContactTel(String emergencyContactTel) {
        this.emergencyContactTel = emergencyContactTel;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setServiceArea(List<SearchAutoCompleteInfo> serviceArea) {
        this.serviceArea = serviceArea;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The list goes out under the plural key serviceAreas. Because getServiceArea is called here,
     * the village rewrite is applied to the caller's elements each time the content is built.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("mobile", getMobile());
        map.put("realName", getRealName());
        map.put("birthday", getBirthday());
        map.put("workTime", getWorkTime());
        map.put("emergencyContact", getEmergencyContact());
        map.put("emergencyContactTel", getEmergencyContactTel());
        map.put("introduction", getIntroduction());
        map.put("guid", getGuid());
        map.put("sex", getSex());
        map.put("serviceAreas", getServiceArea());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}

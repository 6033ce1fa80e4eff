/*
 * Holds a user's account, profile, identity document URLs, deposit state and service areas.
 * isPerfectData reads realName and isPayMent reads earnestStatus; neither changes any field, and
 * toString prints most fields.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

import support.vx.util.EmptyUtil;

public class User {
    public String userId;
    public String userName;
    public String mobile;
    public String userLogoUrl;
    /** [0-未实名认证 1-实名认证中 2-实名认证已通过] */
    public int isAudit;
    public String realName;
    public int earnestMoney;
    public int earnestStatus;
    public int freeze;
    /**
     * Starts at -1 rather than the int default 0, so a value that was never filled in stays
     * distinct from a real 0.
     */
    public int userPayResp=-1;
    public String registTime;
    public String safeToken;
    public String guid;
    public String relName;
    public String sex;
    public String workTime;
    public String birthday;
    public String pictureUrl;
    public String introduction ;
    public String idcardAUrl ;
    public String idcardBUrl ;
    public String handIdcardUrl;

    /** [0-不上班 1-已离职 2-上班] */
    public String workStatus;

    /** 紧急联系人 */
    public String emergencyContact;
    /** 紧急联系人手机 */
    public String emergencyContactTel;
    /**
     * List of service areas, null until assigned; toString prints it under the label serviceArea.
     */
    public List<UserInfoServiceArea> serviceAreaBeans;

    /** 役业类型， 1:住宅, 2:商业，多种以逗号分隔;值为0时表示未设置值 */
    public String propertyTypes;

    /**
     * True only when EmptyUtil.isEmpty reports realName as not empty, so a user without a real
     * name counts as incomplete.
     */
    public boolean isPerfectData(){
        return !EmptyUtil.isEmpty(realName);
    }

    /**
     * Any nonzero earnestStatus counts as paid: 1 or -1 both give true, and only 0 gives false.
     */
    public boolean isPayMent(){
        return this.earnestStatus==0 ? false : true;
    }

    @Override
    public String toString() {
        return "User [userLogUrl=" + userLogoUrl + ", userId=" + userId + ", userName=" + userName
                + ", mobile=" + mobile + ", realName=" + realName + ", earnestMoney=" + earnestMoney
                + ", freeze=" + freeze + ", isAudit=" + isAudit + ", registTime=" + registTime
                + ", safeToken=" + safeToken + ", guid=" + guid + ", userPayResp=" + userPayResp
                + ", relName=" + relName + ", sex=" + sex + ", workTime=" + workTime
                + ", emergencyContact=" + emergencyContact
                + ", emergencyContactTel=" + emergencyContactTel + ", introduction="+introduction
                +", birthday=" + birthday
                + ", pictureUrl=" + pictureUrl
                + ", idcardAUrl=" + idcardAUrl
                + ", idcardBUrl=" + idcardBUrl
                + ", handIdcardUrl=" + handIdcardUrl
                + ", serviceArea=" + serviceAreaBeans
                + "]";
    }
}

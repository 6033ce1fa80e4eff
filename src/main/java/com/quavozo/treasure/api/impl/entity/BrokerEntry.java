/*
 * Holds one broker service order as a list row: house, district, customer and price fields, plus
 * an integer state that getStateStr turns into a display label.
 */
package com.quavozo.treasure.api.impl.entity;

public class BrokerEntry {
    public String serviceId;
    public String houseId;
    public String businessName;
    public String districtName;
    //0：未支付 1：服务中 2：用户申请退款 3:经纪人拒绝用户退款 4：退款成功 5：退款失败 6：已完成  7/8 :收款中 10：已取消 11:服务失败
    public int state;
    public String sex;
    public String age;
    public long applyTime;
    public String returnNote;
    public String logoUrl;
    public String userName;
    public String mobile;
    public String title;
    public String guid;
    public String villageName;
    public String price;
    public String orderPrice;
    public int agentState;
    public int hasContract;//是否有认证合同
    public long createTime;
    public String agentId;

    public String isOwner;// 是否为房东 1不是 2是

    /**
     * Leaves out price, orderPrice, guid, agentId, userName, agentState, createTime and isOwner.
     */
    @Override
    public String toString() {
        return "BrokerEntry [state=" + state + ", sex=" + sex + ", age=" + age
                + ", applyTime=" + applyTime + ", logoUrl=" + logoUrl
                + ", houseId=" + houseId + ", serviceId=" + serviceId
                + ", mobile=" + mobile + ", returnNote=" + returnNote
                + ", districtName=" + districtName + ", villageName="
                + villageName + ", businessName=" + businessName + ", title="
                + title + ", hasContract=" + hasContract + "]";
    }


    /**
     * Groups states into labels: 7 or 8 give the collecting label, 6, 9 or 10 the completed label,
     * and 4, 5 or 11 the failed label. Any other value, such as 12, gives an empty string. For
     * example, state 10 yields 服务完成.
     */
    public String getStateStr() {

        return state == 0 ? "未支付" : state == 1 ? "服务中" : state == 2 ? "用户申请退款"
                : state == 3 ? "经纪人拒绝用户退款申请" : (state == 7 || state == 8) ? "收款中"
                : (state == 6 || state == 9 || state == 10) ? "服务完成" : (state == 4 || state == 5 || state == 11) ? "服务失败"
                : "";
    }
}

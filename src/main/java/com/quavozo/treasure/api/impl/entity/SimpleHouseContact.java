/*
 * Carries a house contact's name, phone and title choice plus a start and stop time window, each
 * choice stored as an id string paired with its display text.
 */
package com.quavozo.treasure.api.impl.entity;

public class SimpleHouseContact {
//   "contactName": "b11e82e450165004014518672ad01eb2",//联系人姓名
//   "contactSexId": "preference_id_105",// 性别ID
//   "contactSexText": "先生",//称呼
//   "contactPhone"//电话
//   "startTimeId": "preference_id_81",//开始时间ID
//   "startTimeText": "8:00",//开始时间显示文本
//   "stopTimeId": "preference_id_87",//结束时间ID
//   "stopTimeText": "10:00"//结束时间显示文本

    public String contactName;
    public String contactSexId;
    public String contactSexText;

    public String contactPhone;
    /**
     * Start and stop times are plain strings, so no ordering between them is checked here.
     */
    public String startTimeId;
    public String startTimeText;
    public String stopTimeId;
    public String stopTimeText;

    @Override
    public String toString() {
        return "SimpleHouseContact [contactName=" + contactName + ", contactSexId=" + contactSexId + ", contactSexText=" + contactSexText + ", contactPhone=" + contactPhone + ", startTimeId=" + startTimeId + ", startTimeText=" + startTimeText + ", stopTimeId=" + stopTimeId + ", stopTimeText=" + stopTimeText + "]";
    }
}

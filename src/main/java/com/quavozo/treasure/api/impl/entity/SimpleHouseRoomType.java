package com.quavozo.treasure.api.impl.entity;

/**
 * Each item comes as an Id plus a Text pair. In the sample above the Id holds a preference key
 * such as "preference_id_3" and the Text holds what is shown, such as "1".
 */
public class SimpleHouseRoomType {
//    roomId	preference_id_3	室 ID
//    roomText	1	室
//    hallId	preference_id_36	厅 ID
//    hallText	2	厅
//    toiletId	preference_id_42	卫 ID
//    toiletText	2	卫
//    kitchenId	preference_id_54	厨 ID
//    kitchenText	1	厨
//    balconyId	preference_id_60	阳台 ID
//    balconyText	1	阳台
//    buildingAreaId	广东省广州市天河区	建筑面积 ID
//    buildingAreaText	广东省广州市天河区	建筑面积
//    orientationId	preference_id_66	朝向 ID
//    orientationText	preference_id_66	朝向
//    floarId	preference_id_72	楼层 ID
//    floarText	preference_id_72	楼层
//    allFloarId	preference_id_78	总楼层 ID
//    allFloarText	preference_id_78	总楼层
//    houseTypeId	preference_id_84	装修类型 ID
//    houseTypeText	preference_id_84	装修类型
//    buildingTypeId	preference_id_90	建筑类型 ID
//    buildingTypeText	preference_id_90	建筑类型
    public String roomId;
    public String roomText;
    public String hallId;
    public String hallText;
    public String toiletId;
    public String toiletText;
    public String kitchenId;
    public String kitchenText;
    public String balconyId;
    public String balconyText;
    public String buildingAreaId;
    public String buildingAreaText;
    public String orientationId;
    public String orientationText;
    public String floarId;
    public String floarText;
    public String allFloarId;
    public String allFloarText;

    /**
     * Keep each Id and Text pair together. Setting one without the other leaves the key and the
     * shown text out of step.
     */
    public String houseTypeId;
    public String houseTypeText;
    public String buildingTypeId;
    public String buildingTypeText;
    public String bsAllFloarId;
    public String bsAllFloarText;

    @Override
    public String toString() {
        return "SimpleHouseRoomType [roomId=" + roomId + ", roomText=" + roomText + ", hallId=" + hallId + ", hallText=" + hallText + ", toiletId=" + toiletId + ", toiletText=" + toiletText + ", kitchenId=" + kitchenId + ", kitchenText=" + kitchenText + ", balconyId=" + balconyId + ", balconyText=" + balconyText + ", buildingAreaId=" + buildingAreaId + ", buildingAreaText=" + buildingAreaText + ", orientationId=" + orientationId + ", orientationText=" + orientationText + ", floarId=" + floarId + ", floarText=" + floarText + ", allFloarId=" + allFloarId + ", allFloarText=" + allFloarText + ", houseTypeId=" + houseTypeId + ", houseTypeText=" + houseTypeText + ", buildingTypeId=" + buildingTypeId + ", buildingTypeText=" + buildingTypeText + "]";
    }

}

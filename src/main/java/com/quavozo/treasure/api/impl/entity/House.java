package com.quavozo.treasure.api.impl.entity;

import java.util.List;

import support.vx.util.EmptyUtil;

/**
 * 房源信息
 *
 */
public class House {

    /**
     * -1 means the server sent no value. isAssistantHouseStatus is true only for exactly 1.
     */
    public int assistantHouseStatus = -1;
    public int chatWithMobile;//电话
    public int chatWithAssistant;//小助手
    public String ddRecommendUrl;
    public int chatWithIM;//IM聊天
    public String id;
    public String houseId;
    public String viewType;//看房方式 2:已预约
    public float income;//app 收益
    public int hasAgent;// 是否经纪人 经纪人审核通过有此字段，否则没有 1:是（未付款，不能联系） 2：是（已付款，能联系）
    public String floar;// 几楼
    public String features;//房屋特色
    public int hasJoinAssistant;//是否加入小助手 1=未加入(未申请，未付款) 2=已申请(已申请，已付款,已委托)/已付款(已付款未申请)项目提示语做相应变更('1我要升级为带图房源'和'4审核失败提示语做相应变更') 3=出租中 4=审核失败（可重新申请委托） 5=已出租(可重新申请委托）/已委托（未付款未申请） 6=委托审核中 7=主动联系中(未付款,已申请)可付款或 申请退款  8=主动联系中(已付款,已申请)可申请退款 9=主动联系中(已付款,申请退款失败,可再次申请委托或待在公司委托) 10=主动联系中(已付款,已确认退款,可再次申请委托或待在公司委托) 11=超时合同未处理/已委托未申请---用户主动申请退款 12=已委托已申请=导入中 13=导入成功 14=导入失败
    public String address;
    public String isOnePrice;// 是否一口价： 1： 不是一口价 2： 一口价
    public String sincerity;// 诚意金
    public String houseType;//
    public String description;
    public String pictureUrl;//图片地址（第一张）
    public String propertyRight;//产权人证件号码（名字）
    public String rightYears;
    public String minSincerityCount;//最小诚意金金额
    public String quotedPrice;//底价
    public String officeType;//一房型 两房一厅型等
    public String createTime;// 创建时间
    public float totalIncome;//累计总收益
    public String rentType;//出租类型： 1：整套出租 2：单间出租 3：床位出租
    public String handAgentMobile;//代理人电话
    public int isPublicHouseBonus;//是否公盘房 0.非公盘，1公盘
    public String villageId;
    public String villageName;
    public String buildingType;
    public String quotedMinPrice;//抢房底价
    public String userName;
    public String userType;
    /**
     * isEntrustStatus checks only for -1, so both 1 (已委托) and 2 (未委托) read as true once either is
     * set.
     */
    public int entrustStatus = -1;// 委托状态 1：已委托 2：未委托
    public String authStatus;//纸质审核状态
    public String lookHouseDate;// 预约看房时间
    public String reserveDays;// 预留天数
    public String businessName;// 商圈
    public String payType;// 付款方式 0：押一付三 1: 押二付四 2: 押一多付 3: 半年付
    public String videoUrl;
    public String hasPayMoney; // 0：没有付款 1：已付款
    public String bidEndTime;//抢房结束时间
    public String recommendCount;// 已推荐客户数
    public String hall;// 厅
    public String isPayMoney; // 0：没有付款 1：已付款
    public String state; // 房源状态 1:未审核 2:未通过 3：已审核 4:：已出租 5：已撤销 6：已删除
    public String price;// 租金
    public String priceUnit;
    public String preRentTime;// 预出租时间
    public String kitchen;// 厨房
    public String buildingYear;// 建成时间
    public String busLines;//公交路线
    public String allFloar;
    public String guid;
    public String bidStartTime;//抢房开始时间
    public boolean hasApplySecurity;// 已经申请安全认证
    public String cityName;
    public String toilet;// 卫生间
    public String cityId;
    public String orientation;// 朝向
    public String structure;// 结构
    public String renovation;// 装修
    public String propertyType; // 物业类型 1:普通住宅
    public String businessId;
    public String room;// 房
    public String schools;//附近学校
    public String traffic;
    public String updateTime; // 数据最后修改时间
    public String bidPrice;//抢房价格
    public String lng;// 经纬度
    public String supportingFacilities;// 配套设施 1：暖 2:风 3:洗 4:电 5:宽 6:网 7:衣 8:床 9:柜 10:沙 11:茶 12:桌 13:餐
    public List<Picture> pictureList; // 图片
    public String remark;
    public String position;//位置（小区名)
    public String buseinessManMobile;//商户电话
    public String districtId;//城区Id
    public String supporting;// 配套设施
    public String buildingArea;// 建筑面积
    public String preRentTag;// 预计出租时间 1：本月 2：下月 3：1-3个月 4：3-6个月 5：6个月以上
    public String title; // 房源标题
    public boolean hasReverse;// 是否有返客订单
    public String useArea;// 使用面积
    public String subways;//附近地铁
    public String mobile; //手机号码
    public String bidHouseTag;//抢房标签
    public String lat; // 经纬度
    public String districtName; //区域名字
    public String userId; // 用户Id
    public String indoorFacilities;// 室内设施 1：冰箱 2:洗衣机 3:空调 4:热水器 5:床 6:沙发 7:衣柜 :8餐桌
    public String houseGoods;// 家具 1：床 2:床垫 3:衣柜 4:座椅 5:电视2 6 餐桌7电冰箱8 电器彩电 9热水器10 洗衣机11 灶具12 空调 13油烟机
    public boolean hasComplained;//是否被投诉
    public String balcony;
    public String type;
    public boolean hasOpenSign;// 签署委托协议
    public int isGood;//是否是好房 0：不是好房
    public boolean expends;//标记绑定的数据
    public String activityType;//活动类型

    /**
     * This class has no setter for it. isModelHouse treats any nonzero value as a model house.
     */
    private int modelOrderNum;
    public String modolPic;
    public int isPlat;
    public String houseScore;
    public boolean infoTag;//所有点状态
    public boolean displayCheck;//显示抢房状态
    public String bidHouseStatus;//抢房状态 1待审核 2审核失败 3待报价 4编辑未生效 5 房东定价 6服务商定价 7服务商取消定价

    /**
     * 客户看房时间
     */
    public String checkInTime;


    /**
     * Null or an unknown rentType falls back to 整套出租, the same text as 1.
     */
    public String getRentTypeStr() {
        return "1".equals(rentType) ? "整套出租" : "2".equals(rentType) ? "单间出租" : "3".equals(rentType)
                ? "床位出租" : "整套出租";
    }

    /**
     * Codes 1 to 9 map to named directions. Anything else, null included, becomes 东西.
     */
    public String getOrientationStr() {
        return "1".equals(orientation) ? "东" : "2".equals(orientation) ? "南" : "3".equals(orientation) ? "西" : "4".equals(orientation) ? "北" : "5".equals(orientation) ? "东南" : "6".equals(orientation) ? "东北" : "7".equals(orientation) ? "西南" : "8".equals(orientation) ? "西北"
                : "9".equals(orientation) ? "南北" : "东西";
    }

    /**
     * Only codes 1 to 4 are named. Any other value, null included, reads as 豪华装修.
     */
    public String getRenovationStr() {
        return "1".equals(renovation) ? "毛坯" : "2".equals(renovation) ? "简装修" : "3".equals(renovation) ? "中等装修" : "4".equals(renovation) ? "精装修" : "豪华装修";
    }

    /**
     * Like the other int flags below, any nonzero value counts as true, including negatives and
     * values other than 1.
     */
    public boolean isPlat() {

        return isPlat == 0 ? false : true;
    }

    public boolean isAssistantHouseStatus() {

        return assistantHouseStatus == 1;
    }

    public boolean isModelHouse() {

        return modelOrderNum == 0 ? false : true;
    }

    public boolean isChatWithIM() {
        return chatWithIM == 0 ? false : true;
    }

    public boolean isChatWithMobile() {
        return chatWithMobile == 0 ? false : true;
    }

    public boolean ischatWithAssistant() {
        return chatWithAssistant == 0 ? false : true;
    }

    public boolean isEntrustStatus() {
        return entrustStatus != -1;
    }

    public boolean isModelPic() {
        return EmptyUtil.isEmpty(modolPic) ? false : true;
    }

    public boolean isGoodHouse() {
        return isGood == 0 ? false : true;
    }

    public boolean isPublicHouseBonus(){
        return isPublicHouseBonus == 0 ? false : true;
    }


    /**
     * Only bidHouseStatus "5" (房东定价) counts as success; null gives false.
     */
    public boolean isHouseSuccess(){
        return "5".equals(bidHouseStatus)?true:false;
    }
}

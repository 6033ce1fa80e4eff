/*
 * Collects shared constants: server address values taken from Host, integer command codes, picture
 * type strings and SMS code purpose strings. It extends Constants, so anything declared there can
 * also be reached through this class. Picture is the only consumer shown. Its constructor compares
 * its type argument against the two agreement picture types to decide how to split an upload
 * result.
 */
package com.quavozo.treasure.api.impl.entity;

import com.quavozo.treasure.Host;
import com.quavozo.treasure.soup.api.socket.Constants;

/**
 * 常量
 */
public class Constant extends Constants {

    //配置文件
    public static final String WEIXIN_HTTP_URL = Host.WEIXIN_HTTP_URL;
    /**
     * Holds the Host value of the same name, as do the four picture URL fields below it, so an
     * address is changed in Host rather than here.
     */
    public static final String ALIPAY_PAY_HTTP_URL = Host.ALIPAY_PAY_HTTP_URL;
    public static final String PICTURE_TYPE_LOGO_URL = Host.PICTURE_TYPE_LOGO_URL;
    public static final String PICTURE_TYPE_USER_URL = Host.PICTURE_TYPE_USER_URL;
    public static final String HOUSE_PICTURE_DELET_URL = Host.HOUSE_PICTURE_DELET_URL;
    public static final String HOUSE_PICTURE_UPLOAD_URL = Host.HOUSE_PICTURE_UPLOAD_URL;
    /**
     * Command codes are plain ints and nothing checks that they are unique, so a new code must be
     * compared by hand against this list and against Constants.
     */
    public static final int COMMAND_LOOK_LANDLORD_PHONE = 3082;//查看房东电话接口
    /**
     * Shares the value 3018 with COMMAND_GET_HOUSE_PREVIEW. Code that switches on the command code
     * cannot tell the two apart, and the compiler rejects both as separate case labels in one
     * switch.
     */
    public static final int COMMAND_GET_HOUSE_DETAIL_PRE = 3018;//房东端房源详情
    public static final int COMMAND_USER_LOGIN = 2004; //登陆
    public static final int COMMAND_ChANGE_PASSWORD = 2005; //修改密码
    public static final int COMMAND_USER_REGISTER = 2006; //注册
    public static final int COMMAND_USER_RESET_PASSWORD = 2007; //设置新密码
    public static final int COMMAND_GET_SMS_CODE = 501; //获取短信验证码
    public static final int COMMAND_BALANCE_PAY = 1003; //余额支付
    public static final int COMMAND_CHECK_SMS_CODE = 3079; //验证短信验证码
    public static final int COMMAND_USER_LOOK_PUBLICH_HOUSE_RESOURCE = 3020; //根据城市id经纬度和范围 业主查看我的发布的房源列表
    public static final int COMMAND_DELETE_USER_MESSAGE = 2012;//删除用户消息
    public static final int COMMAND_GET_USER_MESSAGE_LIST = 2010;//用户消息列表
    public static final int COMMAND_GET_USER_MESSAGE_DETAIL = 2011;//用户消息详情
    public static final int COMMAND_USER_MESSAGE_PUSH = 2013;//用户消息推送
    public static final int COMMANT_SPECIAL_PUBLISH_COMMNET = 3094; //发表评论
    /**
     * A different code from the 3018 pair above; which detail request a caller gets depends only
     * on which of these values it sends.
     */
    public static final int COMMAND_GET_HOUSE_DETAIL = 3007;
    /** 房源上下架 */
    public static final int COMMAND_HOUSE_ONLINE_OFFLINE = 3017;
    public static final int COMMAND_USER_PERFECT_DATA = 5003;
    public static final int COMMAND_ADD_LANDLORD = 4005;
    /**
     * 更新房源
     */
    public static final int COMMAND_UPDATE_HOUSE_RESOURCE = 3016;
    /**
     * 房源预览
     */
    public static final int COMMAND_GET_HOUSE_PREVIEW = 3018;
    public static final int COMMAND_HOUSE_CANCEL_EXCIUSIVE = 3073;
    /**
     * 地铁线路站点
     */
    public static final int COMMAND_SUBWAY_LINE_STATION = 2009;
    /**
     * 获取图片列表
     */
    public static final int COMMAND_GET_PICTURE_LIST = 3030;
    /**
     * 初级获取＝根据当前查询的文本获取自动补全的地址列表
     */
    public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT = 3012;
    /**
     * 查询商铺
     */
    public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT_SHOPS= 6009;
    /**
     * 查询写字楼
     */
    public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT_OPPICE_BUILDING= 6010;
    public static final int COMMAND_APPLY_OR_REJECT = 6001;
    /**经纪人服务 查看 2:游客 3：业主*/
    public static final int COMMAND_BROKE_SERVICE_DATA = 6007;
    /**经纪人代理撤销*/
    public static final int COMMAND_BROKE_USER_DEL = 6004;
    /**房东下单*/
    public static final int COMMAND_BROKE_USER_ORDER= 6005;
    /**房东提交经纪人服务记录*/
    public static final int COMMAND_ADD_SERVICE_RECORD= 6006;
    /**「请将该房交给经纪人朋友」房东-发布房源 */
    public static final int COMMAND_PUBLISH_HOUSE_RESOURCE= 6008;
    /**
     * ******************************************************************************************************************************
     * 图片类型 LOGO头像 <br>
     * VILLAGE 小区外景实景照片 <br>
     * AROUND 周围配套<br>
     * LIVINGROOM 客厅<br>
     * BEDROOM 卧室<br>
     * ROOMTYPE 房型<br>
     * HOUSEAGREEMENT 合同照片<br>
     * RENTHOUSEDOCUMENTWITHSIGN承租方房产证（带签名）<br>
     * LIVECONDITION 居住条件<br>
     * housemodel 模版图<br>
     * OTHER 其它<br>
     * BROKERCARDIDPOSITIVE 经纪人身份证正面<br>
     * BROKERCARDIDCOUNTER 经纪人身份证背面<br>
     * BROKERHANDCARDID 经纪人手持身份证<br>
     * BROKERPHOTO 生活照<br>
     * BROKERSCENESERVER 经纪人服务图片<br>
     * BROKERPACT 经纪人合同<br>
     * ACTIVITYPIC 活动图
     */
    public static final String PICTURE_TYPE_LOGO = "LOGO";
    /**
     * Picture type values are compared with String.equals, for example in the Picture constructor,
     * so their exact spelling and case matter; the list in the comment above gives the meaning of
     * each.
     */
    public static final String PICTURE_TYPE_VILLAGE = "VILLAGE";
    public static final String PICTURE_TYPE_AROUND = "AROUND";
    public static final String PICTURE_TYPE_LIVINGROOM = "LIVINGROOM";
    public static final String PICTURE_TYPE_BEDROOM = "BEDROOM";
    public static final String PICTURE_TYPE_ROOMTYPE = "ROOMTYPE";
    public static final String PICTURE_TYPE_HOUSEAGREEMENT = "HOUSEAGREEMENT";
    /**
     * The constant name and its value differ. For this type and for HOUSEAGREEMENT, Picture splits
     * upload results as thumbnail then URL, instead of thumbnail then id.
     */
    public static final String PICTURE_TYPE_AGREEMENT = "RENTHOUSEDOCUMENTWITHSIGN";
    public static final String PICTURE_TYPE_LIVECONDITION = "LIVECONDITION";
    /**
     * This is the only lowercase value in the group, so an equals comparison will not match an
     * uppercase spelling of it.
     */
    public static final String PICTURE_TYPE_HOUSE_MODEL = "housemodel";
    public static final String PICTURE_TYPE_OTHER = "OTHER";
    public static final String PICTURE_TYPE_BROKERCARDIDPOSITIVE = "BROKERCARDIDPOSITIVE";
    public static final String PICTURE_TYPE_BROKERCARDIDCOUNTER = "BROKERCARDIDCOUNTER";
    public static final String PICTURE_TYPE_BROKERHANDCARDID = "BROKERHANDCARDID";
    public static final String PICTURE_TYPE_BROKERPHOTO = "BROKERPHOTO";
    /**
     * The name and value differ here too, so code must use the constant rather than assume the
     * name is the string.
     */
    public static final String PICTURE_TYPE_BROKER_SERVICE = "BROKERSCENESERVER";
    public static final String PICTURE_TYPE_BROKER_PACT = "BROKERPACT";
    public static final String PICTURE_TYPE_ACTIVITYPIC = "ACTIVITYPIC";

    //获取开通城市列表
    public static final int COMMAND_GET_OPEN_CITY = 3099;
    /** 查看自己、房板块列表 流水接口*/
    public static final int COMMAND_GET_USER_ACCOUNT_SERIAL_INFO = 5013;
    //经纪人上下架
    public static final int COMMAND_SERVICE_ON_OFF = 5022;

    //经纪人开发的优秀经纪人
    public static final int COMMAND_BROKER_INTRODUCTION_EXCELLENT_BROKER = 5020;

    //获取app最新版本
    public static final int COMMAND_GET_APP_VERSION = 4509;

    //验证码验证
    public static final String SMS_CODE_RESET_PWD = "CODE_RESET_PWD";
    /**
     * These SMS strings, starting with CODE_RESET_PWD above, are plain tags naming what a
     * verification code is for. They are strings, unlike the integer command codes.
     */
    public static final String SMS_CODE_REGIST = "CODE_REGIST";
    public static final String SMS_CODE_DRAW_MONEY = "CODE_DRAW_MONEY";
    public static final String SMS_CODE_PAY_MONEY = "CODE_PAY_MONEY";
    public static final String SMS_CODE_CHANGE_MOBILE = "CODE_CHANGE_MOBILE";

    //伙伴模式 用户账号信息
    public static final int COMMAND_GET_USER_ACCOUNT_INFO = 1505;
    //用户信息
    public static final int COMMAND_GET_USER_INFO = 1503;

    public static final int COMMAND_USER_SUMBIT_GOOD_IDEA = 3031;

    public static final int COMMAND_RICH_GETOEDER=4012;
    /**申请提现*/
    public static final int COMMAND_APPLY_EXTRACT_MONEY = 4013;
    /**微店长查询用户余额*/
    public static final int COMMAND_RICH_QUERY_USER_ACOUNT = 4011;
    /**待发布房源列表*/
    public static final int COMMAND_USER_RECORD_LIST = 4000;
    /**
     * 删除房东*/
    public static final int COMMAND_DELETE_LANDLORD = 4004;

    /**
     * 编辑房东*/
    public static final int COMMAND_EDIT_LANDLORD = 3999;
    /**
     * 房板块--我的出租卷列表*/
    public static final int COMMAND_USER_EXPORT_COUPONS = 4008;
    /**
     * 新增出租卷*/
    public static final int COMMAND_PUBLISH_RENTAL_COUPONS = 4001;
    /**
     *
     * 新增出租卷获取订单号*/
    public static final int COMMAND_PUBLISH_RENTAL_COUPONS_GETORDERNO = 4002;
    /**
     *
     * 房东选择实体卡发布出租卷支付结果*/
    public static final int COMMAND_RENTAL_COUPONS_PAY_RESULT = 6014;
    /**
     * 发布房源历史选择房东
     * */
    public static final int COMMAND_SELSCT_LANDLERD_LIST = 4003;


    /**
     * The payment plan codes sit together: add at 6032, list at 6033 and delete at 6034, which is
     * declared below.
     */
    public static final int COMMAND_PAY_PLAN_LIST = 6033;
    public static final int COMMAND_USER_ADD_PAYMENT_PLAN = 6032;
    /**出租卷已使用流水*/
    public static final int COMMAND_RENTAL_COUPONS_USED_DETAIL = 4040;
    public static final int COMMAND_PRINCIPAL_PAYP = 4047;
    /**删除付款计划*/
    public static final int COMMAND_DELETE_RENT_PAY_PLAN = 6034;
    /**生成订单号评论相关*/
    public static final int COMMAND_GET_ORDER_NO = 5021;//获取订单号
    public static final  int COMMAND_BROKER_INFO = 5017;
    public static final int COMMAND_USER_ACCOUNT_RECHARGE = 5016;
    //经纪人我的评论
    public static final int COMMAND_GET_BROKER_MY_COMMENT = 5014;
}

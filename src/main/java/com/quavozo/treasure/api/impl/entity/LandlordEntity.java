/*
 * Carries a landlord record with bank account, order, payment and contract location fields, and
 * derives display strings from its integer codes. Each label method maps the known codes through a
 * chain of conditionals and falls back to an empty string for anything else.
 */
package com.quavozo.treasure.api.impl.entity;

import support.vx.util.EmptyUtil;

/**
 * 描述：房东实体类
 *
 */
public class LandlordEntity {

    /**房东id*/
    public String id;

    /**房东名字*/
    public String friendName;
    /**房东手机号码*/
    public String friendMobile;
    /**省id*/
    public String provinceId;
    /**省名字*/
    public String provinceName;
    /**城市id*/
    public String cityId;
    /**城市名字*/
    public String cityName;
    /**区域id*/
    public String friendAreaId;
    /**区域名字*/
    public String friendAreaName;
    /**详细地址*/
    public String friendAddress;
    /**备注*/
    public String desc;
    /**银行名字*/
    public String bankName;
    /**订单id*/
    public String orderNo;
    /**创建时间*/
    public String createTime;
    /**银行开户名*/
    public String accountName;
    /**银行账户 (卡号 或者 支付宝账号)*/
    public String accountId;
    /** 银行账户类型 0:支付宝 1:银行账户 2:快有家账户*/
    public int accountType;
    /** 银行id*/
    public int bankId;
    /**银行账户前段展示字符串*/
    public String accountTypeName;
    /**开户银行名字*/
    public String subBankName;
    /**房东id*/
    public String userId;
    /**该双方合同实收租金 订单中需要*/
    public String rentPrice;
    /**业务分成费用 订单中需要*/
    public float payPrice;

    /**交易记录id*/
    public int tradeLogId;
    /**
     * 领取分页的id
     */
    public String planId;
    /**
     * 订单支付时间
     */
    public String payDate;
    /**
     * 支付描述
     */
    public String payDesc;

    public float otherPayMoney;
    public int payStatus;
    public int payType;
    public String houseApart;

    //合同信息
    public String friendProvinceId;
    public String friendProvinceName;
    public String friendCityId;
    public String friendCityName;
    public int gapPayDays;
    public String getAccountTypeName() {
        return accountType == 0 ? "支付宝" : accountType == 1 ? "银行卡" : accountType == 2 ? "快有家账户" : "";
    }

    public String getPayType() {

        // Returns a label, not the int payType field; codes 5 and 6 and any value above 8 fall
        // through to an empty string.
        return payType == 0 ? "账户余额支付" : payType == 1 ? "快钱支付" : payType == 2 ? "支付宝支付" : payType == 3 ?
                "微信支付" :  payType == 4 ? "京东支付"  : payType == 7 ? "银联支付":payType == 8 ? "储备金支付" :"";
    }

    public String getPayStatus() {

        // Status 2 has no label and yields an empty string, as does any code other than -1, 0, 1
        // and 3.
        return payStatus == -1 ? "待支付" : payStatus == 0 ? "支付失败" : payStatus == 1 ? "处理中" :
                payStatus == 3 ? "支付成功" : "";
    }


    /**
     * Uses the argument, not the payPrice field. Passing 100.0 with otherPayMoney 30.0 returns
     * 70.0, and the result can go negative.
     */
    public float getCouponsPay(float payPrice){
        return payPrice-otherPayMoney;
    }

    public String getBankCityName() {
        // When both names are non-empty by EmptyUtil, joins them with a hyphen, so A and B give
        // A-B; when one is empty, the other is returned alone.
        return  EmptyUtil.isEmpty(provinceName)?cityName:EmptyUtil.isEmpty(cityName)?provinceName :provinceName +"-"+cityName;
    }

}

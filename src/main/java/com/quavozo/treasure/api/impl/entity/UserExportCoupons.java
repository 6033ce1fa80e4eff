/*
 * Holds one draw record: the drawMoney amount, the receiving account details for Alipay or a bank
 * card, the region and the user. Two getters turn receiveType and createTime into display text.
 */
package com.quavozo.treasure.api.impl.entity;

import com.quavozo.treasure.util.DateUtil;

public class UserExportCoupons {

    public String alipayAccount;
    public String bankName;
    public String branchBankName;
    public String cardNumber;
    public String cityId;
    public String cityName;
    public String createTime;
    public String desc;
    public String drawMoney;
    public String mobile;
    public String provinceId;
    public String provinceName;
    public String realName;
    public int receiveType;
    public String safeCode;
    public String userId;
    public String userName;

    public String getAccountTypeName(){
        // Maps 0 to the Alipay label, 1 to the bank card label and 2 to a named account label; any
        // other value gives an empty string.
        return receiveType==0?"支付宝":receiveType==1?"银行卡": receiveType==2?"快有家账户":"";
    }

    /**
     * How createTime is formatted is left to DateUtil.strFormatTimeStr.
     */
    public String getTime(){
        return DateUtil.strFormatTimeStr(createTime);
    }

    @Override
    public String toString() {
        return "UserExportCoupons [userId=" + userId + ", userName=" + userName + ", mobile=" + mobile + ", safeCode=" + safeCode + ", drawMoney=" + drawMoney + ", receiveType=" + receiveType + ", realName=" + realName + ", alipayAccount=" + alipayAccount + ", cityId=" + cityId + ", cityName=" + cityName + ", provinceId=" + provinceId + ", provinceName=" + provinceName + ", bankName=" + bankName + ", branchBankName=" + branchBankName + ", cardNumber=" + cardNumber + ", desc=" + desc + "]";
    }
}

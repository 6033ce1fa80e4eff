package com.quavozo.treasure.api.impl.entity;

public class SimpleRentMoney {
    // "desc": "",
    //     "payTypeId": "preference_id_111",
    //     "payTypeText": "月付",
    //     "rentMoney": "5000",
    //     "rentMoneyTypeId": "preference_id_117",
    //     "rentMoneyTypeText": "元/月"
    public String rentMoney;
    /**
     * rentMoney is a numeric string such as "5000". Its unit comes separately in
     * rentMoneyTypeText, such as "元/月".
     */
    public String rentMoneyTypeId;
    public String rentMoneyTypeText;
    public String payTypeText;
    public String payTypeId;
}

/*
 * Describes one autocomplete match, which may name a village, office building or shop along with
 * its city, business area, district and coordinates. It can also carry listing details such as
 * prices, images and a result number.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

/**
 * @ClassName: SearchAutoCompleteInfo
 * @Description: (自动补全数据)
 */
public class SearchAutoCompleteInfo {

    public String address;
    public String businessId; // 商圈id
    public String businessName;
    public String cityId; // 城市id
    public String cityName;
    public String distinctId; // 商区id
    public String distinctName;
    public String location;
    public String villageId;
    public String villageName;
    public String officeBuidingId; // 写字楼id
    public String officeBuidingName;
    /**
     * Coordinates are kept as strings, so callers must parse lng and lat before doing any
     * arithmetic with them.
     */
    public String lng;
    public String lat;
    public String shopId;
    public String shopName;

    public String greenRate;//绿化率
    public String houseAvePrice;//均价
    public String propertyType;//物业类型
    public String stall;//车位
    public String img;//项目图片
    public String avgPrice; // 楼盘均价
    public List<Picture> pictureList; // 图片
    public String num;// 返回结果序号
    public String managedType;//写字楼管理方式

    public SearchAutoCompleteInfo() {
    }

    /**
     * Prints only the address and location fields up to villageName; office building, shop,
     * coordinate, price and picture fields are left out.
     */
    @Override
    public String toString() {
        return "SearchAutoCompleteInfo [address=" + address + ", businessId="
                + businessId + ", businessName=" + businessName + ", cityId="
                + cityId + ", cityName=" + cityName + ", distinctId="
                + distinctId + ", distinctName=" + distinctName + ", location="
                + location + ", villageId=" + villageId + ", villageName="
                + villageName + "]";
    }

}

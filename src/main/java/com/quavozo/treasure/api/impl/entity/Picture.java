/*
 * Describes one picture. Its String constructors parse the comma-separated result of an image
 * upload into thumbnail, full URL and id. The one-argument constructor defaults the type to living
 * room, which takes the non-agreement branch.
 */
package com.quavozo.treasure.api.impl.entity;

import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

/**
 * 描述：房间里的图片信息
 */
public class Picture {
    public String id;
    public String thumUrl;// 缩略图片地址
    public String url;// 图片地址
    public String guid;
    public int pictureCount;// 图片暂用的个数
    public String pictureType;// 图片类型
    public int maxnum;
    public String filePath;
    public boolean isEditCaver;// 是否是编辑后封面图
    public String cityId;
    public boolean isExceedMaxnum;
    public boolean isError;

    public Picture() {

    }

    public Picture(String imgUrl) {
        this(imgUrl, Constant.PICTURE_TYPE_LIVINGROOM);
    }

    /**
     * @param imgUrl 上传返回的结果，以逗号分隔
     * @param type 图片类型
     */
    public Picture(String imgUrl, String type) {
        Logx.d("picture <<" + imgUrl + ", pictureType:" + type);
        // Marker strings are checked first: exceedmaxnum sets isExceedMaxnum and skips all
        // parsing, while error or an empty value sets isError and leaves the URL fields null.
        isExceedMaxnum = ("exceedmaxnum".equalsIgnoreCase(imgUrl));
        if (!isExceedMaxnum) {
            isError = ("error".equalsIgnoreCase(imgUrl) || EmptyUtil
                    .isEmpty(imgUrl));
            if (!isError) {
                // Needs at least two comma-separated parts, since both branches read urls[1]. For
                // example, "t,u" under LOGO gives thumUrl and url "t" and id "u".
                String[] urls = imgUrl.split(",");
                if (Constant.PICTURE_TYPE_AGREEMENT.equals(type)
                        || Constant.PICTURE_TYPE_HOUSEAGREEMENT.equals(type)) {
                    thumUrl = urls[0];
                    url = urls[1];
                } else {
                    thumUrl = urls[0];
                    id = urls[1];
                    url = urls[0];
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Picture [isExceedMaxnum=" + isExceedMaxnum + ", isError="
                + isError + ", thumUrl=" + thumUrl + ", url=" + url + ", id="
                + id + ", pictureCount=" + pictureCount + ", guid=" + guid
                + ", pictureType=" + pictureType + ", maxnum=" + maxnum
                + ", filePath=" + filePath + ", cityId=" + cityId + "]";
    }

}

/*
 * Holds the version code, name, package id, description, download address and platform of an app
 * release, all as strings, with a toString that prints all six fields.
 */
package com.quavozo.treasure.api.impl.entity;

/**
 * 描述：app升级实体类
 *
 */
public class AppUpgradeInfo {
    /**
     * 版本号
     */
    public String versionCode;
    /**
     * 版本名字
     */
    public String versionName;
    /**
     * 包id
     */
    public String packageId;
    /**
     * 描述
     */
    public String description;
    /**
     * 下载地址
     */
    public String downUrl;
    /**
     * 平台
     */
    public String platform;

    @Override
    public String toString() {
        return "AppUpgradeInfo [versionCode=" + versionCode + ", versionName="
                + versionName + ", packageId=" + packageId + ", description="
                + description + ", downUrl=" + downUrl + ", platform="
                + platform + "]";
    }


}

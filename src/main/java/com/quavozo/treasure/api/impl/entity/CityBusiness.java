/*
 * Holds an id and name for a city or business area, with an optional pinyin and an on/off tag; its
 * toString shows only the id and name.
 */
package com.quavozo.treasure.api.impl.entity;

/**
 * @ClassName: CityBusiness
 * @Description: (城市,商圈等实体)
 */
public class CityBusiness {

    public int id; //id
    public String name;
    public String pinyin;//拼音
    public boolean tag = false; //默认不开启,true 开启,false 不开启

    public CityBusiness() {
    }

    /**
     * Leaves tag at its default false and pinyin null.
     */
    public CityBusiness(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public CityBusiness(int id, String name, boolean tag) {
        super();
        this.id = id;
        this.name = name;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "CityBusiness [id=" + id + ", name=" + name + "]";
    }
}

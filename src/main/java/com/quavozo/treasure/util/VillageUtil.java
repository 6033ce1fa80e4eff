/*
 * Reads the entry's lat and lng through Double.valueOf and packs them latitude first; if either
 * conversion fails, the result is null rather than a partial array.
 */
package com.quavozo.treasure.util;

import com.quavozo.treasure.api.impl.entity.SearchAutoCompleteInfo;

/**
 * <dl>
 * <dt>文件名:</dt>
 * <dd>VillageUtil.java</dd>
 * <dt>描述:</dt>
 * <dd>获取小区GPS</dd>
 * </dl>
 */
public class VillageUtil {

    /**
     * For example, lat 31.2 and lng 121.4 give {31.2, 121.4}; a null village is caught in the same
     * way.
     */
    public static double[] getGps(SearchAutoCompleteInfo village) {
        double[] gps = null;
        try {
            double lat = Double.valueOf(village.lat);
            double lng = Double.valueOf(village.lng);
            gps = new double[]{lat, lng};
        } catch (Exception e) {
            gps = null;
        }

        return gps;
    }
}

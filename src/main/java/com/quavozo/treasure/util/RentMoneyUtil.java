/*
 * Turns a double into display text via DecimalFormat in three patterns; if formatting throws, each
 * method returns the double's plain string form instead.
 */
package com.quavozo.treasure.util;

import java.text.DecimalFormat;

public class RentMoneyUtil {

    /**
     * Thousands grouping, at most two decimals and no trailing zeros: 1234567.5 gives 1,234,567.5.
     */
    public static String addComma(double decimal) {
        String formatted = "";
        try {
            DecimalFormat myformat = new DecimalFormat("#,###.##");
            formatted = myformat.format(decimal);
        } catch (Exception e) {
            formatted = decimal + "";
        }
        return formatted;
    }

    /**
     * Same as addComma but without grouping.
     */
    public static String addComma3(double decimal) {
        String formatted = "";
        try {
            DecimalFormat myformat = new DecimalFormat("####.##");
            formatted = myformat.format(decimal);
        } catch (Exception e) {
            formatted = decimal + "";
        }
        return formatted;
    }

    /**
     * Always two decimals and at least one integer digit: 1234.5 gives 1,234.50.
     */
    public static String addComma2(double decimal) {
        String formatted = "";
        try {
            DecimalFormat myformat = new DecimalFormat("#,##0.00");
            formatted = myformat.format(decimal);
        } catch (Exception e) {
            formatted = decimal + "";
        }
        return formatted;
    }

}

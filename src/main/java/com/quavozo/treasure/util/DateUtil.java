/*
 * Formats dates for display as yyyy-MM-dd or yyyy-MM-dd HH:mm, and shows server time strings in
 * the longer form when they parse as milliseconds.
 */
package com.quavozo.treasure.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <dl>
 * <dt>文件名:</dt>
 * <dd>DateUtil.java</dd>
 * <dt>描述:</dt>
 * <dd>日期格式化工具类</dd>
 * </dl>
 *
 * Used by api entities too, so it depends on nothing of the UI.
 */
public class DateUtil {

	/**
	 * Formats a raw server time string. The server sends the time as a decimal string of
	 * milliseconds since the epoch; any other string is shown as it came.
	 */
	public static String strFormatTimeStr(String rawTime) {
		try {
			// For "1500000000000", parsing succeeds and the Date is printed in the device's
			// default time zone. "abc", and also null, make parseLong throw NumberFormatException
			// and are returned unchanged.
			return getYyyyMmDdHm(new Date(Long.parseLong(rawTime)));
		} catch (NumberFormatException e) {
			return rawTime;
		}
	}

	public static String getYyyyMmDd(Date date) {
		// A new formatter is made on each call, so callers share no formatter state.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getYyyyMmDdHm(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}

/*
 * Shows toasts without a caller-supplied Context: the four shortcuts fix the duration and delegate
 * to the two show methods, which use the context held by the AppContext singleton.
 */
package com.quavozo.treasure.util;

import android.widget.Toast;

import com.quavozo.treasure.AppContext;

/**
 * <dl>
 * <dt>文件名:</dt>
 * <dd>ToastUtil.java</dd>
 * <dt>描述:</dt>
 * <dd>提供显示Toast信息的工具类</dd>
 * </dl>
 *
 */
public class ToastUtil {

	public static void showShort(String str) {
		ToastUtil.show(str, Toast.LENGTH_SHORT);
	}

	public static void showShort(int resid) {
		ToastUtil.show(resid, Toast.LENGTH_SHORT);
	}

	public static void showLong(String str) {
		ToastUtil.show(str, Toast.LENGTH_LONG);
	}

	public static void showLong(int resid) {
		ToastUtil.show(resid, Toast.LENGTH_LONG);
	}

	public static void show(String str, int showTime) {
		Toast.makeText(AppContext.getInstance().mContext, str, showTime).show();
	}

	/**
	 * resid is a string resource id; showTime goes straight to Toast.makeText, normally
	 * LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void show(int resid, int showTime) {
		Toast.makeText(AppContext.getInstance().mContext, resid, showTime).show();
	}

}

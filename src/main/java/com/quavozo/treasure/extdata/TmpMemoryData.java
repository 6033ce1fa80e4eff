/*
 * Holds short-lived objects in memory under any key, mainly to pass objects through an Intent that
 * carries only a random key string. Each entry counts as size 1 in an LruCache capped at
 * Integer.MAX_VALUE entries. onCreate must run before any other method, because the cache is
 * created there.
 */
package com.quavozo.treasure.extdata;

import android.content.Intent;
import android.support.v4.util.LruCache;

import support.vx.app.ext.ExternalSupportData;
import support.vx.util.UUIDUtil;

public class TmpMemoryData extends ExternalSupportData {
	private LruCache<Object, Object> mTmpMemoryData;// 临时内存存储区域
	private static final int MAX_COUNT = Integer.MAX_VALUE;

	@Override
	public void onCreate() {
		// LruCahce 最大数量限制是Integer.MAX_VALUE
		mTmpMemoryData = new LruCache<Object, Object>(MAX_COUNT) {
			@Override
			protected int sizeOf(Object key, Object value) {
				return 1;
			}
		};
	}

	/**
	 * 将临时常存数据存储到intent中,移除数据需要使用removeIntentObject(Intent, String)使用完数据后移除，因为内存容易
	 * 
	 * @param intent
	 * @param key
	 * @param object
	 */
	public void putIntentObject(Intent intent, String key, Object object) {
		// Each call makes a new random key, so putting the same object twice stores it twice.
		String memoryKey = UUIDUtil.randomUUID();
		putTmpData(memoryKey, object);
		intent.putExtra(key, memoryKey);
	}

	/**
	 * 从intent移除 ,如果是intent之前putIntentObject获得的数据将自动进行移除（不会移除自主添加的数据），否则返回null
	 * 
	 * @param <T>
	 * @param intent
	 * @param key
	 * @return
	 */
	public <T> T removeIntentObject(Intent intent, String key) {
		String memoryKey = intent.getStringExtra(key);
		// Reading removes the entry, so a second call with the same intent returns null. A missing
		// extra also gives null.
		return memoryKey == null ? null : removeTmpData(memoryKey);
	}

	/**
	 * 移除临时内存数据
	 * 
	 * @param <T>
	 * @param memoryKey
	 * @return
	 */
	public <T> T removeTmpData(Object memoryKey) {
		// The cast is unchecked; a wrong T shows up as a ClassCastException where the caller
		// assigns the result.
		return (T) mTmpMemoryData.remove(memoryKey);
	}

	/**
	 * 获得临时内存数据
	 * 
	 * @param <T>
	 * @param memoryKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T getTmpData(Object memoryKey) {
		return (T) mTmpMemoryData.get(memoryKey);
	}

	/**
	 * 添加临时内存使用的数据
	 * 
	 * @param memoryKey
	 * @param value
	 *            如果“value”为null将移除当前内存中的数据
	 */
	public void putTmpData(Object memoryKey, Object value) {
		if (value != null) {
			mTmpMemoryData.put(memoryKey, value);
		} else {
			mTmpMemoryData.remove(memoryKey);
		}
	}

	/**
	 * Appends only the current entry count between two header lines.
	 */
	public void printDetail(StringBuilder builder) {
		builder.append("临时内存存储区域运行细节 TmpMemoryData--" + "\n");
		builder.append("已缓存数据条数:" + mTmpMemoryData.size() + "\n");
		builder.append("临时内存存储区域运行细节 TmpMemoryData--end" + "\n");
	}
}

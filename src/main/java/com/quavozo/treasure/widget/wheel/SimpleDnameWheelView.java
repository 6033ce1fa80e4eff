/*
 * Wraps a string list in a StringWheelAdapter, sets it on a wheel and registers itself as that
 * wheel's selection listener. Each selection then reaches the OnScrollerWheelViewListener as the
 * item's text, so one level's choice can refill the next wheel.
 */
package com.quavozo.treasure.widget.wheel;

import android.content.Context;

import java.util.List;

/**
 * 绑定一组名称（省、市、区）到滚轮上；选中项确定后把该项的名称回调给
 * {@link OnScrollerWheelViewListener}，用于联动下一级滚轮。
 */
public class SimpleDnameWheelView implements WheelView.OnWheelSelectedListener {

    private SimpleWheelView.StringWheelAdapter mAdapter;
    private OnScrollerWheelViewListener mOnScrollerWheelViewListener;

    /**
     * 只绑定数据，选中项由调用者用 {@link WheelView#setCurrentItem(int)} 设置
     */
    public SimpleDnameWheelView(Context context, List<String> items, WheelView wheel) {
        mAdapter = new SimpleWheelView.StringWheelAdapter(context, items);
        wheel.setOnWheelSelectedListener(this);
        wheel.setViewAdapter(mAdapter);
    }

    /**
     * 绑定数据并选中 currentItem（列表为空时可为-1）
     */
    public SimpleDnameWheelView(Context context, List<String> items, WheelView wheel, int currentItem) {
        this(context, items, wheel);
        // The item is set after the adapter, so the index refers to the new list.
        wheel.setCurrentItem(currentItem);
    }

    public void setOnScrollerWheelViewListener(OnScrollerWheelViewListener listener) {
        mOnScrollerWheelViewListener = listener;
    }

    @Override
    public void onSelected(WheelView wheel, int index) {
        // An index at or past the item count is ignored: with 3 items, index 3 gives no callback.
        if (mOnScrollerWheelViewListener != null && index < mAdapter.getItemsCount()) {
            mOnScrollerWheelViewListener.OnScrolled(mAdapter.getItemText(index));
        }
    }

    public interface OnScrollerWheelViewListener {
        void OnScrolled(String value);
    }
}

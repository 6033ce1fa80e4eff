/*
 * Shows adapter rows in a vertical LinearLayout, shifted with translationY so the selected row
 * sits in the middle of a view five rows high, with two lines drawn around that row. A drag adds
 * an offset to that shift, clamped so neither the first nor the last row can be pulled past the
 * center. On release the offset is rounded to whole rows and passed to setCurrentItem, which
 * clears it and notifies the listener. Adapter changes rebuild all rows through a registered
 * observer. The row height is the first row's measured height, or 36 dp when none is measured.
 */
package com.quavozo.treasure.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavozo.treasure.widget.wheel.adapter.WheelViewAdapter;

/**
 * 滚轮控件：显示适配器提供的条目，中间一行为当前选中项。上下拖动后松手，停在最近的条目上并通知监听者。
 * 条目视图由 {@link WheelViewAdapter} 提供，放在内部的纵向 LinearLayout 中，按选中项上下平移显示。
 */
public class WheelView extends FrameLayout {

    /** 可见的条目行数（中间一行为选中项） */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mViewAdapter;
    private LinearLayout mItemsLayout;
    /**
     * Index of the centered row, kept within 0..count-1, and 0 when there are no rows.
     */
    private int mCurrentItem = 0;
    /**
     * Cached row height in pixels. 0 means it is read again from the first child, which onMeasure
     * and rebuildItems force.
     */
    private int mItemHeight = 0;
    /**
     * Drag distance in pixels since the last settle. It is positive when dragged down, which
     * reveals earlier rows.
     */
    private float mScrollOffset = 0;
    private float mLastY;
    private Paint mLinePaint;
    private OnWheelSelectedListener mSelectedListener;

    /**
     * Any change the adapter reports rebuilds every row view.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mItemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#FF6600"));
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置适配器，选中项回到第一项
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // Unregistering keeps a replaced adapter from rebuilding this wheel's rows later.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        mCurrentItem = 0;
        mScrollOffset = 0;
        rebuildItems();
    }

    public int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /**
     * 当前选中项的下标；没有条目时为0
     */
    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 选中指定的条目（超出范围时取最近的一项），并通知监听者
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // Clamps into 0..count-1. With no rows, count-1 is -1, and the second check turns the
        // result into 0.
        if (index > count - 1) {
            index = count - 1;
        }
        if (index < 0) {
            index = 0;
        }
        mCurrentItem = index;
        mScrollOffset = 0;
        updateItemsPosition();
        // Notifies even when the index did not change, e.g. on a release with no movement.
        if (count > 0 && mSelectedListener != null) {
            mSelectedListener.onSelected(this, mCurrentItem);
        }
    }

    /**
     * 每个滚轮只有一个监听者，后设置的替换先前的
     */
    public void setOnWheelSelectedListener(OnWheelSelectedListener listener) {
        mSelectedListener = listener;
    }

    private void rebuildItems() {
        mItemsLayout.removeAllViews();
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            // Every row is built up front with no view reuse. A null row is replaced by the
            // adapter's empty item, so child positions stay equal to item indices.
            View item = mViewAdapter.getItem(i, null, mItemsLayout);
            if (item == null) {
                item = mViewAdapter.getEmptyItem(null, mItemsLayout);
            }
            mItemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Pulls the selection back when the list shrank, e.g. 3 items with item 7 selected gives
        // 2.
        if (mCurrentItem > count - 1) {
            mCurrentItem = Math.max(0, count - 1);
        }
        // Forgets the old height. The new children are not measured yet, so the 36 dp fallback is
        // used until the requested layout runs.
        mItemHeight = 0;
        requestLayout();
        updateItemsPosition();
    }

    /**
     * 把选中项移到中间一行（加上正在拖动的距离）
     */
    private void updateItemsPosition() {
        int itemHeight = getItemHeight();
        // Example with 100 px rows in a 500 px view and item 1 selected: (500 - 100) / 2 - 100 +
        // offset = 100 + offset, so row 1 starts at 200 px, the top of the middle band.
        mItemsLayout.setTranslationY((getHeight() - itemHeight) / 2f - mCurrentItem * itemHeight + mScrollOffset);
        invalidate();
    }

    private int getItemHeight() {
        if (mItemHeight <= 0 && mItemsLayout.getChildCount() > 0) {
            mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
        }
        return mItemHeight > 0 ? mItemHeight : (int) (36 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows get the full width and unlimited height, so the inner layout is as tall as all rows
        // together.
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemHeight = 0;
        // Asks for five rows of height, e.g. 5 x 100 = 500 px, unless the parent's spec limits it.
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The inner layout is placed at the top-left at its full size. Centering comes only from
        // the translation applied next, which needs the new getHeight.
        mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
        updateItemsPosition();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.clipRect(0, 0, getWidth(), getHeight()); // 条目平移后只画在自己的范围内，不盖住上方的标题
        super.dispatchDraw(canvas);
        int itemHeight = getItemHeight();
        float centerTop = (getHeight() - itemHeight) / 2f;
        // The lines mark the top and bottom of the middle row, the same band that
        // updateItemsPosition moves the selection into.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes every touch from the rows, so the row views never receive touch events themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a disabled or empty wheel lets the gesture go to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // 不能拖出第一项和最后一项
                float max = mCurrentItem * getItemHeight();
                // Example: with 5 rows of 100 px and item 1 selected, the offset ranges from -300
                // (last row centered) to 100 (first row centered).
                float min = -(getItemsCount() - 1 - mCurrentItem) * getItemHeight();
                mScrollOffset = Math.max(min, Math.min(max, mScrollOffset));
                updateItemsPosition();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后停在最近的条目上
                int moved = Math.round(mScrollOffset / getItemHeight());
                // Example: an offset of -240 with 100 px rows rounds -2.4 to -2, so item 1 - (-2)
                // = 3 is selected; an offset of 40 rounds to 0 and the selection stays.
                setCurrentItem(mCurrentItem - moved);
                break;
        }
        return true;
    }

    /**
     * 选中项确定后（拖动停止或 setCurrentItem）回调
     */
    public interface OnWheelSelectedListener {
        void onSelected(WheelView wheel, int index);
    }
}

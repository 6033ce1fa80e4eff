/*
 * Binds a list of strings to a WheelView. The constructor installs a StringWheelAdapter and then
 * selects the requested index, which WheelView clamps into range and reports to its selection
 * listener. The adapter builds one single-line, centered TextView per string, styled in code.
 * WheelView reads every item as soon as the adapter is set.
 */
package com.quavozo.treasure.widget.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.treasure.widget.wheel.adapter.WheelViewAdapter;

import java.util.List;

/**
 * 把一组文字绑定到滚轮上并选中指定的一项；构造即完成绑定，实例无需保存。
 */
public class SimpleWheelView {

    public SimpleWheelView(Context context, List<String> items, WheelView wheel, int currentItem) {
        // The adapter must be set first, because setViewAdapter resets the selection to 0 and
        // would undo an earlier setCurrentItem.
        wheel.setViewAdapter(new StringWheelAdapter(context, items));
        wheel.setCurrentItem(currentItem);
    }

    /**
     * 文字条目的滚轮适配器，每项一个居中的 TextView
     */
    static class StringWheelAdapter implements WheelViewAdapter {
        private Context mContext;
        private List<String> mItems;
        private DataSetObservable mObservable = new DataSetObservable();

        StringWheelAdapter(Context context, List<String> items) {
            mContext = context;
            mItems = items;
        }

        String getItemText(int index) {
            return mItems.get(index);
        }

        @Override
        public int getItemsCount() {
            // A null list counts as empty, so WheelView never calls getItem for it.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView view = (TextView) getEmptyItem(convertView, parent);
            view.setText(mItems.get(index));
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // Any TextView passed in is reused unchanged and keeps its current styling; WheelView
            // always passes null, so a new view is built every time.
            if (convertView instanceof TextView) {
                return convertView;
            }
            TextView view = new TextView(mContext);
            // 8 dp of padding on every side, converted to pixels, e.g. 16 px at density 2.0.
            int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setMaxLines(1);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setTextColor(Color.parseColor("#333333"));
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
        }
    }
}

package com.quavozo.treasure.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the views for a wheel. Observers are told when the adapter's data changes.
 */
@SuppressWarnings("unused")
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent view group
     * @return the wheel item view or null
     */
    public View getItem(int index, View convertView, ViewGroup parent);


    /**
     * Has no index, so the view it returns is not tied to an item. convertView may be reused, as
     * in getItem.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}

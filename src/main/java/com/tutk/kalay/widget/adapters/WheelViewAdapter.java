package com.tutk.kalay.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
    int getItemsCount();

	/**
	 * Gets a view item by index.
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View or null
	 */
    View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets an empty item view object.
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View or null.
	 */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * register observer.
     * @param observer
     */
    public void registerDataSetObserver(DataSetObserver observer);
    /**
     * unregister observer.
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}

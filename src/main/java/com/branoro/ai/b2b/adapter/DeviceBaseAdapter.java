package com.branoro.ai.b2b.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Base of the card list adapters laid out by DeviceListView: observers are told when the data
 * changes, and the view asks each position to fill its container.
 */
public abstract class DeviceBaseAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public abstract void getView(int position, boolean isRecycle, View convertView);
}

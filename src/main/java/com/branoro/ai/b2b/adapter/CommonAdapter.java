/*
 * A RecyclerView adapter with no data of its own: creating, binding and counting rows are all
 * forwarded to the one callback set through setOnItemClickListener.
 */
package com.branoro.ai.b2b.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter that hands creating, binding and counting to its callback.
 */
public class CommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private onReycleViewCallBack mCallBack;

    /**
     * Despite its name, this sets the callback that supplies every row and the row count, not a
     * click handler.
     */
    public void setOnItemClickListener(onReycleViewCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mCallBack.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mCallBack.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // With no callback set the count is 0, so RecyclerView has no rows to create or bind until
        // the callback is given.
        return mCallBack == null ? 0 : mCallBack.getItemCount();
    }

    public interface onReycleViewCallBack {
        void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

        int getItemCount();

        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }
}

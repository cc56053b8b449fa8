/*
 * Generic RecyclerView adapter base that holds a list reference and leaves each subclass to supply
 * a row layout id and a ViewHolder factory. onCreateViewHolder inflates that layout and passes the
 * view to the factory. A null list counts as empty.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter
        <RecyclerView.ViewHolder> {

    protected List<T> mLists;
    protected Context mContext;

    private BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public BaseRecyclerAdapter(Context context, List<T> lists) {
        mContext = context;
        mLists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (getLayoutId(), parent, false);
        return getViewHolder(view);
    }

    protected abstract RecyclerView.ViewHolder getViewHolder(View view);

    protected abstract int getLayoutId();

    @Override
    public int getItemCount() {
        return (mLists == null) ? 0 : mLists.size();
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position, so binders
     * must check for null.
     */
    public T getItem(int position) {
        return (mLists != null) && (mLists.size() > 0) && (position >= 0) &&
                (position < mLists.size()) ? mLists.get(position) : null;
    }

    /**
     * Keeps the caller's list by reference, so later edits to it appear after the next notify.
     */
    public void setDataAndNotify(List<T> lists) {
        mLists = lists;
        notifyDataSetChanged();
    }
}

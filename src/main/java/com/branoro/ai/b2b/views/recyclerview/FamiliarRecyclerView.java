/*
 * Shows a list of header views, then the items of a caller's adapter, then footer views, by
 * installing an internal wrapping adapter in place of the one the caller passes. The wrapper
 * reserves view types at and below -1000 for the fixed views. It hands every other type, holder
 * creation and binding to the caller's adapter, offsetting positions by the header count. An
 * observer on the caller's adapter forwards its change notices with the same offset. Item clicks
 * report positions with the headers subtracted.
 */
package com.branoro.ai.b2b.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical RecyclerView with header and footer views around the adapter's items and item
 * click listeners (positions count the items only).
 */
public class FamiliarRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView parent, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(FamiliarRecyclerView parent, View view, int position);
    }

    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    /**
     * Fixed views in display order. A view's index in its list is encoded into its view type.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<View> mFooters = new ArrayList<View>();
    /**
     * The caller's adapter. When it is null, only headers and footers are shown, because
     * getDataCount returns 0.
     */
    private RecyclerView.Adapter mDataAdapter;
    private final WrapAdapter mWrapAdapter = new WrapAdapter();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private boolean mFooterDividersEnabled;

    /**
     * Shifts each change from the caller's adapter past the headers. For example, with 2 headers,
     * inserting 3 items at 0 notifies positions 2 to 4.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move of several items has no single-move notice, so it falls back to a full
            // refresh.
            if (itemCount == 1) {
                mWrapAdapter.notifyItemMoved(fromPosition + mHeaders.size(), toPosition + mHeaders.size());
            } else {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    };

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Detaches from the old adapter so that its changes stop reaching the wrapper.
        if (mDataAdapter != null) {
            mDataAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mDataAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // The RecyclerView always gets the wrapper, even when adapter is null.
        super.setAdapter(mWrapAdapter);
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        // Every later position shifts, so the whole list is refreshed.
        mWrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooters.add(view);
        mWrapAdapter.notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        // Notifies only when the view was actually in the list.
        if (mFooters.remove(view)) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public int getFooterViewsCount() {
        return mFooters.size();
    }

    /** Number of the adapter's own items. */
    public int getDataCount() {
        return mDataAdapter == null ? 0 : mDataAdapter.getItemCount();
    }

    public void setFooterDividersEnabled(boolean enabled) {
        mFooterDividersEnabled = enabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    private class WrapAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            int data = getDataCount();
            if (position < mHeaders.size()) {
                // Header i gets type -1000 - i and footer i gets -2000 - i. The two ranges stay
                // apart while there are at most 1000 headers, and the caller's adapter must use
                // types above -1000.
                return TYPE_HEADER - position;
            } else if (position < mHeaders.size() + data) {
                return mDataAdapter.getItemViewType(position - mHeaders.size());
            }
            return TYPE_FOOTER - (position - mHeaders.size() - data);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footers are checked first because every footer type is also at or below TYPE_HEADER.
            // For example, -2001 maps to footer 1 and -1001 maps to header 1.
            if (viewType <= TYPE_FOOTER) {
                FixedHolder footerHolder = new FixedHolder(mFooters.get(TYPE_FOOTER - viewType));
                // Footer holders are kept out of the recycled view pool.
                footerHolder.setIsRecyclable(false);
                return footerHolder;
            } else if (viewType <= TYPE_HEADER) {
                return new FixedHolder(mHeaders.get(TYPE_HEADER - viewType));
            }
            return mDataAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Header and footer views need no binding.
            if (holder instanceof FixedHolder) {
                return;
            }
            // With 2 headers, position 5 binds data item 3.
            final int dataPosition = position - mHeaders.size();
            mDataAdapter.onBindViewHolder(holder, dataPosition);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of capturing it, so an item that
                    // moved since binding reports where it is now. Clicks without a position are
                    // dropped.
                    int adapterPosition = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && adapterPosition != NO_POSITION) {
                        mOnItemClickListener.onItemClick(FamiliarRecyclerView.this, v, adapterPosition - mHeaders.size());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    // Leaves the long press unconsumed when there is no listener or no position.
                    return mOnItemLongClickListener != null && adapterPosition != NO_POSITION
                            && mOnItemLongClickListener.onItemLongClick(FamiliarRecyclerView.this, v, adapterPosition - mHeaders.size());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + getDataCount() + mFooters.size();
        }
    }
}

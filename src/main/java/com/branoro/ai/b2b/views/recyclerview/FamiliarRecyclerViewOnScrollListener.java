/*
 * Reports, each time a scroll comes to rest, whether the list is at its top or at its bottom,
 * judged from a LinearLayoutManager's visible positions.
 */
package com.branoro.ai.b2b.views.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tells when a scroll of the list comes to rest at its top or at its bottom.
 */
public abstract class FamiliarRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager mLayoutManager;

    public FamiliarRecyclerViewOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public abstract void onScrolledToTop();

    public abstract void onScrolledToBottom();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With any other kind of layout manager, no callback is ever made.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(mLayoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) mLayoutManager;
        // Top is checked first, so a list that fits on screen reports only top. An empty list
        // returns -1 from both finders, which matches count - 1, so it reports bottom. Bottom
        // needs the last item to be only partly visible.
        if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
            onScrolledToTop();
        } else if (manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            onScrolledToBottom();
        }
    }
}

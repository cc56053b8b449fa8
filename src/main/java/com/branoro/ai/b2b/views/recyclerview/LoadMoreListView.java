/*
 * Adds a load-more footer to a FamiliarRecyclerView list and passes item clicks, long clicks and
 * end-of-list loading to a single OnListViewListener. Callers switch loading on with
 * initLoadMoreBottom. Reaching the bottom sets isLoadingMore, shows the progress bar and calls
 * loadMoreData. The caller must then call notifyLoadMoreComplete to clear the flag and reset or
 * finish the footer. Separately, onInterceptTouchEvent sums drag distance from each down event and
 * reports horizontal drags through InterceptTouchCallback.
 */
package com.branoro.ai.b2b.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

public class LoadMoreListView extends FamiliarRecyclerView {

    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;

    private OnListViewListener mOnListViewListener;

    private InterceptTouchCallback mInterceptTouchCallback;

    // 水平方向预判
    private float xDistance, yDistance, xLast, yLast;
    /**
     * Threshold in pixels for the summed horizontal travel. For example, three moves of 8 px add
     * up to 24, which passes 20, so the gesture counts as horizontal.
     */
    private final int HORIZONTAL_MOVE_DISTANCE_FLAG = 20;

    private View mFooterLoadMoreView;
    private ProgressBar mPbLoadMoreProgressBar;
    private TextView mTvLoadMoreText;
    private boolean mLoadMoreEnabled;
    /**
     * Blocks repeated bottom-scroll callbacks from calling loadMoreData again during one load;
     * only notifyLoadMoreComplete clears it.
     */
    private boolean isLoadingMore = false;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
        initParam();
    }

    private void initParam() {
        // The footer is inflated once, and this same view instance is added and removed later, so
        // its progress bar and text stay valid.
        mFooterLoadMoreView = View.inflate(mContext, R.layout.view_foot_load_more, null);
        // Inflating with a null parent leaves no layout params, so MATCH_PARENT width is set here
        // to make the footer span the list.
        mFooterLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mPbLoadMoreProgressBar = (ProgressBar) mFooterLoadMoreView.findViewById(R.id.pb_progressBar);
        mTvLoadMoreText = (TextView) mFooterLoadMoreView.findViewById(R.id.tv_text);

        setItemAnimator(new DefaultItemAnimator());
        setFooterDividersEnabled(true);

        initListeners();
    }

    private void initListeners() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                if (mOnListViewListener != null) {
                    mOnListViewListener.onItemClick(position);
                }
            }
        });

        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(FamiliarRecyclerView parent, View view, int position) {
                if (mOnListViewListener != null) {
                    mOnListViewListener.onItemLongClick(position);
                }
                // The long click is reported as consumed even when no listener is set.
                return true;
            }
        });

        addOnScrollListener(new FamiliarRecyclerViewOnScrollListener(getLayoutManager()) {
            @Override
            public void onScrolledToTop() {
                // 暂不做任何处理
            }

            @Override
            public void onScrolledToBottom() {
                // Runs only while loading is on and no load is in progress, so the footer switches
                // to the loading state once per load.
                if (mLoadMoreEnabled && !isLoadingMore) {
                    isLoadingMore = true;
                    mPbLoadMoreProgressBar.setVisibility(VISIBLE);
                    mTvLoadMoreText.setText(R.string.loading_more_data_tips);
                    if (mOnListViewListener != null) {
                        mOnListViewListener.loadMoreData();
                    }
                }
            }
        });
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Switches loading on, adds the footer only if no footer exists yet so it is never duplicated,
     * and shows the idle tip text.
     */
    public void initLoadMoreBottom() {
        setLoadMoreEnabled(true);
        if (getFooterViewsCount() <= 0) {
            addFooterView(mFooterLoadMoreView);
        }
        mPbLoadMoreProgressBar.setVisibility(GONE);
        mTvLoadMoreText.setText(R.string.load_more_data_tips);
    }

    /**
     * Must be called after each loadMoreData so that later bottom scrolls can trigger loading
     * again.
     */
    public void notifyLoadMoreComplete() {
        isLoadingMore = false;
        if (mLoadMoreEnabled) {
            if (getFooterViewsCount() <= 0) {
                addFooterView(mFooterLoadMoreView);
            }

            mPbLoadMoreProgressBar.setVisibility(GONE);
            mTvLoadMoreText.setText(R.string.load_more_data_tips);
        } else {
            // With loading off, an empty list drops the footer entirely. Otherwise the footer
            // stays and shows the all-loaded text with the progress bar hidden.
            int count = getDataCount();
            if (count <= 0) {
                removeFooterView(mFooterLoadMoreView);
            } else {
                if (getFooterViewsCount() <= 0) {
                    addFooterView(mFooterLoadMoreView);
                }

                mPbLoadMoreProgressBar.setVisibility(GONE);
                mTvLoadMoreText.setText(R.string.load_more_data_done);
            }
        }
    }

    public void setOnListViewListener(OnListViewListener l) {
        mOnListViewListener = l;
    }

    public void setInterceptTouchCallback(InterceptTouchCallback callback) {
        mInterceptTouchCallback = callback;
    }

    /**
     * Tracks drag direction before normal interception; a gesture judged horizontal returns false
     * without calling super, so this list does not claim it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch restarts the sums, so distance from an earlier gesture never
                // carries over.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                if (mInterceptTouchCallback != null) {
                    mInterceptTouchCallback.onHorizontalMove(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Absolute deltas are summed, so back-and-forth movement keeps adding distance
                // instead of cancelling out.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                if (xDistance > HORIZONTAL_MOVE_DISTANCE_FLAG) {
                    if (mInterceptTouchCallback != null) {
                        mInterceptTouchCallback.onHorizontalMove(true);
                    }
                    // Only when horizontal travel also exceeds vertical travel are parents asked
                    // not to intercept and the event left unclaimed; past the threshold but mostly
                    // vertical, scrolling goes on through super.
                    if (xDistance > yDistance) {
                        requestDisallowInterceptTouchEvent(true);
                        return result;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInterceptTouchCallback != null) {
                    mInterceptTouchCallback.onHorizontalMove(false);
                }
                break;

        }

        result = super.onInterceptTouchEvent(ev);
        return result;
    }

    /**
     * Item positions come from FamiliarRecyclerView's click listeners.
     */
    public interface OnListViewListener {
        /**
         * 加载更多数据
         */
        abstract void loadMoreData();

        /**
         * 条目点击事件
         *
         * @param position
         */
        abstract void onItemClick(int position);

        /**
         * 条目长按事件
         *
         * @param position
         */
        abstract void onItemLongClick(int position);
    }

    /**
     * Receives false on down, up and cancel, and true on each move once the summed horizontal
     * travel passes 20 px.
     */
    public interface InterceptTouchCallback {
        // 是否水平滑动
        abstract void onHorizontalMove(boolean isHorizontalMove);
    }
}

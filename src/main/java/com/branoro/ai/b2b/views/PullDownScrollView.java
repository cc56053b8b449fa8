/*
 * Lets the user drag this vertical layout's content down to reveal a header and start a refresh.
 * onInterceptTouchEvent lets children receive each gesture. It takes over a downward drag once the
 * drag passes the touch slop and no view under the finger can still scroll toward its top.
 * onTouchEvent then moves the header at half the finger's distance and switches it between pull
 * and release states. Lifting past the header's height enters the refreshing state and calls the
 * listener. Pulls are ignored until finishRefresh sets the state back to done.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout whose content can be pulled down past its top: the header of the
 * IPullDownElastic shows, and letting go beyond its height asks the RefreshListener to refresh
 * until finishRefresh is called.
 */
public class PullDownScrollView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(PullDownScrollView view);
    }

    /** The header follows the finger at this fraction of the distance. */
    private static final float RATIO = 0.5f;

    private RefreshListener mRefreshListener;
    private IPullDownElastic mElastic;
    /**
     * One of the IPullDownElastic state constants. REFRESHING turns off all pull handling.
     */
    private int mState = IPullDownElastic.DONE;
    /**
     * Y of the down event, recorded by whichever touch method saw it. Offsets are measured from
     * here, so the touch-slop distance also counts toward the pull.
     */
    private float mStartY;
    /**
     * Set once a downward drag has been claimed. A release refreshes only when this is set, and
     * every up or cancel clears it.
     */
    private boolean mPulling;

    public PullDownScrollView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Puts the header above the content, hidden until pulled. */
    public void setPullDownElastic(IPullDownElastic elastic) {
        // Drops the previous header so that a replacement does not stack a second header.
        if (mElastic != null) {
            removeView(mElastic.getElasticLayout());
        }
        mElastic = elastic;
        // Index 0 puts the header above all existing children in the vertical layout.
        addView(elastic.getElasticLayout(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setHeaderTop(-elastic.getElasticHeight());
    }

    /** Ends a refresh and tells when it happened. */
    public void finishRefresh(String lastUpdateText) {
        // Must be called after onRefresh. Until then both touch methods ignore pulls and the
        // header stays shown.
        mState = IPullDownElastic.DONE;
        if (mElastic != null) {
            mElastic.setLastUpdateText(lastUpdateText);
            mElastic.showLastUpdate(View.VISIBLE);
            mElastic.changeElasticState(mState, false);
            setHeaderTop(-mElastic.getElasticHeight());
        }
    }

    /**
     * Moves the header by setting its top padding to its bottom padding plus top. A top of minus
     * the header height pushes it up past the layout's top edge, and 0 lays it out in its natural
     * place.
     */
    private void setHeaderTop(int top) {
        View header = mElastic.getElasticLayout();
        header.setPadding(header.getPaddingLeft(), header.getPaddingBottom() + top,
                header.getPaddingRight(), header.getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no header, or with a refresh in progress, children get every event.
        if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Returns false for the down so that children still receive it; only the start point
            // is kept.
            mStartY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && ev.getY() - mStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !canScrollUp(this, ev.getX(), ev.getY())) {
            // Returning true here sends the rest of the gesture to onTouchEvent as moves, and the
            // original mStartY stays in use.
            mPulling = true;
            return true;
        }
        return false;
    }

    /** Whether a view under (x, y) has scrolled content that a downward drag scrolls back first. */
    private static boolean canScrollUp(View view, float x, float y) {
        // A direction of -1 asks whether the view can scroll toward its top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks children from last to first, so views drawn on top are tested first. Any
            // visible child under the point that can scroll up makes the answer true.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Converts the point into the child's coordinates, counting the group's scroll but
                // not view translation. For example, y 250 with scrollY 0 and a child top of 200
                // gives childY 50.
                float childX = x + group.getScrollX() - child.getLeft();
                float childY = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childY >= 0
                        && childX < child.getWidth() && childY < child.getHeight()
                        && canScrollUp(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
            return super.onTouchEvent(ev);
        }
        int height = mElastic.getElasticHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture when no child took the down, so later moves arrive here as
                // well.
                mStartY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example with RATIO 0.5 and a 120px header: a 200px drag gives offset 100, header
                // top -20 and PULL_To_REFRESH. A 300px drag gives offset 150, top 30 and
                // RELEASE_To_REFRESH.
                int offset = (int) ((ev.getY() - mStartY) * RATIO);
                // Only a downward offset moves the header.
                if (offset > 0) {
                    mPulling = true;
                    setHeaderTop(offset - height);
                    int state = offset >= height ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH;
                    // The header is told about a state only when it changes, not on every move.
                    if (state != mState) {
                        mState = state;
                        mElastic.changeElasticState(state, false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like an up. The release counts only if the drag was claimed
                // and went past the header height.
                if (mPulling && mState == IPullDownElastic.RELEASE_To_REFRESH) {
                    mState = IPullDownElastic.REFRESHING;
                    mElastic.changeElasticState(mState, false);
                    // Shows the header in its natural place while refreshing. The listener is
                    // called directly from this event.
                    setHeaderTop(0);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else {
                    mState = IPullDownElastic.DONE;
                    mElastic.changeElasticState(mState, false);
                    setHeaderTop(-height);
                }
                mPulling = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

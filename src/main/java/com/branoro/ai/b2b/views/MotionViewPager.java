/*
 * A ViewPager that takes horizontal drags away from its parent and can size itself to its tallest
 * page. onInterceptTouchEvent starts intercepting when one move lands more than 4 pixels sideways
 * from the last reference point. onTouchEvent then adds up horizontal and vertical travel. While
 * horizontal travel is larger, it stops the parent from intercepting and tells the callback a
 * horizontal move is in progress, and it undoes both on up or cancel. In wrap mode, onMeasure
 * measures each child with an unbounded height and uses the largest result.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.views.recyclerview.LoadMoreListView;

public class MotionViewPager extends ViewPager {
    private final String TAG = getClass().getSimpleName();
    private float xDistance, yDistance, xLast, yLast;
    private float xPre;
    private boolean mIsWrapParent = false;
    private LoadMoreListView.InterceptTouchCallback mInterceptTouchCallback;

    public MotionViewPager(Context context) {
        super(context);
    }

    public MotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptOnIntercept = super.onInterceptTouchEvent(ev);
        boolean result = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            xPre = ev.getX();
        } else {
            float xNow = ev.getX();
            // The reference point follows the finger while each step stays within 4 px, so only a
            // jump of more than 4 px between consecutive events intercepts. From 100, a move to
            // 103 resets xPre to 103, while a move to 105 intercepts.
            if (Math.abs(xNow - xPre) > 4) {
                result = true;
            } else {
                xPre = ev.getX();
                result = false;
            }
        }
        return interceptOnIntercept || result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float curX, curY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Distances restart with each gesture and add up absolute steps, so back-and-forth
                // movement still counts toward the totals.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                curX = ev.getX();
                curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // For example, 10 px across and 4 px down gives 10 > 4, so the pager scrolls and
                // the parent is blocked. When vertical travel leads, the event goes to
                // super.onTouchEvent below without blocking the parent.
                if (xDistance > yDistance) {
                    super.onTouchEvent(ev);
                    if (mInterceptTouchCallback != null) {
                        mInterceptTouchCallback.onHorizontalMove(true);
                    }
                    setParentScrollable(false);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            // Up and cancel always release the parent and clear the callback's horizontal flag,
            // whichever direction the gesture took.
            case MotionEvent.ACTION_CANCEL:
                if (mInterceptTouchCallback != null) {
                    mInterceptTouchCallback.onHorizontalMove(false);
                }
                setParentScrollable(true);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIsWrapParent) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child gets the pager's width spec and an UNSPECIFIED height, so it reports
                // its natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height)
                    height = h;
            }
            int pointIndexHeight = 30;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) + pointIndexHeight;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void setParentScrollable(boolean flag) {
        // The parent is cast to ViewGroup. Passing false here stops the parent and its ancestors
        // from intercepting touch events for the current gesture.
        ViewGroup parent = (ViewGroup) this.getParent();
        parent.requestDisallowInterceptTouchEvent(!flag);
    }

    public void setInterceptTouchCallback(LoadMoreListView.InterceptTouchCallback interceptTouchCallback) {
        mInterceptTouchCallback = interceptTouchCallback;
    }

    public void setIsWrapParent(boolean wrapParent) {
        mIsWrapParent = wrapParent;
    }

}

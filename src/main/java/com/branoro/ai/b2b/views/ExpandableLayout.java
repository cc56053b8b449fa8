/*
 * A vertical layout whose children from XML are collapsible content, preceded by a header row
 * built in code with a title and a spinner. Tapping the header toggles every child after the
 * header between shown and gone. show and hide notify a listener before and after the change. The
 * header is added only when inflation finishes, and the content starts collapsed at that point.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可展开的列表区：标题栏（文字和加载圈）常显，点标题展开/收起布局里的内容（如网络列表）。
 */
public class ExpandableLayout extends LinearLayout {

    public interface ExpandableLayoutListener {
        void startExpand();

        void startCollapse();

        void onExpanded();

        void onCollapsed();
    }

    private final TextView mTitle;
    private final ProgressBar mLoading;
    private final LinearLayout mHeader;
    private ExpandableLayoutListener mListener;
    private boolean mOpened;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp in pixels, used for the header padding (half of it above and below) and for the 32
        // dp square spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER_VERTICAL);
        mHeader.setPadding(padding, padding / 2, padding, padding / 2);
        mTitle = new TextView(context);
        // Zero width with weight 1 lets the title take all the width the spinner leaves.
        mHeader.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(GONE);
        mHeader.addView(mLoading, new LayoutParams(padding * 2, padding * 2));
        mHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header goes in at index 0 after inflation, so children 1 and up are exactly the
        // inflated content.
        addView(mHeader, 0);
        setContentVisibility(GONE);
    }

    private void setContentVisibility(int visibility) {
        // Starts at 1 so the header itself stays visible.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public void setOnExpandListener(ExpandableLayoutListener listener) {
        mListener = listener;
    }

    /**
     * The listener gets startExpand before the content appears and onExpanded after it; calling
     * show while already open runs both callbacks again.
     */
    public void show() {
        if (mListener != null) {
            mListener.startExpand();
        }
        setContentVisibility(VISIBLE);
        mOpened = true;
        if (mListener != null) {
            mListener.onExpanded();
        }
    }

    /**
     * Mirrors show: startCollapse runs before the content is hidden and onCollapsed after it.
     */
    public void hide() {
        if (mListener != null) {
            mListener.startCollapse();
        }
        setContentVisibility(GONE);
        mOpened = false;
        if (mListener != null) {
            mListener.onCollapsed();
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void startLoading() {
        mLoading.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        mLoading.setVisibility(GONE);
    }

    public void updateTitleText(String text) {
        mTitle.setText(text);
    }
}

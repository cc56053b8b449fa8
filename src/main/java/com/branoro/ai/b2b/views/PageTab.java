/*
 * Builds a horizontal row of equal-width tabs from a list of icon and title pairs and keeps one
 * tab marked as selected. Each tab is a column with an icon on top, carrying a hidden red dot in
 * its top-right corner, and a title below. Tapping a tab marks it and then tells the listener its
 * index. The tab views and their dots sit in two lists with matching indices, which setCurrentItem
 * and setRedTipStatus use.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar under the main pages: one icon with a title per tab, the selected one marked, and
 * a red dot per tab for news.
 */
public class PageTab extends LinearLayout {

    public static class TabInfo {
        public int iconResId;
        public String title;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    /**
     * Tab roots and their red dots are added together, so index i of each list belongs to tab i.
     */
    private final List<View> mTabs = new ArrayList<View>();
    private final List<View> mRedTips = new ArrayList<View>();
    private OnTabSelectedListener mListener;
    /**
     * The selected index is stored even before any tabs exist, so addTabs can apply it afterwards.
     */
    private int mCurrent = 0;

    public PageTab(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public PageTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void addTabs(ArrayList<TabInfo> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            // The index each tab reports is its position in the list passed to this call.
            addTab(tabs.get(i), i);
        }
        setCurrentItem(mCurrent);
    }

    private void addTab(TabInfo info, final int index) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);

        FrameLayout iconBox = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(info.iconResId);
        iconBox.addView(icon);
        View redTip = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redTip.setBackground(dot);
        redTip.setVisibility(GONE);
        int dotSize = dp(8);
        // An 8 dp dot pinned to the top-right corner of the icon box, over the icon.
        iconBox.addView(redTip, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        tab.addView(iconBox);

        TextView title = new TextView(context);
        title.setText(info.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is marked before the listener runs, so the listener already sees the new
                // selection.
                setCurrentItem(index);
                if (mListener != null) {
                    mListener.onTabSelected(index);
                }
            }
        });
        // Zero width with weight 1 splits the bar evenly among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mTabs.add(tab);
        mRedTips.add(redTip);
    }

    /** Marks the tab as selected (kept for tabs added later). */
    public void setCurrentItem(int index) {
        mCurrent = index;
        for (int i = 0; i < mTabs.size(); i++) {
            setSelectedDeep(mTabs.get(i), i == index);
        }
    }

    /**
     * Selection is pushed down to every descendant so selector drawables on the icons react, and
     * each TextView turns blue when selected or grey otherwise.
     */
    private void setSelectedDeep(View view, boolean selected) {
        view.setSelected(selected);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(selected ? 0xFF1E88E5 : 0xFF9E9E9E);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setSelectedDeep(group.getChildAt(i), selected);
            }
        }
    }

    public void setRedTipStatus(int index, boolean show) {
        // Indices outside the added tabs are ignored.
        if (index >= 0 && index < mRedTips.size()) {
            mRedTips.get(index).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 1.33 is 10.64,
        // which becomes 11 rather than 10.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

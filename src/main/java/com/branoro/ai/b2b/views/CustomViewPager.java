/*
 * A plain ViewPager subclass that adds no behaviour of its own and keeps only the two standard
 * constructors.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the appliance cards.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

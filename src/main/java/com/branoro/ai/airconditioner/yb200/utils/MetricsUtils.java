/*
 * Converts between dp, sp and pixels using the context's display density or scaled density,
 * rounding to the nearest int. If reading the metrics throws, each method falls back to a fixed
 * factor: 2 for dp and 1 for sp.
 */
package com.branoro.ai.airconditioner.yb200.utils;

import android.content.Context;

public class MetricsUtils {
    /**
     * dp to px
     */
    public static int Dp2Px(Context context, float dp) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results: 3dp at density 1.5 is 4.5,
            // plus 0.5 gives 5.0, so 5px.
            return (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            // Fallback assumes density 2, so 10dp becomes 20px.
            return (int) (dp * 2.0f + 0.5f);
        }
    }

    /**
     * px to  dp.
     */
    public static int Px2Dp(Context context, float px) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (px / scale + 0.5f);
        } catch (Exception e) {
            return (int) (px / 2 + 0.5f);
        }
    }

    /**
     * px to sp.
     */
    public static int px2sp(Context context, float pxValue) {
        try {
            final float fontScale;
            fontScale = context.getResources().getDisplayMetrics().scaledDensity;
            return (int) (pxValue / fontScale + 0.5f);
        } catch (Exception e) {
            return (int) (pxValue + 0.5f);
        }
    }

    /**
     * sp to px.
     */
    public static int sp2px(Context context, float spValue) {
        try {
            final float fontScale;
            fontScale = context.getResources().getDisplayMetrics().scaledDensity;
            return (int) (spValue * fontScale + 0.5f);
        } catch (Exception e) {
            return (int) (spValue * 1 + 0.5f);
        }
    }
}

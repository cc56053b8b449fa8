/*
 * Paints this layout's background as a vertical gradient whose colour follows a ViewPager swipe
 * between pages. setBaseColorList supplies one ExDataDevice per page and paints page 0.
 * onPageScrolled works out the swipe direction from the pixel offset and, when the direction or
 * page changes, builds a 50-step colour ramp between the current and next page's endColor. It then
 * takes the step that matches the offset and passes it to setBg. setBg draws the gradient and
 * reports its top colour to the listener.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomReinly extends RelativeLayout {
    private List<Integer> colorList;
    /**
     * Number of colours in each ramp. The offset fraction times this count gives the ramp index, 0
     * to 49.
     */
    private static final int COLOR_SPLIT = 50;
    /**
     * The colour currently painted. Its alpha is ignored because setBg sets its own alphas.
     */
    private int color = 0x1697E6;
    /**
     * Previous pixel offset, compared with the new one to tell the swipe direction.
     */
    private float lastValue = 0;
    private boolean isLeft = true;
    private boolean lastLeft = false;
    /**
     * -1 matches no page, so the first scroll always builds a ramp.
     */
    private int lastPosition = -1;
    private int size = 0;

    public CustomReinly(Context context) {
        super(context);
    }

    public CustomReinly(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<ExDataDevice> exDataDevices = new ArrayList<>();

    /**
     * The list must be non-empty, or get(0) throws. The float round trip keeps page 0's red, green
     * and blue and drops its alpha. The final call paints page 0 and builds the first ramp.
     */
    public void setBaseColorList(List<ExDataDevice> colorList) {
        this.exDataDevices = colorList;

        int base = colorList.get(0).endColor;
        float[] f = {Color.red(base) / 255f, Color.green(base) / 255f, Color.blue(base) / 255f};
        color = Color.rgb((int) (f[0] * 255), (int) (f[1] * 255), (int) (f[2] * 255));
        onPageScrolled(0, 0, 0);
    }

    ViewPagerBackgroundListener backgroundListener = null;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A zero offset means the pager rests on a page. Setting lastLeft opposite to isLeft
        // forces the next scroll to rebuild the ramp.
        if (positionOffsetPixels == 0) {
            lastValue = 0;
            isLeft = true;
            lastLeft = false;
        }

        if (lastValue > positionOffsetPixels) {//right
            isLeft = false;
        } else if (lastValue < positionOffsetPixels) {//left
            isLeft = true;
        } else if (lastValue == positionOffsetPixels) {
        }
        //当左右滑动状态改变时
        if (isLeft != lastLeft || position != lastPosition) {
            // The ramp always runs from page position's colour towards page position+1's colour.
            // The rightward ramp is built backwards and then reversed, so the same index means the
            // same blend in both directions. On the last page no ramp is built, and the previous
            // one stays in colorList.
            if (isLeft && position < exDataDevices.size() - 1) {//left
                colorList = addTwoColor(
                        exDataDevices.get(position).endColor,
                        exDataDevices.get(position + 1).endColor,
                        COLOR_SPLIT
                );
            } else if (!isLeft && position < exDataDevices.size() - 1) {//right
                colorList = addTwoColor(
                        exDataDevices.get(position + 1).endColor,
                        exDataDevices.get(position).endColor,
                        COLOR_SPLIT
                );
                Collections.reverse(colorList);
            } else if (position >= exDataDevices.size() - 1) {//be the last
            }
            lastLeft = isLeft;
            lastPosition = position;
        }

        lastValue = positionOffsetPixels;

        // For example, offset 0.3 gives index 15 and 0.99 gives 49. An offset of 0 keeps the
        // current colour.
        int index = (int) (Math.abs(positionOffset) * COLOR_SPLIT);
        if (Math.abs(positionOffset) == 0) {
        } else if (Math.abs(positionOffset) < 0.5) {
            if (colorList != null && colorList.size() > index) {
                color = colorList.get(index);
            }
        } else {
            if (colorList != null && colorList.size() > index) {
                color = colorList.get(index);
            }
        }
        setBg(color);


    }

    /**
     * Draws three stops of one colour at alphas 170, 180 and 250 (of 255), top to bottom. The top
     * colour is stored in startColor and sent to the listener.
     */
    public void setBg(int startColor) {
        int start = Color.argb(170, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
        int center = Color.argb(180, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
        int end = Color.argb(250, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
        this.startColor = start;
        if (backgroundListener != null) {
            backgroundListener.onBackgroundChange(start);
        }
        GradientDrawable mBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{start,
                        center,
                        end});
        setBackgroundDrawable(mBackground);
    }

    /**
     * Linear blend over step entries: entry j = c1 - (c1 - c2) * j / step per channel, so entry 0
     * is baseColor1 and baseColor2 itself is never reached. With red going from 1.0 to 0.0 and
     * step 50, entry 25 gives 0.5, which becomes (int) 127.5 = 127.
     */
    private List<Integer> addTwoColor(int baseColor1, int baseColor2, int step) {
        List<Integer> colorList = new ArrayList<>();
        float[] base1 = getRGBColorComponents(baseColor1, null);
        float[] base2 = getRGBColorComponents(baseColor2, null);
        int color;
        float[] base;
        for (int j = 0; j < step; j++) {
            base = new float[3];
            for (int i = 0; i < 3; i++) {
                base[i] = base1[i] - (base1[i] - base2[i]) * j / step;
            }
            color = Color.rgb((int) (base[0] * 255), (int) (base[1] * 255), (int) (base[2] * 255));
            colorList.add(color);
        }
        return colorList;

    }

    //分割rgb通道
    public float[] getRGBColorComponents(int color, float[] compArray) {
        float[] tmp;
        if (compArray == null) {
            tmp = new float[3];
        } else {
            tmp = compArray;
        }

        tmp[0] = Color.red(color) / 255f;
        tmp[1] = Color.green(color) / 255f;
        tmp[2] = Color.blue(color) / 255f;
        return tmp;
    }

    public interface ViewPagerBackgroundListener {
        void onBackgroundChange(int color);
    }

    public void setOnBackgroundChange(ViewPagerBackgroundListener listener) {
        backgroundListener = listener;
    }

    /**
     * Top colour most recently painted by setBg. The setCurBg methods do not change it.
     */
    public int startColor = 0;

    /**
     * Two-stop gradient at alphas 120 and 250. Unlike setBg, it neither notifies the listener nor
     * updates startColor.
     */
    public void setCurBg(int startColor) {
        int start = Color.argb(120, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
        int end = Color.argb(250, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
        GradientDrawable mBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{start,
                        end});
        setBackgroundDrawable(mBackground);
    }

    /**
     * Top stop from startColor at alpha 200, bottom stop from endColor at alpha 250. No listener
     * call.
     */
    public void setCurBg(int startColor, int endColor) {
        int start = Color.argb(200, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
        int end = Color.argb(250, Color.red(endColor), Color.green(endColor), Color.blue(endColor));
        GradientDrawable mBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{start,
                        end});
        setBackgroundDrawable(mBackground);
    }

}

/*
 * Draws three concentric filled circles that grow from the centre to half the shorter side while
 * fading out, spaced a third of a cycle apart. After start, each frame advances the shared phase
 * and schedules the next frame, until the view is detached from its window.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 从中心向外扩散、逐渐变淡的水波纹，配网等待时作背景。
 */
public class CircleWaveView extends View {

    private static final int WAVE_COUNT = 3;
    private static final long FRAME_DELAY = 50L;
    private static final float STEP = 0.01f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mWaveColor = Color.rgb(0x2d, 0x9c, 0xf0);
    private float mPhase;
    private boolean mRunning;

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setWaveColor(int color) {
        mWaveColor = color;
        invalidate();
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Each wave's own place in the cycle: with phase 0.5, wave 1 sits at (0.5 + 1/3) % 1 ≈
            // 0.83 and is drawn at 83% of the maximum radius.
            float fraction = (mPhase + (float) i / WAVE_COUNT) % 1f;
            mPaint.setColor(mWaveColor);
            // Alpha falls from 127 at the centre to 0 at the edge; it is set after setColor
            // because setColor also replaces the alpha.
            mPaint.setAlpha((int) (255 * (1 - fraction) / 2));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
        if (mRunning) {
            // A step of 0.01 every 50 ms makes one full cycle take 100 frames, about 5 seconds
            // plus drawing time.
            mPhase = (mPhase + STEP) % 1f;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}

/*
 * Draws a ring made of a full background circle with a progress arc over it that starts at the top
 * and runs clockwise, optionally with the percentage in the middle. Progress is a fraction from 0
 * to 1. animate drives it through setProgress with an ObjectAnimator over a given time. This
 * instance keeps only one animator, so a new call or stopAnimation cancels the previous one
 * without callbacks.
 */
package com.branoro.ai.b2b.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：背景圆环上画已完成的弧，可在中间显示百分比。配网进度由 animate() 在给定时长内推到目标值。
 */
public class HoloCircularProgressBar extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mProgress;
    private float mMarkerProgress;
    private boolean mTextVisible;
    private boolean mMarkerEnabled = true;
    private boolean mThumbEnabled = true;
    private ObjectAnimator mAnimator;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6 dp stroke in pixels, used for both rings.
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mBackgroundPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setColor(Color.GREEN);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(32 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mProgressPaint.getStrokeWidth();
        // The bounds are inset by the stroke width so the stroke, centred on the arc line, stays
        // inside the view.
        mCircleBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
        // -90 degrees is 12 o'clock; a progress of 0.25 sweeps 90 degrees to 3 o'clock.
        canvas.drawArc(mCircleBounds, -90, 360 * mProgress, false, mProgressPaint);
        if (mTextVisible) {
            mTextPaint.setColor(mProgressPaint.getColor());
            // The percent is truncated, so 0.456 shows 45%; subtracting half of ascent plus
            // descent centres the glyphs vertically on the middle.
            canvas.drawText((int) (mProgress * 100) + "%", getWidth() / 2f,
                    getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    public float getProgress() {
        return mProgress;
    }

    /** 0 到 1 */
    public void setProgress(float progress) {
        // Clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    public void setTextVisible(boolean visible) {
        mTextVisible = visible;
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        mMarkerEnabled = enabled;
    }

    public void setThumbEnabled(boolean enabled) {
        mThumbEnabled = enabled;
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    /** 在 duration 毫秒内把 progressBar 推到 progress；结束时回调 listener.onAnimationEnd */
    public void animate(HoloCircularProgressBar progressBar, Animator.AnimatorListener listener, float progress, int duration) {
        // Cancels this instance's previous animation first, without its callbacks, so only the
        // newest listener hears an end.
        stopAnimation();
        progressBar.mMarkerProgress = progress;
        // The property name "progress" makes the animator call setProgress on the target each
        // frame, so clamping and redraw apply; it starts from the target's current value.
        mAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progressBar.getProgress(), progress);
        mAnimator.setDuration(duration);
        mAnimator.addListener(listener);
        mAnimator.start();
    }

    /** 停止进度动画，不再回调 */
    public void stopAnimation() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, because cancel would otherwise report
            // onAnimationCancel and onAnimationEnd to them.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** 进度归零 */
    public void cancelProgress() {
        setProgress(0);
    }
}

/*
 * Draws seven sine-wave outlines as a voice-level animation, with an optional text tip at the top.
 * setAValue turns one input level into a chain of amplitudes, each a fixed dp step below the one
 * before and floored at 1 dp. postWave(true) starts a runnable that rebuilds every path through
 * calculatePath and invalidates about every 16 ms; postWave(false) cancels it. startWave derives
 * the wavelength and edge coordinates from the laid-out size, so the paths only get real geometry
 * once the view has a non-zero width. Only the two-argument constructor sets up the text paint and
 * the wave paint.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.ai.b2b.R;

public class Wave extends View {
	/**
	 * Alpha on the 0 to 255 scale for the wave strokes; 50 leaves them mostly transparent.
	 */
	public final int DEFAULT_WAVE_ALPHA = 50;
	private final double PI2 = 2 * Math.PI;

	// 是否显示说话提示
	private boolean tip;
	private Paint paint;
	private String speakTip = "请说话";
	/**
	 * 控件四条边的坐标
	 */
	private int top, left, right, bottom;
	// 波形默认的振幅
	private int amplitudeAbove=1, amplitudeBlow=1, amplitudeMiddle = 1,amplitudeMiddle2=1,amplitudeMiddle3=1,amplitudeMiddle4=1;
	// 波长
	private float mWaveLength;
	// 波长相对控件宽度的比率
	private float mWaveMultiple;
	/**
	 * Angular frequency in radians per pixel, equal to 2π divided by mWaveLength. It stays zero
	 * until startWave sees a width, so until then every wave is a flat horizontal line.
	 */
	private double omega;
	// 绘制的最右X坐标
	private float mMaxRight;
	// 绘制的步长
	private float X_SPACE = 30;
	// 波形的路点
	private Path mAboveWavePath = new Path();
	private Path mBlowWavePath = new Path();
	private Path mMiddleWavePath = new Path();
	private Path mMiddleWavePath2 = new Path();
	private Path mMiddleWavePath3 = new Path();
	private Path mMiddleWavePath4 = new Path();
	private Path mMiddleWavePath5 = new Path();
	/**
	 * One stroke paint shared by all seven paths, configured in initializePainters.
	 */
	private Paint mWavePaint = new Paint();
	/**
	 * The current frame loop. postWave(true) removes the previous loop before replacing it, so
	 * only one loop runs at a time.
	 */
	private RefreshProgressRunnable mRefreshProgressRunnable;
	// 尺寸波长
	private float waveLength = 0.6F;
	// 波形的相位偏移
	private float mOffset = 0.3F;

	public Wave(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.tip = false;
	}

	public Wave(Context context, AttributeSet attrs) {
		// Delegates with the theme attribute as the default style, then builds the tip paint as 40
		// px white text.
		this(context, attrs, R.attr.waveViewStyle);
		paint = new Paint();
		paint.setTextSize(40);
		paint.setColor(Color.WHITE);
		initializeWaveSize();
		initializePainters();
	}

	/**
	 * Converts dp to px, rounding to the nearest pixel. For example, 25 dp at density 2.0 gives
	 * (int) 50.5 = 50.
	 */
	public static int dip2px(android.content.Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void toggleSpeakTip(boolean show) {
		this.tip = show;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tip) {
			// The x position centres the tip text across the view's width, and 40 is the y of the
			// text baseline.
			canvas.drawText(speakTip, (right - left - paint.measureText(speakTip)) / 2, 40, paint);
		}
		// The paths are stroked, not filled, so each one draws as an outline, including the
		// segments that run down to the bottom corners.
		canvas.drawPath(mBlowWavePath, mWavePaint);
		canvas.drawPath(mAboveWavePath, mWavePaint);
		canvas.drawPath(mMiddleWavePath, mWavePaint);
		canvas.drawPath(mMiddleWavePath2, mWavePaint);
		canvas.drawPath(mMiddleWavePath3, mWavePaint);
		canvas.drawPath(mMiddleWavePath4, mWavePaint);
		canvas.drawPath(mMiddleWavePath5, mWavePaint);
	}

	/**
	 * 初始化波长缩放比率
	 */
	public void initializeWaveSize() {
		// 默认60%的宽度
		mWaveMultiple = waveLength;
	}

	/**
	 * 初始化波形画笔
	 */

	public void initializePainters() {
		mWavePaint.setColor(Color.WHITE);
		mWavePaint.setAlpha(DEFAULT_WAVE_ALPHA);
		mWavePaint.setStyle(Paint.Style.STROKE);
		mWavePaint.setStrokeWidth(5);
		mWavePaint.setAntiAlias(true);
	}

	/**
	 * The same 25 dp upper limit that setAValue clamps to, converted to pixels.
	 */
	public int getMaxYValue() {
		return dip2px(getContext(), 25);
	}

	/**
	 * 设置波形的高度
	 * 
	 * @param a {@link Integer} aValue
	 */
	public void setAValue(int a) {
		int aValue = a;
		// Clamps the level to the range 1 to 25 dp. Any value at or below zero becomes 1 dp.
		if (aValue > dip2px(getContext(), 25)) {
			aValue = dip2px(getContext(), 25);
		} else if (aValue <= 0) {
			aValue = dip2px(getContext(), 1);
		}
		amplitudeAbove = aValue;
		// Each further amplitude is a growing dp step below the one before: 6, 9, 13, 17 and 21
		// dp. At density 1 with a = 25, the chain is 25, 19, 10, -3, -20 and -41, and the last
		// three are then raised to 1.
		amplitudeBlow = amplitudeAbove - dip2px(getContext(), 6);
		amplitudeMiddle = amplitudeBlow - dip2px(getContext(), 9);
		amplitudeMiddle2 = amplitudeMiddle - dip2px(getContext(), 13);
		amplitudeMiddle3 = amplitudeMiddle2 - dip2px(getContext(), 17);
		amplitudeMiddle4 = amplitudeMiddle3 - dip2px(getContext(), 21);
		// The floors are applied only after the whole chain is computed, so later steps subtract
		// from unfloored negative values. The end result for each of them is still 1 dp.
		if (amplitudeBlow <= 0) {
			amplitudeBlow = dip2px(getContext(), 1);
		}
		if (amplitudeMiddle <= 0) {
			amplitudeMiddle = dip2px(getContext(), 1);
		}
		if (amplitudeMiddle2 <= 0) {
			amplitudeMiddle2 = dip2px(getContext(), 1);
		}
		if (amplitudeMiddle3 <= 0) {
			amplitudeMiddle3 = dip2px(getContext(), 1);
		}
		if (amplitudeMiddle4 <= 0) {
			amplitudeMiddle4 = dip2px(getContext(), 1);
		}
	}

	/**
	 * 计算路径
	 */

	private void calculatePath() {
		// Refreshes the geometry first, so a size change is picked up on the next frame.
		startWave();
		mAboveWavePath.reset();
		mBlowWavePath.reset();
		mMiddleWavePath.reset();
		mMiddleWavePath2.reset();
		mMiddleWavePath3.reset();
		mMiddleWavePath4.reset();
		mMiddleWavePath5.reset();
		// 波形1
		mAboveWavePath.moveTo(left, bottom);
		// x starts 100 px left of the origin and runs one step past the right edge, so the curve
		// spans the whole width. The centre line sits 25 dp down, matching the maximum amplitude,
		// so the highest peak reaches y = 0.
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			// mOffset stays fixed here, so successive frames differ only when the amplitudes or
			// the size change.
			float y = (float) (amplitudeAbove * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mAboveWavePath.lineTo(x, y);
		}
		mAboveWavePath.lineTo(right, bottom);

		// 波形2
		mBlowWavePath.moveTo(left, bottom);
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			float y = (float) (amplitudeBlow * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mBlowWavePath.lineTo(x, y);
		}
		mBlowWavePath.lineTo(right, bottom);

		// 波形3
		mMiddleWavePath.moveTo(left, bottom);
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			float y = (float) (amplitudeMiddle * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mMiddleWavePath.lineTo(x, y);
		}
		mMiddleWavePath.lineTo(right, bottom);

		// 波形4...
		mMiddleWavePath2.moveTo(left, bottom);
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			float y = (float) (amplitudeMiddle2 * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mMiddleWavePath2.lineTo(x, y);
		}
		mMiddleWavePath2.lineTo(right, bottom);

		// 波形5...
		mMiddleWavePath3.moveTo(left, bottom);
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			float y = (float) (amplitudeMiddle3 * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mMiddleWavePath3.lineTo(x, y);
		}
		mMiddleWavePath3.lineTo(right, bottom);

		// 波形6...
		mMiddleWavePath4.moveTo(left, bottom);
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			float y = (float) (amplitudeMiddle4 * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mMiddleWavePath4.lineTo(x, y);
		}
		mMiddleWavePath4.lineTo(right, bottom);

		// 波形7...
		mMiddleWavePath5.moveTo(left, bottom);
		for (float x = -100.0F; x <= mMaxRight; x += X_SPACE) {
			float y = (float) (amplitudeBlow * Math.sin(omega * x + mOffset) + dip2px(getContext(), 25));
			mMiddleWavePath5.lineTo(x, y);
		}
		mMiddleWavePath5.lineTo(right, bottom);

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * false stops the loop. true first removes any running loop, so repeated calls never stack
	 * several frame loops.
	 */
	public void postWave(boolean wave) {
		if (!wave) {
			removeCallbacks(mRefreshProgressRunnable);
		} else {
			removeCallbacks(mRefreshProgressRunnable);
			mRefreshProgressRunnable = new RefreshProgressRunnable();
			post(mRefreshProgressRunnable);
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private class RefreshProgressRunnable implements Runnable {

		@Override
		public void run() {
			// Locks on the view itself. The loop runs on the UI thread because it is scheduled
			// with post.
			synchronized (Wave.this) {
				long start = System.currentTimeMillis();
				calculatePath();
				invalidate();
				// Aims for a 16 ms frame period by subtracting the time spent computing; a
				// negative remainder becomes 0, so the next frame is posted at once. For example,
				// 5 ms of work gives an 11 ms delay.
				long gap = 16 - (System.currentTimeMillis() - start);
				postDelayed(this, gap < 0 ? 0 : gap);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			// mWaveLength stays 0 until a width is known, so the geometry is computed once when
			// focus arrives before the first frame.
			if (mWaveLength == 0) {
				startWave();
			}
		}
	}

	private void startWave() {
		// Before layout getWidth is 0. Skipping in that case keeps the previous geometry instead
		// of deriving a zero wavelength.
		if (getWidth() != 0) {
			int width = getWidth();
			// For example, a width of 1000 px with the 0.6 multiple gives a 600 px wavelength and
			// omega = 2π/600.
			mWaveLength = width * mWaveMultiple;
			top = getTop();
			left = getLeft();
			right = getRight();
			// bottom is two pixels below the view's bottom position, and mMaxRight is one X_SPACE
			// step past the right position, so the path ends reach just beyond both.
			bottom = getBottom() + 2;
			mMaxRight = right + X_SPACE;
			omega = PI2 / mWaveLength;
		}
	}
}

/*
 * Draws the scan frame from CameraManager's framing rectangle over the preview: four translucent
 * rectangles mask the area around it, a white outline marks it, and a green line moves down it 6
 * pixels per draw, wrapping at the frame height. Each onDraw schedules a redraw of just the frame
 * area 80 ms later, which keeps the line moving.
 */
package com.branoro.ai.b2b.scancode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩，框内一条上下移动的扫描线。
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 80L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int LASER_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        // Nothing is drawn until CameraManager.init has run.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);

        // Example: with a 702-pixel frame the offset goes 6, 12, ..., 696, then (696 + 6) % 702 =
        // 0, back at the top.
        laserOffset = (laserOffset + LASER_STEP) % frame.height();
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame.left + 2, frame.top + laserOffset - 1, frame.right - 1, frame.top + laserOffset + 2, paint);

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }
}

/*
 * Draws a circular download indicator: a background bitmap centred in the view, shrunk to fit when
 * it is larger than the view, with a download icon on top while progress is 0, or a clockwise arc
 * plus a percentage label once progress is above 0. Radius, stroke width and the three colours are
 * read from XML attributes in the constructor, and the paints are built from them. The two bitmaps
 * are decoded lazily in onDraw and shared between instances through static weak references.
 * setProgress stores the value and posts a redraw, so it can be called from any thread.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.ai.b2b.R;

import java.lang.ref.WeakReference;

public class CircleProgress extends View{
    // 画笔：背景、文字、圆弧
    private Paint mCirclePaint, mTextPaint,mRingPaint;
    //颜色：圆弧，背景，字体
    private int mRingColor,mCircleColor, mFontColor;
    // 当前进度、总进度
    private int mProgress, mTotalProgress = 100;
    //内圆半径
    private float mRadius;
    //圆环弧线宽
    private float mStrokeWidth;
    //圆环半径
    private float mRingRadius;
    private int mXCenter, mYCenter;
    private float mTxtHeight, mTxtWidth;

    /**
     * Shared by all instances, so a bitmap is decoded again only after every view has released it
     * and it has been collected.
     */
    private static WeakReference<Bitmap> bitmapR = null;
    private static WeakReference<Bitmap> cloudBitmapR = null;
    /**
     * Strong per-view references that keep the shared bitmaps alive while this view exists.
     */
    private Bitmap bitmap = null;
    private Bitmap cloudBitmap = null;

    public CircleProgress(Context context, AttributeSet attrs){
        super(context, attrs);
        //从xml布局读取属性
        initAttrs(context, attrs);
        //设定画笔
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);

        // 属性索引：半径、弧宽、背景色、圆环色、字体色
        mRadius = typeArray.getDimension(0,80);
        mStrokeWidth = typeArray.getDimension(1,10);
        mCircleColor = typeArray.getColor(2, Color.WHITE);
        mRingColor = typeArray.getColor(3, Color.WHITE);
        mFontColor = typeArray.getColor(4, Color.WHITE);

        // The ring is centred on the middle of the stroke, so its inner edge touches the inner
        // circle; radius 80 and stroke 10 give 85, and the stroke spans 80 to 90.
        mRingRadius = mRadius + mStrokeWidth / 2;

        // Returns the TypedArray for reuse; it must not be read after this.
        typeArray.recycle();
    }


    private void initVariable() {
        //背景
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        //圆环
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        //设置画笔的粗细
        mRingPaint.setStrokeWidth(mStrokeWidth);
        //字体
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mFontColor);
        // Text scales with the circle; a radius of 80 gives 40 px text.
        mTextPaint.setTextSize(mRadius / 2);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up, used later to place the baseline.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

    }

    private Rect scaleRectSrc = new Rect();
    private RectF scaleRectDst = new RectF();
    @Override
    protected void onDraw(Canvas canvas){
        // Recomputed on every draw, so the drawing follows size changes.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // Lookup order: this view's own reference, then the shared weak reference, and only then a
        // fresh decode that is published for other instances.
        if(bitmap == null) {
            if(bitmapR != null) {
                bitmap = bitmapR.get();
            }

            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_progress_view);
                bitmapR = new WeakReference<>(bitmap);
            }
        }

        if(cloudBitmap == null) {
            if(cloudBitmapR != null) {
                cloudBitmap = cloudBitmapR.get();
            }

            if(cloudBitmap == null) {
                cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_progress_download_icon);
                cloudBitmapR = new WeakReference<>(cloudBitmap);
            }
        }

        // Never enlarges; picks the smaller of the width and height ratios when the bitmap is too
        // big. A 100×200 view with a 200×100 bitmap gives 0.5 from the width, and the height
        // already fits.
        float scale = 1;
        if(getWidth() < bitmap.getWidth()) {
            scale = (float)getWidth() / bitmap.getWidth();
        }
        if(getHeight() < bitmap.getHeight()) {
            float scaleTmp = (float)getHeight() / bitmap.getHeight();
            if(scaleTmp < scale) {
                scale = scaleTmp;
            }
        }

        // Exact comparison works because scale only leaves 1 when a smaller ratio was assigned.
        if(scale == 1) {
            canvas.drawBitmap(bitmap, mXCenter - bitmap.getWidth()/2, mYCenter - bitmap.getHeight()/2, null);

            // Negative progress draws neither the icon nor the arc, only the background.
            if(mProgress == 0) {
                canvas.drawBitmap(cloudBitmap, mXCenter - cloudBitmap.getWidth()/2, mYCenter - cloudBitmap.getHeight()/2, null);
            }

            if(mProgress > 0){
                // Square bounding box of side 2 × mRingRadius around the view centre, so drawArc
                // traces a circle.
                RectF oval = new RectF();
                oval.left = (mXCenter - mRingRadius) ;
                oval.top = (mYCenter - mRingRadius);
                oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
                oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
                //绘制百分比圆圈，
                canvas.drawArc(oval, -90,  ((float)mProgress/mTotalProgress) * 360 , false, mRingPaint);
                String txt = mProgress + "%";
                mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
                //文字居中
                canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
            }
        }else {
            // left and top stay 0 from construction, so setting right and bottom selects the whole
            // bitmap; the reused rects avoid allocating on every frame.
            scaleRectSrc.bottom = bitmap.getHeight();
            scaleRectSrc.right = bitmap.getWidth();
            float scaleW = bitmap.getWidth() * scale;
            float scaleH = bitmap.getHeight() * scale;
            scaleRectDst.left = mXCenter - scaleW / 2;
            scaleRectDst.top = mYCenter - scaleH / 2;
            scaleRectDst.right = scaleRectDst.left + scaleW;
            scaleRectDst.bottom = scaleRectDst.top + scaleH;
            canvas.drawBitmap(bitmap, scaleRectSrc, scaleRectDst, null);

            if(mProgress == 0) {
                // The same rects are overwritten for the icon's own size.
                scaleRectSrc.bottom = cloudBitmap.getHeight();
                scaleRectSrc.right = cloudBitmap.getWidth();
                scaleW = cloudBitmap.getWidth() * scale;
                scaleH = cloudBitmap.getHeight() * scale;
                scaleRectDst.left = mXCenter - scaleW / 2;
                scaleRectDst.top = mYCenter - scaleH / 2;
                scaleRectDst.right = scaleRectDst.left + scaleW;
                scaleRectDst.bottom = scaleRectDst.top + scaleH;
                canvas.drawBitmap(cloudBitmap, scaleRectSrc, scaleRectDst, null);
            }

            if(mProgress > 0){
                RectF oval = new RectF();
                // The ring radius uses the same factor as the background so the arc stays on the
                // scaled bitmap.
                float scaleRingRadius = mRingRadius * scale;
                oval.left = (mXCenter - scaleRingRadius) ;
                oval.top = (mYCenter - scaleRingRadius);
                oval.right = scaleRingRadius * 2 + (mXCenter - scaleRingRadius);
                oval.bottom = scaleRingRadius * 2 + (mYCenter - scaleRingRadius);
                //绘制百分比圆圈，
                canvas.drawArc(oval, -90,  ((float)mProgress/mTotalProgress) * 360 , false, mRingPaint);
                String txt = mProgress + "%";
                mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
                //文字居中
                canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
            }
        }
    }

    //提供set方法更新进度
    public void setProgress(int progress){
        // Stored without clamping; a value above 100 sweeps past a full circle.
        mProgress = progress;
        // Safe to call off the UI thread, unlike invalidate.
        postInvalidate();
    }
}

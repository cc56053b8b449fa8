/*
 * An EditText that draws a clear icon near its right edge while it is focused and non-empty;
 * lifting a finger within 8 dp of the icon empties the text. onDraw recomputes mLeft, and
 * onTouchEvent reuses that value, so the hit area follows the last draw. Subclasses can change the
 * icon's margin through the protected setter.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.branoro.ai.b2b.R;

public class EditClearView extends EditText {
	// 清除按钮距离右侧的距离
	protected int mClearBitMapMarginLeft = 20;
	/**
	 * The margin is in dp and takes effect at the next onDraw.
	 */
	protected void setmClearBitMapRightMargin(int rightMargin) {
		this.mClearBitMapMarginLeft = rightMargin;
	}
	// 清除按钮 bitmap 对象
	private Bitmap mClearBitMap;
    // 上下文对象
    private Context mContext;
    // 所有的left
    private float mLeft;

    public EditClearView(Context context) {
        super(context);
        init(context);
    }

    public EditClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditClearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * px to dp
     * @param pxValue
     */
    protected int pxToDp(float pxValue) {
        int result;
        if(mContext==null) {
            // Without a context the pixel value is only truncated.
            result = (int) pxValue;
        } else {
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Casting after adding 0.5 rounds half up for non-negative values.
            result = (int) (pxValue / scale + 0.5f);
        }
        return result;
    }
    /**
     * dp to px
     * @param dpValue
     */
    private int dpToPx(float dpValue) {
        int result;
        if(mContext==null) {
            result = (int) dpValue;
        } else {
            float scale = mContext.getResources().getDisplayMetrics().density;
            result = (int) (dpValue * scale + 0.5f);
        }
        return result;
    }
    /**
     * px to dp
     * @param context
     * @param pxValue
     */
    private int pxToDp(Context context,float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * dp to px
     * @param context
     * @param dpValue
     */
    private int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void init(Context context) {
        mClearBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_clear);
        mContext = context;
        // The width is still 0 during construction, so this value is negative. onDraw recomputes
        // it from the laid-out width before the icon is shown.
        mLeft = pxToDp(context,getWidth()-mClearBitMap.getWidth())-mClearBitMapMarginLeft;
        mLeft = dpToPx(mLeft);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidate();
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked. setText runs before super.onTouchEvent, so the EditText
        // still handles the same event afterward.
        if(event.getAction()== MotionEvent.ACTION_UP){
            int x = (int) event.getX();
            int leftpadding;
            int rightpadding;
                leftpadding = (int) mLeft - dpToPx(8);
                rightpadding = (int) mLeft + mClearBitMap.getWidth() + dpToPx(8);
                // Requiring focus and text matches the conditions under which onDraw shows the
                // icon.
                if(leftpadding<x&&x<rightpadding&&hasFocus()&&!TextUtils.isEmpty(getText())){
                    this.setText("");
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 当内容不为空 并且 文本框获得焦点 执行清除按钮绘制
        if(!TextUtils.isEmpty(getText())&&hasFocus()){
            // 绘制清除按钮
            float mTop = (getHeight() - mClearBitMap.getHeight()) / 2;
            // Example: width 400 px, icon 48 px, density 2, margin 20. pxToDp(352) gives 176,
            // minus 20 gives 156, and dpToPx gives 312 px.
            mLeft = pxToDp(getWidth()-mClearBitMap.getWidth())-mClearBitMapMarginLeft;
            mLeft = dpToPx(mLeft);
            // Adding scrollX keeps the icon fixed on screen while the text scrolls horizontally.
            canvas.drawBitmap(mClearBitMap, mLeft + getScrollX(), mTop, null);
        }
    }

}

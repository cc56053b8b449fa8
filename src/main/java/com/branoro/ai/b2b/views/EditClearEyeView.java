/*
 * An EditText that draws a password visibility toggle at its right edge and, while focused and
 * non-empty, a clear button to its left. onDraw computes both icons' x positions and stores them
 * in fields. onTouchEvent uses those fields as hit areas widened by 8 dp on each side, so hit
 * testing follows the last draw. A release on the clear area empties the text, and a release on
 * the eye area switches between masked and plain text. Each text change forces a redraw, so the
 * clear icon appears and disappears with the content.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.branoro.ai.b2b.R;

public class EditClearEyeView extends EditText {
	// 清除按钮距离右侧的距离
	private float mClearBitMapMarginLeft = 17;
	/**
	 * Gap, in dp, between the eye icon and the right edge.
	 */
	private float mEyeBitMapLeftMarginLeft = 20;
	// 清除按钮 bitmap 对象
	private Bitmap mClearBitMap;
	// 密码明文显示 bitmap对象
	private Bitmap mEyeShowBitMap;
	// 密码密文显示 bitmap对象
	private Bitmap mEyeHideBitMap;
	// 小眼睛按钮 bitmap 对象
	private Bitmap mEyeBitMap;
	// 上下文对象
	private Context mContext;
	// 小眼睛图标的 left 坐标
	private float mEyeLeft = 0;
	private float mClearLeft = 0;
	private float mLeft;

	public EditClearEyeView(Context context) {
		super(context);
		init(context);
	}

	public EditClearEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditClearEyeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * dp to px
	 * 
	 * @param dpValue
	 */
	private float dpToPx(float dpValue) {
		float result;
		if (mContext == null) {
			// Without a context the input is only truncated; no density is applied.
			result = (int) dpValue;
		} else {
			float scale = mContext.getResources().getDisplayMetrics().density;
			// The result stays a float, so the +0.5 shifts the value upward instead of rounding
			// it.
			result = dpValue * scale + 0.5f;
		}
		return result;
	}

	/**
	 * px to dp
	 * 
	 * @param pxValue
	 */
	private float pxToDp(float pxValue) {
		float result;
		if (mContext == null) {
			result = (int) pxValue;
		} else {
			float scale = mContext.getResources().getDisplayMetrics().density;
			result = pxValue / scale + 0.5f;
		}
		return result;
	}

	void init(Context context) {
		mContext = context;
		mEyeShowBitMap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_button_password_show);
		mEyeHideBitMap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_button_password_hide);
		mClearBitMap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.edit_clear);

		// The icon starts as the hide image. The first eye tap decides what to do from the actual
		// transformation method, not from this icon.
		mEyeBitMap = mEyeHideBitMap;
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				invalidate();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An icon hit returns true without calling super, so the EditText never sees that touch.
		boolean flag = true;
		float x = event.getX();
		float rightpadding;
		float leftpadding;
		leftpadding = mClearLeft - dpToPx(8);
		rightpadding = mClearLeft + mClearBitMap.getWidth() + dpToPx(8);
		// The clear area is tested first, so it wins where the two areas overlap. mClearLeft holds
		// the last drawn position, which is 0 before the first draw.
		if (!TextUtils.isEmpty(getText()) && hasFocus() && leftpadding < x && x < rightpadding) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
		} else {
			// 判断坐标是否在小眼睛的范围内
			leftpadding = mEyeLeft - dpToPx(8);
			rightpadding = mEyeLeft + mEyeBitMap.getWidth() + dpToPx(8);
			if (leftpadding < x && x < rightpadding) {
				// Only the release toggles; down and move events inside the eye area are consumed
				// and do nothing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 抬起时判断当前密码模式并替换当前图标
					if (getTransformationMethod().equals(
							HideReturnsTransformationMethod.getInstance())) {
						mEyeBitMap = mEyeHideBitMap;
						setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					} else {
						mEyeBitMap = mEyeShowBitMap;
						setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
					}
					// Moves the cursor to the end after the transformation is swapped.
					this.setSelection(length());
				}
			} else {
				flag = super.onTouchEvent(event);
			}
		}
		return flag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制小眼睛图标
		float mTop = (getHeight() - mEyeBitMap.getHeight()) / 2;
		// Example: width 400 px, icon 48 px, density 2. pxToDp(352) gives 176.5, minus 20 gives
		// 156.5, and dpToPx gives 313.5 px.
		mLeft = pxToDp(getWidth() - mEyeBitMap.getWidth()) - mEyeBitMapLeftMarginLeft;
		mLeft = dpToPx(mLeft);
		mEyeLeft = mLeft;
		// Adding scrollX keeps the icon fixed on screen while the text scrolls horizontally.
		canvas.drawBitmap(mEyeBitMap, mLeft + getScrollX(), mTop, null);
		// 当内容不为空 并且 文本框获得焦点 执行清除按钮绘制
		if (!TextUtils.isEmpty(getText()) && hasFocus()) {
			// 绘制清除按钮 相对 小眼睛图标 水平居左，垂直居中且距离右侧 mClearBitMapMarginLeft 个单位
			mTop = (getHeight() - mClearBitMap.getHeight()) / 2;
			// The clear icon's right edge sits mClearBitMapMarginLeft dp to the left of the eye
			// icon's left edge.
			mLeft = pxToDp(mEyeLeft - mClearBitMap.getWidth())
					- mClearBitMapMarginLeft;
			mClearLeft = dpToPx(mLeft);
			canvas.drawBitmap(mClearBitMap, mClearLeft + getScrollX(), mTop, null);
		}
	}

}

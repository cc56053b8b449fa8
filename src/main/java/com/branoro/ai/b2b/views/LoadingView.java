/*
 * Inflates a message label and an icon, and works as a loading overlay. show makes it visible and
 * starts a rotate animation on the icon, while dismiss stops the animation and sets the view to
 * GONE. While isShowing is set it intercepts every touch meant for its children. onTouchEvent
 * always returns false, so intercepted events are not consumed here and go back up to the parent.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

public class LoadingView extends LinearLayout{
    private TextView mTextView;
    private ImageView mIcon;
    private boolean isShowing;

    public LoadingView(Context context) {
        super(context);
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Nothing is inflated in the layout editor, so mTextView and mIcon stay null there.
        if (!isInEditMode()) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            View parent = mInflater.inflate(R.layout.loading_view, this);
            mTextView = (TextView) parent.findViewById(R.id.textView);
            mIcon = (ImageView) parent.findViewById(R.id.loading_imageView);
        }
    }

    public void setMessage(String message) {
        mTextView.setText(message);
    }

    public void show() {
        isShowing = true;
        setVisibility(View.VISIBLE);
        // The animation is reloaded on every call, so calling show again restarts the rotation.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_state_icon);
        mIcon.startAnimation(rotate);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void dismiss() {
        isShowing = false;
        mIcon.clearAnimation();
        setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isShowing) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

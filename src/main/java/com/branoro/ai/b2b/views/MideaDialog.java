/*
 * A two-button confirmation dialog that stores its message, title, button texts, listeners and
 * optional custom view in fields. It applies them only when onCreate inflates the layout and calls
 * initViews. Because onCreate runs once, when the dialog is first created, setters called after
 * that have no effect on what is shown. The nested Builder only forwards to those setters, and
 * create returns the same instance. Each button dismisses the dialog first, then calls its
 * listener with 0 for the left button or 1 for the right.
 */
package com.branoro.ai.b2b.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

public class MideaDialog extends Dialog {
    private Context mContext;
    private DialogInterface.OnClickListener mListenerLeft;
    /**
     * Inside this Dialog subclass this name refers to DialogInterface.OnClickListener, the same
     * type as the left listener.
     */
    private OnClickListener mListenerRight;
    private String mMessage;
    private String mLeftText;
    private String mRightText;
    /**
     * Single-button mode hides the left button and the divider, and gives the right button the
     * centre background.
     */
    private boolean isSingleButton = false;
    /**
     * When set, the whole button container is hidden.
     */
    private boolean isHideButtons;
    private TextView mTitleTxt;

    public MideaDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessage(int resId) {
        mMessage = mContext.getResources().getString(resId);
    }

    /**
     * Despite the parameter name, this overload takes the button text itself; the int overload
     * below looks up a string resource.
     */
    public void setButton0(String resId, DialogInterface.OnClickListener listener) {
        mLeftText = resId;
        mListenerLeft = listener;
    }

    public void setButton1(String resId, DialogInterface.OnClickListener listener) {
        mRightText = resId;
        mListenerRight = listener;
    }

    public void setButton0(int resid, DialogInterface.OnClickListener listener) {
        // The resource is looked up immediately, using the Context's resources at the time of the
        // call.
        mLeftText = mContext.getResources().getString(resid);
        mListenerLeft = listener;
    }

    public void setButton1(int resid, DialogInterface.OnClickListener listener) {
        mRightText = mContext.getResources().getString(resid);
        mListenerRight = listener;
    }


    private String mTitleText;

    public void setmTitle(String msg) {
        mTitleText = msg;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the field read by initViews is changed; its text goes into the content_title view,
        // not the window title.
        mTitleText = title.toString();
    }

    private LinearLayout contentContainer;
    private View mView;

    public void setSingleButton(boolean isSingle) {
        isSingleButton = isSingle;
    }

    public void hideButtons() {
        isHideButtons = true;
    }

    private void initViews() {
        Button button1 = (Button) findViewById(R.id.button_left_1);
        View divider = findViewById(R.id.divider_line);
        Button button_right = (Button) findViewById(R.id.button_right_1);
        TextView messageTv = (TextView) findViewById(R.id.message);
        View container = findViewById(R.id.button_container);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        TextView titleTxt = (TextView) findViewById(R.id.content_title);
        // A custom view replaces everything in the content container, so the message is written
        // only when no view was set.
        if (mView == null) {
            if (mMessage != null) {
                messageTv.setText(mMessage);
            }
        } else {
            contentContainer.removeAllViews();
            contentContainer.addView(mView);
        }
        if (isSingleButton) {
            button1.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            button_right.setBackgroundResource(R.drawable.selector_dialog_button_center);
        }

        if (isHideButtons) {
            container.setVisibility(View.GONE);
        }

        // Each button starts hidden and is shown only if its text was set; a dialog with no button
        // texts shows neither button.
        button1.setVisibility(View.GONE);
        if (mLeftText != null) {
            button1.setText(mLeftText);
            button1.setVisibility(View.VISIBLE);
        }
        button_right.setVisibility(View.GONE);
        if (mRightText != null) {
            button_right.setText(mRightText);
            button_right.setVisibility(View.VISIBLE);
        }
        // The null check allows a layout without a title view; a null mTitleText leaves the title
        // empty.
        if (titleTxt != null) {
            titleTxt.setText(mTitleText);
        }
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener check, so the button closes it even
                // when no listener was given.
                MideaDialog.this.dismiss();
                if (mListenerLeft != null) {
                    mListenerLeft.onClick(MideaDialog.this, 0);
                }
            }

        });
        button_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MideaDialog.this.dismiss();
                if (mListenerRight != null) {
                    mListenerRight.onClick(MideaDialog.this, 1);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls search this
        // content.
        setContentView(R.layout.layout_confirm_dialog);
        initViews();
    }

    public void setView(View view) {
        mView = view;
    }

    public static class Builder {

        private MideaDialog mDialog;

        /**
         * The Builder holds exactly one dialog, and create returns it without building a new one,
         * so calling create twice gives the same instance.
         */
        public Builder(Context context) {
            mDialog = new MideaDialog(context);
        }

        public MideaDialog create() {
            return mDialog;
        }

        public Builder setMessage(String message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int resId) {
            mDialog.setMessage(resId);
            return this;
        }

        public Builder setNagativeButton(String resid, DialogInterface.OnClickListener listener) {
            mDialog.setButton0(resid, listener);
            return this;
        }

        public Builder setPositiveButton(String resid, DialogInterface.OnClickListener listener) {
            mDialog.setButton1(resid, listener);
            return this;
        }


        public Builder setNagativeButton(int resid, DialogInterface.OnClickListener listener) {
            mDialog.setButton0(resid, listener);
            return this;
        }

        public Builder setPositiveButton(int resid, DialogInterface.OnClickListener listener) {
            mDialog.setButton1(resid, listener);
            return this;
        }

        public Builder setView(View view) {
            mDialog.setView(view);
            return this;
        }

        public Builder setSingleButton(boolean isSingle) {
            mDialog.setSingleButton(isSingle);
            return this;
        }

        public Builder hideButtons() {
            mDialog.hideButtons();
            return this;
        }
    }

}

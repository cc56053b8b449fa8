/*
 * Wraps a LoadingView in a dialog with no title and a transparent window, so only the view is
 * seen. The view's show and dismiss are kept in step with the dialog's, and a touch outside does
 * not close it.
 */
package com.branoro.ai.b2b.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A dialog showing the rotating LoadingView with a tip.
 */
public class LoadingDialog extends Dialog {

    private final LoadingView mLoadingView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingView = new LoadingView(context);
        setContentView(mLoadingView);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    public void setTip(String tip) {
        mLoadingView.setMessage(tip);
    }

    @Override
    public void show() {
        // The view's show runs once the window is up, while in dismiss the view's dismiss runs
        // before the window is removed.
        super.show();
        mLoadingView.show();
    }

    @Override
    public void dismiss() {
        mLoadingView.dismiss();
        super.dismiss();
    }
}

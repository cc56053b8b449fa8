package com.branoro.ai.b2b.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.branoro.ai.b2b.R;

/**
 * Dialog with revise, delete and cancel buttons for one card, identified by the id given at
 * construction. Any button press dismisses the dialog first. Revise and delete then report
 * TYPE_REVISE or TYPE_DEL with that id to the callback, while cancel only dismisses.
 */
public class CardMoreDialog extends Dialog implements View.OnClickListener {
    private final static String TAG = CardMoreDialog.class.getSimpleName();

    public static final int TYPE_REVISE = 1;
    public static final int TYPE_DEL = 2;
    private Context mContext;
    private String mId = "";
    private Button mReviseBtn;
    private Button mDelBtn;
    private Button mCancelBtn;
    private CardMoreDialogCallback mCallback;

    /**
     * Receives one of the TYPE_ codes together with the card id.
     */
    public interface CardMoreDialogCallback {
        void onDialogCallback(int code, String id);
    }

    public CardMoreDialog(Context context, String id, CardMoreDialogCallback callback) {
        super(context, R.style.card_more_dialog);
        mContext = context;
        mId = id;
        mCallback = callback;
    }

    /**
     * The button fields stay null until this runs, since they come from the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_card_more_dialog);

        mReviseBtn = (Button) findViewById(R.id.more_revise_card_name);
        mDelBtn = (Button) findViewById(R.id.more_delete_card);
        mCancelBtn = (Button) findViewById(R.id.more_cancel);
        mReviseBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Calls dismiss only while the dialog is showing.
     */
    public void onDimiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        onDimiss();
        // The cancel button has no case here, so it ends with no callback.
        switch (v.getId()) {
            case R.id.more_revise_card_name:
                if (mCallback != null) {
                    mCallback.onDialogCallback(TYPE_REVISE, mId);
                }
                break;

            case R.id.more_delete_card:
                if (mCallback != null) {
                    mCallback.onDialogCallback(TYPE_DEL, mId);
                }
                break;
        }
    }
}

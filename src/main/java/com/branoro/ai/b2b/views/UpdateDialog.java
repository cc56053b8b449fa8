/*
 * Shows a titled message dialog with up to two buttons and an optional checkbox, configured by
 * setValue before it is first shown. onCreate reads the stored type and text to decide three
 * things: whether the checkbox row, the cancel button and the divider are visible, and what the
 * primary button says. A button tap reports back through CardMoreDialogCallback, giving 1 for the
 * update button or 2 for the cancel button together with the checkbox state, and then closes the
 * dialog. The views are configured only in onCreate, so calling setValue after the dialog has been
 * created does not change them.
 */
package com.branoro.ai.b2b.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.StringUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "UpdateDialog";
    private Context mContext;
    /**
     * Type codes passed to setValue. onCreate branches on TYPE_ACTION_UPDATE_INFO,
     * TYPE_ACTION_UPDATE, TYPE_ACTION_SINGLEBTN_DIALOG and TYPE_ACTION_BX; any other value leaves
     * the visibility set in the layout.
     */
    public static final int TYPE_UPDATE = 0x01;
    public static final int TYPE_CANCEL = 0x02;
    public static final int TYPE_ACTION_UPDATE_INFO = 0x03;

    /**
     * 通用弹框
     */
    public static final int TYPE_ACTION_UPDATE = 0x04;
    public static final int TYPE_ACTION_SINGLEBTN_DIALOG = 0x05;
    public static final int TYPE_ACTION_BX = 0x06;


    private LinearLayout mCheckBoxLinely;
    private TextView mTitleTxt;
    private TextView mTitleInfoTxt;
    private Button mUpdateBtn;
    private Button mCancelBtn;
    private String mTitle;
    private String mInfo;
    private String mId;
    /**
     * Optional button label from setValue. When it is null or empty, the single-button and BX
     * types pick their default layouts; when it is non-empty, it is also written onto the cancel
     * button.
     */
    private String mBtn;
    private int mType;
    private View mCheckView;
    private View mDividerView;

    private ImageView mImgCheck;
    private View mLineView;

    /**
     * Receives the button results. It may be null, in which case a tap only dismisses the dialog.
     */
    private CardMoreDialogCallback mCallback;

    public UpdateDialog(Context context) {
        // Uses the app's dialog style instead of the default theme.
        super(context, R.style.common_dialog_style);
        mContext = context;
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads these fields only
     * once. For example, setValue(t, i, null, TYPE_ACTION_SINGLEBTN_DIALOG, cb) yields one button
     * with the fixed default label.
     */
    public void setValue(String title, String info, String BtnTitle, int type, CardMoreDialogCallback cb) {
        mTitle = title;
        mInfo = info;
        mType = type;
        mBtn = BtnTitle;
        mCallback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        mCheckBoxLinely = (LinearLayout) findViewById(R.id.update_dialog_cb_lin);
        mTitleTxt = (TextView) findViewById(R.id.update_dialog_title);
        mTitleInfoTxt = (TextView) findViewById(R.id.update_dialog_info);
        mUpdateBtn = (Button) findViewById(R.id.update_dialog_update);
        mCancelBtn = (Button) findViewById(R.id.update_dialog_cancel);
        mLineView = findViewById(R.id.divider_line);
        mDividerView = findViewById(R.id.divider1);

        mImgCheck = (ImageView) findViewById(R.id.check_image);
        mCheckView = findViewById(R.id.check_view);
        mCheckView.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // Info type: hides the checkbox row with INVISIBLE, so its space is kept, and removes the
        // padding from the check view.
        if (mType == TYPE_ACTION_UPDATE_INFO) {
            mCheckView.setPadding(0, 0, 0, 0);
            mCheckBoxLinely.setVisibility(View.INVISIBLE);

        } else if (mType == TYPE_ACTION_UPDATE) {
            // Update type: shows the checkbox row so the user can tick it, and its state is passed
            // on in the callback.
            mCheckBoxLinely.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_ACTION_SINGLEBTN_DIALOG) {
            // Single-button type: the cancel button and its divider are removed with GONE. The
            // primary button uses mBtn, or a fixed default label when mBtn is null or empty.
            mCheckView.setPadding(0, 0, 0, 0);
            mCheckBoxLinely.setVisibility(View.INVISIBLE);
            mLineView.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);

            if (TextUtils.isEmpty(mBtn)) {
                mUpdateBtn.setText("确定");
            } else {
                mUpdateBtn.setText(mBtn);
            }

        } else if (mType == TYPE_ACTION_BX) {
            mCheckView.setPadding(0, 0, 0, 0);
            mCheckBoxLinely.setVisibility(View.INVISIBLE);

            // BX type: without a label it collapses to one button with the default label. With any
            // label it shows both buttons, and the primary button takes a string resource instead
            // of mBtn.
            if (TextUtils.isEmpty(mBtn)) {
                mLineView.setVisibility(View.GONE);
                mCancelBtn.setVisibility(View.GONE);
                mUpdateBtn.setText("确定");

            } else {
                mLineView.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                mUpdateBtn.setText(R.string.service_bx_repair);
            }
        }


        mTitleTxt.setText(mTitle);
        mTitleInfoTxt.setText(mInfo);

        // This runs after the type branches, so a non-empty mBtn becomes the cancel button's text
        // in every type, even where that button is hidden.
        if (StringUtil.isNotEmpty(mBtn)){
            mCancelBtn.setText(mBtn);
        }

    }

    /**
     * The isShowing check means calling this on a dialog that is not showing does nothing.
     */
    public void onDimiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_view:
                Log.d(TAG, "into check");
                // The ImageView's selected flag holds the checkbox state. The drawable is swapped
                // by hand to match each toggle.
                if (mImgCheck.isSelected()) {
                    mImgCheck.setSelected(false);
                    mImgCheck.setImageResource(R.drawable.checkbox_normal);
                    Log.d(TAG, "is no check!!!");
                } else {
                    mImgCheck.setSelected(true);
                    mImgCheck.setImageResource(R.drawable.checkbox_checked);
                    Log.d(TAG, "is check!!!");
                }
                Log.d(TAG, "check finish !!!");
                break;

            case R.id.update_dialog_update:
                if (mCallback != null) {
                    // 1 stands for the primary button. The current selected state of the check
                    // image is reported whatever the dialog type.
                    mCallback.onDialogCallback(1, mImgCheck.isSelected());
                }
                onDimiss();
                break;

            case R.id.update_dialog_cancel:
                if (mCallback != null) {
                    // 2 stands for the cancel button.
                    mCallback.onDialogCallback(2, mImgCheck.isSelected());
                }
                onDimiss();
                break;
        }
    }

    /**
     * type is 1 for the update button and 2 for the cancel button. checked is the check image's
     * selected state at the moment of the tap.
     */
    public interface CardMoreDialogCallback {
        void onDialogCallback(int type, boolean checked);
    }

}

/*
 * A confirm/cancel dialog whose content and behaviour are set by setValue before it is first
 * shown, since onCreate reads those fields once to configure the views. The type is a bit mask
 * whose flags can hide the info text, show a single-choice list, show a "do not show again"
 * checkbox, or drop the cancel button. The list comes either from strings, reported through
 * DialogCallback, or from a CopyOnWriteArrayList of BindBroadcastDevice objects, reported through
 * DialogSynCallback, which also receives the selected object. Either button reports the choice,
 * the checkbox state and the selected index, then dismisses the dialog. invalidateList refreshes
 * the list after its backing collection changes.
 */
package com.branoro.ai.b2b.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.utilitys.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "UpdateDialog";
    /**
     * Flags are distinct bits combined with OR and tested with &; TYPE_CHOICE_ITEM | TYPE_NO_CANCE
     * is 0x6.
     */
    public static final int TYPE_CONFIRM = 0x1;
    public static final int TYPE_NO_CANCE = 0x2;
    public static final int TYPE_CHOICE_ITEM = 0x4;
    public static final int TYPE_WITH_NO_ALERT_CHECK = 0x8;
    public static final int TYPE_NO_INFO = 0x10;
    public static final int TYPE_PUSH = 0x20;
    public static final int TYPE_CANCEL = 0xfffffd;

    private View mInfoButtomView;
    private DialogCallback mCallback;
    private DialogSynCallback mSynCallback;

    private String  mRightBtn, mLeftBtn;
    private String  mTitle, mInfo,  mDoNotShowAgain;
    private String  mId;
    private int mType = TYPE_CONFIRM;
    private Context mContext;
    private TextView mTitleInfoTxt, mTitleTxt;
    private ImageView mImgCheck;
    private Button mConfirmBtn,mCancelBtn;
    private LinearLayout mNoAlertLayer;
    private View mCheckView, mVerticalLine;
    private CopyOnWriteArrayList mDataList;

    private ListView mListView;
    private List<String> mList;
    SingleChoiceAdapter adapter = null;
    /**
     * Starts at 0, so the first row is shown checked before any tap.
     */
    int listSelectedIndex = 0;
    Object mSelectedObject;

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog_style);
        mContext = context;
    }

    /**
     * 设置Dialog显示字符串组成的ListView
     */
    public void setValue(String title, String info, List<String> list, String confirmBtn, String cancelBtn,
                         String doNotShowAgain, int type, DialogCallback callback) {
        mTitle = title;
        mInfo = info;
        mList = list;
        mRightBtn = confirmBtn;
        mLeftBtn = cancelBtn;
        mType = type;
        mCallback = callback;
        mDoNotShowAgain = doNotShowAgain;
    }

    /**
     * 设置Dialog显示对象组成的ListView
     */
    public void setValue(String title, String info, CopyOnWriteArrayList dataList, String confirmBtn, String cancelBtn,
                         String doNotShowAgain, int type, DialogSynCallback synCallback) {
        mTitle = title;
        mInfo = info;
        mDataList = dataList;
        mRightBtn = confirmBtn;
        mLeftBtn = cancelBtn;
        mType = type;
        mSynCallback = synCallback;
        mDoNotShowAgain = doNotShowAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog.onCreate runs once, on the first show, so later setValue calls do not reach the
        // views; list contents can be refreshed with invalidateList.
        floatDialogInit();
    }

    private void pushDialogInit() {
        setContentView(R.layout.layout_push_member_to_family);
    }

    private void floatDialogInit() {
        setContentView(R.layout.common_dialog);
        mTitleTxt = (TextView)findViewById(R.id.dialog_title);
        mTitleInfoTxt = (TextView)findViewById(R.id.dialog_info);
        mConfirmBtn = (Button)findViewById(R.id.dialog_confirm);
        mCancelBtn = (Button)findViewById(R.id.dialog_cancel);
        mImgCheck = (ImageView)findViewById(R.id.check_image);
        mInfoButtomView = findViewById(R.id.content_bottom_fill_view);
        mNoAlertLayer = (LinearLayout)findViewById(R.id.include_layer);
        mCheckView = findViewById(R.id.check_view);
        mListView = (ListView)findViewById(R.id.adapter);
        mVerticalLine = findViewById(R.id.divider_line2);

        mCheckView.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        // TYPE_NO_INFO hides the info text and its filler. Otherwise an empty or null mInfo keeps
        // the text from the layout.
        if((mType & TYPE_NO_INFO) == TYPE_NO_INFO) {
            mTitleInfoTxt.setVisibility(View.GONE);
            mInfoButtomView.setVisibility(View.GONE);
        }else
        if(mInfo != null && !StringUtil.isEmpty(mInfo)) {
            mTitleInfoTxt.setText(mInfo);
        }

        // A string list wins over the object list even if it is empty. An object list is used even
        // when empty, and its first item, once present, is preselected to match listSelectedIndex 0.
        if((mType & TYPE_CHOICE_ITEM) == TYPE_CHOICE_ITEM) {
            adapter = new SingleChoiceAdapter();
            if(mList != null){
                adapter.setSrc(mList);
                listViewInit(mList);
            }else
            if(mDataList != null) {
                adapter.setObjectSrc(mDataList);
                listViewInit(mDataList);
                if(!mDataList.isEmpty()) {
                    mSelectedObject = mDataList.get(0);
                }
            }
        }
        // The checkbox row takes the place of the bottom filler.
        if((mType & TYPE_WITH_NO_ALERT_CHECK) == TYPE_WITH_NO_ALERT_CHECK) {
            mInfoButtomView.setVisibility(View.GONE);
            mNoAlertLayer.setVisibility(View.VISIBLE);
        }

        if((mType & TYPE_NO_CANCE) == TYPE_NO_CANCE) {
            mVerticalLine.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);
            // With one button left, the confirm button takes the single-button background.
            mConfirmBtn.setBackgroundResource(R.drawable.selector_dialog_button_single);
        }

        mTitleTxt.setText(mTitle);
        if(mRightBtn != null && !StringUtil.isEmpty(mRightBtn)) {
            mConfirmBtn.setText(mRightBtn);
        }
        if(mLeftBtn != null && !StringUtil.isEmpty(mLeftBtn)) {
            mCancelBtn.setText(mLeftBtn);
        }
        // Falls back to the no_alert string resource when no custom label is given.
        if(mDoNotShowAgain != null && !StringUtil.isEmpty(mDoNotShowAgain)) {
            ((TextView)findViewById(R.id.donotshow_again_text)).setText(mDoNotShowAgain);
        }else {
            ((TextView)findViewById(R.id.donotshow_again_text)).setText(R.string.no_alert);
        }

        // Back or an outside-touch cancel reports false only to DialogCallback; DialogSynCallback
        // is not told.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mCallback != null && mImgCheck != null) {
                    mCallback.onDialogCallback(false, mImgCheck.isSelected(), listSelectedIndex);
                }
            }
        });
    }

    private void listViewInit(List list) {
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(adapter);
        // Past 4 items the height is capped to 4 rows: item height << 2 is ×4, plus 4 px, so 48 px
        // rows give 196.
        if(list.size() > 4) {
            LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams)mListView.getLayoutParams();
            pa.height = ((mContext.getResources().getDimensionPixelSize(R.dimen.single_choice_item_height)) << 2) + 4;
            mListView.setLayoutParams(pa);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the tapped row and, for an object list, the matching object.
                // notifyDataSetInvalidated redraws the rows so getView moves the check mark.
                listSelectedIndex = position;
                if(mDataList != null) {
                    mSelectedObject = mDataList.get(position);
                }

                adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * 通知ListView数据刷新
     */
    public void invalidateList() {
        // Call this after changing the list passed to setValue. It selects the first object if
        // none is chosen yet and applies the same 4-row height cap.
        if(adapter != null) {
            int size = 0;
            if(mList != null) {
                size = mList.size();
            }else if(mDataList != null) {
                size = mDataList.size();
                if(mSelectedObject == null && size > 0) {
                    mSelectedObject = mDataList.get(0);
                }
            }

            adapter.notifyDataSetChanged();
            if(size > 4) {
                LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams)mListView.getLayoutParams();
                pa.height = ((mContext.getResources().getDimensionPixelSize(R.dimen.single_choice_item_height)) << 2) + 4;
                mListView.setLayoutParams(pa);
            }
        }
    }

    public void onDimiss() {
        // Dismisses only a showing dialog, so calling it twice is harmless.
        if(this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm reports true and cancel reports false; DialogCallback takes precedence over
            // DialogSynCallback, and both buttons dismiss.
            case R.id.dialog_confirm:
                if(mCallback != null) {
                    mCallback.onDialogCallback(true, mImgCheck.isSelected(), listSelectedIndex);
                }else
                if(mSynCallback != null) {
                    mSynCallback.onDialogCallback(true, mImgCheck.isSelected(), listSelectedIndex, mSelectedObject);
                }

                onDimiss();
                break;
            case R.id.dialog_cancel:
                if(mCallback != null) {
                    mCallback.onDialogCallback(false, mImgCheck.isSelected(), listSelectedIndex);
                }else
                if(mSynCallback != null) {
                    mSynCallback.onDialogCallback(false, mImgCheck.isSelected(), listSelectedIndex, mSelectedObject);
                }

                onDimiss();
                break;
            case R.id.check_view:
                // Toggles the view's selected state, which is what callbacks report as isCheck,
                // and swaps the image to match.
                if(mImgCheck.isSelected()) {
                    mImgCheck.setSelected(false);
                    mImgCheck.setImageResource(R.drawable.checkbox_normal);
                }else {
                    mImgCheck.setSelected(true);
                    mImgCheck.setImageResource(R.drawable.checkbox_checked);
                }
            default:
                break;
        }
    }

    /**
     * Rows come from the string list when it is set, otherwise from the object list; with neither
     * set, getCount has no list to size.
     */
    public class SingleChoiceAdapter extends BaseAdapter {
        List<String> list = null;
        CopyOnWriteArrayList dataList = null;
        public void setSrc(List<String> list) {
            this.list = list;
        }

        public void setObjectSrc(CopyOnWriteArrayList dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return (list != null) ? list.size() : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return (list != null) ? list.get(position) : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item;
            if(list != null) {
                item = list.get(position);
            }else {
                // Object items must be BindBroadcastDevice; their deviceName is the row label.
                item = ((BindBroadcastDevice)dataList.get(position)).deviceName;
            }
            // Reuses a recycled row instead of inflating a new one.
            View res = (convertView != null) ? convertView :
                    getLayoutInflater().inflate(R.layout.single_choice_item, null);
            TextView text = (TextView)res.findViewById(R.id.text);
            text.setText(item);

            ImageView check = (ImageView)res.findViewById(R.id.check);
            // The check mark follows the dialog's listSelectedIndex, not any per-row state.
            if(position == listSelectedIndex) {
                check.setImageResource(R.drawable.checkbox_checked);
            }else {
                check.setImageResource(R.drawable.checkbox_normal);
            }

            return res;
        }
    }

    public interface DialogCallback {
        /**
         * btnType is true for confirm and false for cancel; isCheck is the "do not show again" box
         * state.
         */
        void onDialogCallback(boolean btnType, boolean isCheck, int selectedIndex);
    }

    public interface DialogSynCallback {
        void onDialogCallback(boolean btnType, boolean isCheck, int selectedIndex, Object selectedObject);
    }
}

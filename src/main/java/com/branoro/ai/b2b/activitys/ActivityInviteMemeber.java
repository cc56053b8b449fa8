/*
 * Searches for a single user by email or mobile number and lets the user pick the match to go on
 * with an invitation in ActivityMemberDetail. Touching the input switches the screen into a search
 * mode that hides the top bar and tips. tv_search and the back key leave that mode through
 * backSetp1. searchByAccount fills mSearchList, which MemberListAdapter shows, with at most one
 * user. Tapping that user forwards them with the device and home ids from this screen's intent,
 * and an OK result from that screen shows a success tip and marks this screen's result OK.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.MideaImageLoader;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请成员
 */
public class ActivityInviteMemeber extends ActivityMBase implements View.OnClickListener {

    /**
     * Request code for the member detail screen.
     */
    public static final int INVITE_MEMBER_REQ = 1;
    private CommonTopBar mTopBar;
    private List<UserInfo> mMemList;
    /**
     * Backs MemberListAdapter and holds zero or one user, since a successful search clears it
     * before adding. It is created in onCreate before initView sets the adapter, which reads it in
     * getCount.
     */
    private ArrayList<UserInfo> mSearchList;
    private ListView mMemberListView;
    private MemberListAdapter mMemberListAdapter;
    private EditText mEditText;
    /**
     * The deviceid extra from the starting intent, only forwarded to the detail screen; null when
     * the extra is absent.
     */
    private String mDeviceId;
    private TextView mTvSearch;
    private RelativeLayout mRlEdit;
    private ImageView mDelIv;
    private RelativeLayout mTopEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        mSearchList = new ArrayList<>();

        mDeviceId = getIntent().getStringExtra("deviceid");
        initView();
        initData();
    }

    private void initView() {
        mTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        mRlEdit = (RelativeLayout) findViewById(R.id.rl_edit);
        mDelIv = (ImageView) findViewById(R.id.iv_del);
        mDelIv.setOnClickListener(this);
        mTopEdit = (RelativeLayout) findViewById(R.id.top_edit);
        mEditText = (EditText) findViewById(R.id.edit_user_name);
        mMemberListView = (ListView) findViewById(R.id.listview);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvSearch.setOnClickListener(this);
        mMemberListAdapter = new MemberListAdapter();
        mMemberListView.setAdapter(mMemberListAdapter);
        // Runs on every touch event, not just the first, and applies the same search-mode state
        // each time; returning false lets the EditText still handle the touch for the cursor and
        // keyboard.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTopBar.setVisibility(View.GONE);
                findViewById(R.id.margin_top_view).setVisibility(View.GONE);
                findViewById(R.id.invite_tips).setVisibility(View.GONE);
                mTvSearch.setVisibility(View.VISIBLE);
                mEditText.requestFocus();
                mEditText.setSelected(true);
                mTopEdit.setBackgroundColor(Color.parseColor("#dce1e4"));
                mRlEdit.setBackgroundResource(R.drawable.shape_round_rectangle_search);
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the field has text, including after setText("")
                // in clearData fires this watcher.
                String key = s.toString();
                if (!TextUtils.isEmpty(key)) {
                    mDelIv.setVisibility(View.VISIBLE);
                } else {
                    mDelIv.setVisibility(View.GONE);
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event, or the Done, Next or Search IME action, starts a search;
                // returning false keeps the default editor handling as well.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchByAccount();
                } else if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByAccount();
                }
                return false;
            }
        });
        mMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSearchList directly, as the list has no header rows.
                UserInfo dataUser = mSearchList.get(position);
                Intent intent = new Intent(ActivityInviteMemeber.this,
                        ActivityMemberDetail.class);
                // UserInfo goes through the Serializable or Parcelable putExtra overload.
                intent.putExtra("datauser", dataUser);
                intent.putExtra("deviceid", mDeviceId);
                // from a home (ActivityHomeInfo passes familyId): the next screen invites to it
                intent.putExtra("homeid", getIntent().getStringExtra("familyId"));
                startActivityForResult(intent, INVITE_MEMBER_REQ);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shows a success tip; its callback sets this screen's result to OK with an empty intent,
        // regardless of isConfirm, and the screen stays open.
        if (requestCode == INVITE_MEMBER_REQ && resultCode == RESULT_OK) {
            UiUtils.showAlertTips(ActivityInviteMemeber.this,
                    getString(R.string.app_name_main),
                    getString(R.string.invite_success), null, null, 3, new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int position) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                        }
                    });
        }
    }

    /**
     * Nothing is preloaded; the list fills only from searchByAccount.
     */
    @Override
    protected void initData() {

    }

    private void searchByAccount() {
        // Surrounding whitespace is trimmed before validation.
        String account = mEditText.getText().toString().trim();

        // An account that is neither a valid email nor a valid mobile number gets a centred toast
        // and no request.
        if (!RegularManager.checkMailRegular(account)
                && !RegularManager.checkMobileNumber(account)) {
            Toast toast = Toast.makeText(this,
                    R.string.please_input_right_account, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (!TextUtils.isEmpty(account)) {
            ModelHomeMananger.getInstance().searchUserByAccount(account,
                    new ModelCallback() {

                        @Override
                        public void onStart() {
                            showProgress(getString(R.string.getting_info));

                        }

                        @Override
                        public void onFinish(ModelData data) {
                            dimissDialog();
                            // A missing reply or a nonzero result shows the user_none message and
                            // keeps the previous list on screen.
                            if (data == null || data.result != 0) {
                                showStringMsg(R.string.user_none);
                            } else {
                                // Replaces any earlier match, so the list never holds more than
                                // one user.
                                mSearchList.clear();
                                UserInfo user = (UserInfo) data.data;
                                mSearchList.add(user);
                                mMemberListAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            dimissDialog();
                            showErrorMsg(errorcode, errorMsg);
                            // An error empties the list so no earlier match stays clickable.
                            mSearchList.clear();
                            mMemberListAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            clearData();
        }

    }

    /**
     * Empties the list and the input; the text change hides the delete icon through the
     * TextWatcher.
     */
    private void clearData() {
        if (mSearchList != null) {
            mSearchList.clear();
            if(mMemberListAdapter != null){
                mMemberListAdapter.notifyDataSetChanged();
            }
        }
        mEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        // tv_search, shown only in search mode, leaves that mode rather than searching; searches
        // start from the editor action.
        switch (v.getId()) {
            case R.id.tv_search:
                backSetp1();
                break;
            case R.id.iv_del:
                clearData();
                break;
            default:
                break;
        }

    }

    /**
     * Holds a row's views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView mMemActor;
        TextView mMemAccount;
        TextView mMemName;
    }

    @Override
    public void onBackPressed() {
        // A hidden top bar means search mode is on, so back leaves search mode instead of closing
        // the screen.
        if (mTopBar.getVisibility() == View.GONE) {
            backSetp1();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Undoes what the touch listener set: hides the keyboard, restores the top bar, tips and
     * backgrounds, hides the search and delete controls and empties the list.
     */
    private void backSetp1() {
        if (mEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
            mEditText.clearFocus();
        }
        mTopBar.setVisibility(View.VISIBLE);
        findViewById(R.id.margin_top_view).setVisibility(View.VISIBLE);
        findViewById(R.id.invite_tips).setVisibility(View.VISIBLE);
        mEditText.clearFocus();
        mTopEdit.setBackgroundResource(R.drawable.common_edit_bg);
        mEditText.setSelected(false);
        mEditText.setText("");
        mTvSearch.setVisibility(View.GONE);
        mDelIv.setVisibility(View.GONE);
        mRlEdit.setBackgroundDrawable(null);
        clearData();
    }

    /**
     * Rows come straight from mSearchList; getItem returns null and getItemId 0, and the item
     * click reads mSearchList by position instead.
     */
    class MemberListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(ActivityInviteMemeber.this,
                        R.layout.search_member_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mMemActor = (ImageView) convertView.findViewById(R.id.member_actor);
                viewHolder.mMemAccount = (TextView) convertView
                        .findViewById(R.id.member_account);
                viewHolder.mMemName = (TextView) convertView.findViewById(R.id.member_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserInfo user = mSearchList.get(position);
            viewHolder.mMemName.setText(user.nickname);
            // Shows the phone number, or the email when the phone is empty.
            viewHolder.mMemAccount.setText(TextUtils.isEmpty(user.phone) ? user.email : user.phone);
            // Loads the avatar from headUrl into the row's ImageView through the image loader.
            MideaImageLoader.getInstanse(ActivityInviteMemeber.this).setImageSrc(viewHolder.mMemActor, user.headUrl);
            return convertView;
        }

    }
}

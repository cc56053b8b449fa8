/*
 * Lists the users a device is shared with and lets the owner revoke a share or invite someone. The
 * list given to newInstance is filtered in place to entries for this device, and the fragment
 * registers itself with CommonAdapter as the source of view holders, item count and row binding.
 * Clicking a row asks for confirmation, asks the server to cancel that user's share, and on
 * success removes the user and redraws. The share button opens the invite screen for the device.
 */
package com.branoro.ai.b2b.fragments.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityInviteMemeber;
import com.branoro.ai.b2b.adapter.CommonAdapter;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CircleImageView;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 查看某个设备共享者列表
 */
public class FragmentShareUserList extends FragmentMBase implements CommonAdapter.onReycleViewCallBack, View.OnClickListener {
    private static final String TAG = "FragmentShareUserList";
    private RecyclerView mRecyclerView;
    /**
     * The list is held by reference from newInstance, so the filtering and deletions below also
     * change the list the caller passed.
     */
    private List<UserInfo> mUserInfo;
    private CommonAdapter mAdapter;
    private Button mShareBtn;
    private TextView mNoShareListTipTxt;
    private String mDeviceId;

    public static FragmentShareUserList newInstance(List<UserInfo> UserInfo, String deviceId) {
        FragmentShareUserList fragment = new FragmentShareUserList();
        fragment.setValue(UserInfo, deviceId);
        return fragment;
    }

    public void setValue(List<UserInfo> UserInfo, String deviceId) {
        mUserInfo = UserInfo;
        mDeviceId = deviceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mUserInfo == null) {
            // An empty list keeps the filtering in onActivityCreated and getItemCount working when
            // no list was given.
            mUserInfo = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shareuser_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mShareBtn = (Button) view.findViewById(R.id.share_device);
        mNoShareListTipTxt = (TextView) view.findViewById(R.id.tv_tip);

        mShareBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Entries belonging to other devices are removed. With no entries left the tip is shown.
        Iterator<UserInfo> iterator = mUserInfo.iterator();
        while (iterator.hasNext()) {
            UserInfo user = iterator.next();
            if (!StringUtil.equals(mDeviceId, user.deviceId))
                iterator.remove();
        }
        if (mUserInfo.size() == 0) {
            mNoShareListTipTxt.setVisibility(View.VISIBLE);
        }

        // This fragment is registered as the adapter's callback and supplies onCreateViewHolder,
        // onBindViewHolder and getItemCount.
        mAdapter = new CommonAdapter();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutmanager);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder item = ((ItemViewHolder) viewHolder);
            item.tv.setText(mUserInfo.get(position).nickname);
            // Every row shows the same bundled photo; only the nickname comes from the data.
            item.civ.setImageResource(R.drawable.user_photo_demo);
            // The row position is stored as a tag so the click listener in ItemViewHolder can read
            // it back.
            item.itemView.setTag(R.id.action0, position);
        }
    }

    @Override
    public int getItemCount() {
        // This returns zero when the list is null.
        return mUserInfo == null ? 0 : mUserInfo.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;
        public CircleImageView civ;

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read back from the tag set in onBindViewHolder.
                    OnItemClick(v, (Integer) v.getTag(R.id.action0));
                }
            });
            civ = (CircleImageView) view.findViewById(R.id.member_actor);
            tv = (TextView) view.findViewById(R.id.member_name);
        }
    }

    @Override
    public void onClick(View v) {
        // With no device ID the button does nothing. Otherwise the invite screen receives the ID
        // as the deviceid extra.
        if (!StringUtil.isNullOrEmpty(mDeviceId)) {
            Intent inviteInt = new Intent(getActivity(), ActivityInviteMemeber.class);
            inviteInt.putExtra("deviceid", mDeviceId);
            startActivity(inviteInt);
        }
    }

    private void OnItemClick(View view, final int position) {
        // Positions past the end are ignored; for example, with two users, position 2 returns at
        // once.
        if (mUserInfo.size() <= position) return;
        final UserInfo user = mUserInfo.get(position);
        // The dialog callback gets isDel true on confirmation. Only then is the server asked to
        // cancel this user's share of the device.
        UiUtils.showAlertTips(getActivity(), null, getString(R.string.my_shares_delete), "确定", "取消", 1, new CommonDialog.DialogCallback() {
            @Override
            public void onDialogCallback(boolean isDel, boolean isNottip, int mSelect) {
                if (isDel) {
                    // The user was captured when the dialog opened and is used after the user
                    // confirms.
                    LogUtils.d(TAG, "userid " + user.id + " mDeviceId " + mDeviceId);
                    ModelB2bManager.getInstance().toCancelDevicesByUserId(user.id, mDeviceId, new ModelCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(ModelData data) {
                            LogUtils.d(TAG, "data  " + data.result);
                            // Removes the same user after the server confirms, wherever it now is.
                            mUserInfo.remove(user);
                            // The whole list is redrawn, so the position tags on every row are set
                            // again for the shortened list.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            LogUtils.d(TAG, "errorcode  " + errorcode + " errorMsg " + errorMsg);
                            // On failure the list stays unchanged and the server's message is
                            // shown.
                            MToast.show(getActivity(), errorMsg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates list_home_item and wraps it in an ItemViewHolder, which
        // onBindViewHolder then fills.
        return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.list_home_item, parent, false));
    }
}

/*
 * Fetches the list of card updates from a server, shows them in a RecyclerView and lets the user
 * download each one. initUpdateData asks ModelVersionManager for remote versions and hands them to
 * ModelUpdateManager.getUpdateList; on success it posts HANDLER_INITDATA, and initData then builds
 * the list from CardManagerDao, resolving display names from a cached card_name string or fetching
 * that string first. Download progress and failure reach this class through the overridden
 * base-class hooks showProgress and showFail, which find the row by appType and post a message so
 * the adapter refreshes inside the handler. sendBroadCastNotfy and the updatecard receiver both
 * remove finished rows through updateListData. The handler makes most of the view changes and sets
 * the shared flags getUpdateFinish and getUpdateFailed.
 */
package com.branoro.ai.b2b.fragments.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.adapter.VersionsAdapter;
import com.branoro.ai.b2b.fragments.base.FragmentLoadingCardBase;
import com.branoro.ai.b2b.fragments.card.bean.RemoteVersionBean;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.fragments.card.dao.CardManagerDao;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelUpdateManager;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.ForceUpdateUtil;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;

import java.util.HashMap;
import java.util.List;

public class FragmentCardUpdate extends FragmentLoadingCardBase implements VersionsAdapter.OnItemClickListener, VersionsAdapter.OnItemBtnClickListener, View.OnClickListener {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();


    /**
     * Handler message codes. PROGRESS_CHANGE carries the row index in arg1 and the appType in obj;
     * REMOVE_LIST_ITEM carries the row index in arg1.
     */
    private static final int HANDLER_PROGRESS_CHANGE = 1;
    private static final int HANDLER_INITDATA = 2;
    private static final int HANDLER_DISMISS = 3;
    private static final int HANDLER_GET_UPDATE_FAILED = 4;
    private static final int HANDLER_REMOVE_LIST_ITEM = 5;
    private ProgressDialog mProgressDialog;
    private RecyclerView mRecyclerView;

    private Context mContext;
    private LinearLayout mEmpty;
    private VersionsAdapter mAdapter;
    private View mView2;
    private View mView;
    private List<UpdateResultBean> mUpdateList;
    private CardManagerDao mCardManagerDao;
    /**
     * getUpdateFinish becomes true only when HANDLER_DISMISS is handled; getUpdateFailed decides
     * whether the confirm button retries or closes the screen.
     */
    private boolean getUpdateFinish = false;
    private boolean getUpdateFailed = false;
    private boolean isShowProgress = true;

    public static FragmentCardUpdate newInstance() {
        return new FragmentCardUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUpdateFinish = false;
        mContext = getActivity();
        // The receiver is registered on the activity context here and must stay paired with the
        // unregisterReceiver call in onDestroy.
        mCardManagerDao = CardManagerDao.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.branoro.ai.b2b.fragments.updatecard");
        mContext.registerReceiver(myReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_versions, container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.listview);
        // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
        // rows in place without a change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mEmpty = (LinearLayout) mView.findViewById(R.id.empty);
        // One button serves both as retry and as close; onClick picks the action from
        // getUpdateFailed.
        mView.findViewById(R.id.confirm).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fetch starts only once the view exists, because initUpdateData writes to views
        // inside mView.
        initUpdateData();
    }

    /**
     * Set from the activity's "deviceType" extra; when it matches a bean's appType,
     * initCheckCardName opens that bean's detail screen directly.
     */
    private String deviceType;

    private void initData() {
        try {
            // The card-name data is cached in SharedPreferences; the empty default means it was
            // never fetched, so it is requested from the server first.
            String localCardName = (String) SharedPreferencesUtils.getParam(mContext, "card_name", "");
            HelperLog.i(TAG, "localCardName:" + localCardName);
            if (StringUtil.isEmpty(localCardName)) {
                getCardName();
            } else {
                initCheckCardName(localCardName);
            }
        } catch (NullPointerException ex) {

        }
    }

    /**
     * Reloads the update list from the DAO and fills each bean's cardName by looking up "name" for
     * its appType in the card-name string. A detail screen is started for each bean whose appType
     * matches deviceType, ignoring case.
     */
    private void initCheckCardName(String localCardName) {
        mUpdateList = mCardManagerDao.getUpdateList(mContext);
        int size = mUpdateList.size();
        for (int i = 0; i < size; i++) {
            UpdateResultBean bean = mUpdateList.get(i);
            HelperLog.i(TAG, "bean.appType " + bean.appType);
            String cardName = JSONHelper.getValueByKey(bean.appType, "name", localCardName);
            bean.cardName = cardName;
            mUpdateList.set(i, bean);
            if (!TextUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(bean.appType)) {
                startActivity(MangerFrgamentActivity.actionToUpdateInfoFrgament(mContext, bean));
            }
        }
        // An empty list switches the confirm text to button_confirm, and since getUpdateFailed is
        // false here a tap closes the screen.
        if (mUpdateList.size() == 0) mEmpty.setVisibility(View.VISIBLE);
        HelperLog.i(TAG, "mUpdateList2 " + mUpdateList.size());
        if (mUpdateList.size() == 0) {
            mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            ((Button) mView.findViewById(R.id.confirm)).setText(R.string.button_confirm);
            mView.findViewById(R.id.listview).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.empty).setVisibility(View.GONE);
            mView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
            mAdapter = new VersionsAdapter(mContext, mUpdateList);
            mAdapter.setOnItemBtnClickListener(FragmentCardUpdate.this);
            mAdapter.setOnItemClickListener(FragmentCardUpdate.this);
            mRecyclerView.setAdapter(mAdapter);
        }
        // The loading dialog is dismissed after both the empty and the filled outcome.
        handler.sendEmptyMessage(HANDLER_DISMISS);
    }

    /**
     * Requests every card name, passing the fixed board type string. A non-empty reply is cached
     * and then used to build the list; an empty reply or an error shows the failure state, so a
     * retry starts over from initUpdateData.
     */
    private void getCardName() {
        String boardType = "0xFF";
        ModelVersionManager manager = ModelVersionManager.getInstance();
        manager.getAllCardName(boardType, new ModelCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                String strData = (String) data.data;
                HelperLog.i("MainApplication", strData);
                if (StringUtil.isNotEmpty(strData)) {
                    SharedPreferencesUtils.setParam(mContext, "card_name", strData);
                    initCheckCardName(strData);
                } else {
                    handler.sendEmptyMessage(HANDLER_DISMISS);
                    handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                handler.sendEmptyMessage(HANDLER_DISMISS);
                handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                UiUtils.showShortToast(mContext, mContext.getString(R.string.bind_device_get_information_failed));
            }
        });
    }

    /**
     * Also used by the retry button. It clears getUpdateFailed and resets the version text before
     * each request, so a stale failure view is not kept while the new request is in flight.
     */
    public void initUpdateData() {
        deviceType = null;
        if (getActivity().getIntent().hasExtra("deviceType")) {
            deviceType = getActivity().getIntent().getStringExtra("deviceType");
        }
        showProgress(mContext.getString(R.string.firmware_getting_server_version));
        getUpdateFailed = false;
        ((TextView) mView.findViewById(R.id.update_version_info)).setText(R.string.no_new_version);
        ModelVersionManager versionManager = ModelVersionManager.getInstance();
        versionManager.getUpdateVersions(new ModelCallback() {
            @Override
            public void onStart() {
                HelperLog.i(TAG, "getUpdateVersions onStart!");
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i(TAG, "getUpdateVersions onFinish!");
                // Only result 0 counts as success; every other value takes the failure path.
                if (data.result == 0) {
                    RemoteVersionBean dat = (RemoteVersionBean) data.data;
                    HashMap<String, UpdateResultBean> remoteVersionList = dat.remoteVersionList;
                    HelperLog.i(TAG, "getUpdateVersions remoteVersionList ! " + remoteVersionList.size());
                    ModelUpdateManager modelManager = new ModelUpdateManager(mContext);
                    modelManager.getUpdateList(remoteVersionList, new ModelCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(ModelData data) {
                            if (data.result == 0) {
                                // The list is not built inside this callback; HANDLER_INITDATA
                                // makes initData run inside the handler.
                                handler.sendEmptyMessage(HANDLER_INITDATA);
                            } else {
                                handler.sendEmptyMessage(HANDLER_DISMISS);
                                handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                                UiUtils.showShortToast(mContext, mContext.getString(R.string.bind_device_get_information_failed));
                            }
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            handler.sendEmptyMessage(HANDLER_DISMISS);
                            handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                            UiUtils.showShortToast(mContext, mContext.getString(R.string.bind_device_get_information_failed));
                        }
                    });
                } else {
                    handler.sendEmptyMessage(HANDLER_DISMISS);
                    handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                HelperLog.i(TAG, "getUpdateVersions onErro" + errorcode + ":" + errorMsg);
                handler.sendEmptyMessage(HANDLER_DISMISS);
                UiUtils.showShortToast(mContext, mContext.getString(R.string.bind_device_get_information_failed));
            }
        });
    }

    /**
     * Clears the loading state of the first row whose appType equals id and posts a refresh for
     * it, then toasts with that row's cardName. Non-String ids, a missing RecyclerView or an
     * unmatched type return after only super.showFail. For example, with rows "0x01" and "0x02"
     * and id "0x02", index is 1, and the message carries arg1 1 and obj "0x02".
     */
    @Override
    protected synchronized void showFail(Object id) {
        super.showFail(id);
        if (id instanceof String) {
            if (mRecyclerView == null) {
                return;
            }
            String type = (String) id;
            int index = -1;
            List<UpdateResultBean> list = getUpdateList();
            if (list != null) {
                UpdateResultBean item = null;
                for (int i = 0; i < list.size(); i++) {
                    item = list.get(i);
                    if (item.appType.equals(type)) {
                        index = i;
                        break;
                    }
                }

                if (index == -1) {
                    return;
                }
                HelperLog.i(TAG, "showFail index " + index);
                item.isLoading = false;
                item.progress = 0;
                Message msg = new Message();
                msg.arg1 = index;
                msg.obj = type;
                msg.what = HANDLER_PROGRESS_CHANGE;
                handler.sendMessage(msg);
                UiUtils.showShortToast(mContext, mContext.getString(R.string.card_progress_download_fail, item.cardName));
            }
        }
    }


    /**
     * An overload separate from the (Object, int) override below; it only shows the modal loading
     * dialog with the given title.
     */
    protected void showProgress(String title) {
        UiUtils.showLoadingDialog(mContext, title);
    }

    /**
     * Writes the new progress straight into the matching bean, then posts its index and type.
     * Unlike showFail, it reads the list without a null check, so it expects mUpdateList to be
     * loaded already.
     */
    @Override
    protected synchronized void showProgress(Object id, int progress) {
        if (id instanceof String) {
            if (mRecyclerView == null) {
                return;
            }
            String type = (String) id;
            int index = -1;
            UpdateResultBean item;
            List<UpdateResultBean> list = getUpdateList();
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (item.appType.equals(type)) {
                    index = i;
                    item.progress = progress;
                    break;
                }
            }

            if (index == -1) {
                return;
            }
            HelperLog.i(TAG, "showProgress index " + index + " progress " + progress);
            Message msg = new Message();
            msg.arg1 = index;
            msg.obj = type;
            msg.what = HANDLER_PROGRESS_CHANGE;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns the live list, not a copy, so the base class, the handler and the click handlers all
     * work on the same instance.
     */
    @Override
    protected List<UpdateResultBean> getUpdateList() {
        return mUpdateList;
    }

    /**
     * The position argument is ignored; the index comes from getChildPosition(view), so view must
     * be a direct child of the RecyclerView. The row is marked loading and redrawn before the
     * download starts.
     */
    @Override
    public void onItemBtnClick(View view, long position) {

        int index = mRecyclerView.getChildPosition(view);
        UpdateResultBean bean = mUpdateList.get(index);
        bean.isLoading = true;
        mAdapter.notifyItemChanged(index);
        HelperLog.d(TAG, "index " + index + " getCardDownloadUrl  " + bean.appType + " versionCode " + bean.versionCode);
        String type = bean.appType;
        // Type "0x00" is saved as "0x00.apk"; any other type, for example "0x05", becomes
        // "0x05.zip". sendBroadCastNotfy later relies on this fileName.
        bean.fileName = StringUtil.equals(type, "0x00") ? type + ".apk" : type + ".zip";
        HelperLog.d(TAG, "UpdateVersion url  " + bean.url);
        // The download is keyed by appType, the same id that comes back later in showProgress and
        // showFail.
        startDownLoadTask(bean, bean.appType);
    }

    /**
     * A null bean is ignored. The row is removed first; then type "0x00" is installed from
     * FileUtils.CUSPATH plus its fileName, the stored update bean is cleared and the app quits.
     * Every other type is broadcast on the sendcard action with type 9, its appType, its
     * versionCode and its deviceId.
     */
    @Override
    protected void sendBroadCastNotfy(UpdateResultBean bean) {
        if (bean != null) {
            String type = bean.appType;
            updateListData(bean);
            if (!StringUtil.equals(type, "0x00")) {
                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                intent.putExtra("type", 9);
                intent.putExtra("deviceType", type);
                intent.putExtra("version", bean.versionCode);
                intent.putExtra("deviceID", bean.deviceId);
                mContext.getApplicationContext().sendBroadcast(intent);
            } else {
                String filePath = FileUtils.CUSPATH + bean.fileName;
                FileUtils.installApk(mContext, filePath);
                MainApplication.setUpdateAppBean(null);
                ForceUpdateUtil.getInstance().quitApp();
            }
        }
    }

    /**
     * updateList reports the removed row's index as an Integer in data.data, which is posted as
     * HANDLER_REMOVE_LIST_ITEM. On error the failure view is shown, and codes 3223, 3205 and 1001
     * go to the activity's showErrorMsg when it is an ActivityMBase; other codes show a toast.
     */
    private void updateListData(UpdateResultBean bean) {
        updateList(bean, new ModelCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                Integer index = (Integer) data.data;
                HelperLog.i(TAG, "notifyDataSetChanged " + index);
                Message msg = handler.obtainMessage(HANDLER_REMOVE_LIST_ITEM);
                msg.arg1 = index;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handler.sendEmptyMessage(HANDLER_GET_UPDATE_FAILED);
                if (errorCode == 3223 || errorCode == 3205 || errorCode == 1001) {
                    Activity act = getActivity();
                    if (act != null) {
                        if (act instanceof ActivityMBase)
                            ((ActivityMBase) act).showErrorMsg(errorCode, errorMsg);
                    }
                } else {
                    UiUtils.showShortToast(mContext, mContext.getString(R.string.bind_device_get_information_failed));
                }
            }
        });
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment; it overrides dispatchMessage, so every message sent to it comes here.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == HANDLER_PROGRESS_CHANGE) {
                int index = msg.arg1;
                HelperLog.i(TAG, "handler position " + index);
                // An index at or beyond the adapter's count is dropped. Before refreshing, the
                // row's appType is compared again with obj, so a row that moved after the message
                // was posted is not refreshed by mistake.
                if (index >= mAdapter.getItemCount()) return;
                List<UpdateResultBean> list = getUpdateList();
                if (list != null && list.size() > index) {
                    UpdateResultBean bean = list.get(index);
                    if (bean.appType.equals(msg.obj)) {
                        mAdapter.notifyItemChanged(index);
                    }
                }
            } else if (msg.what == HANDLER_INITDATA) {
                initData();
            } else if (msg.what == HANDLER_DISMISS) {
                // Also posted from onDestroy, so the dialog is closed even when the screen goes
                // away mid-request.
                getUpdateFinish = true;
                UiUtils.dismissLoadingDialog(mContext);
            } else if (msg.what == HANDLER_GET_UPDATE_FAILED) {
                // Setting getUpdateFailed makes the confirm button, now labelled retry, call
                // initUpdateData again.
                FragmentCardUpdate.this.getUpdateFailed = true;
                mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.update_version_info)).setText(R.string.get_version_failed);
                ((Button) mView.findViewById(R.id.confirm)).setText(R.string.get_version_retry);
                mView.findViewById(R.id.listview).setVisibility(View.GONE);
            } else if (msg.what == HANDLER_REMOVE_LIST_ITEM) {
                // If the index is past the adapter's count, nothing is removed and the empty view
                // is shown. Otherwise the row is removed and the count is read again: with count 2
                // and arg1 1, one row remains and notifyItemRemoved(1) runs; if the adapter then
                // reports 0, the empty view is shown instead.
                int count = mAdapter.getItemCount();
                if (count <= msg.arg1) {
                    mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    ((Button) mView.findViewById(R.id.confirm)).setText(R.string.button_confirm);
                    mView.findViewById(R.id.listview).setVisibility(View.GONE);
                } else {
                    getUpdateList().remove(msg.arg1);
                    int count2 = mAdapter.getItemCount();
                    if (count2 == 0) {
                        mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        ((Button) mView.findViewById(R.id.confirm)).setText(R.string.button_confirm);
                        mView.findViewById(R.id.listview).setVisibility(View.GONE);
                    } else {
                        mAdapter.notifyItemRemoved(msg.arg1);
                    }
                }
            }
        }
    };

    /**
     * Receives beans under the "data_bean" extra and removes their rows through the same path as
     * sendBroadCastNotfy, but sends no broadcast and does not install anything.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateResultBean data = (UpdateResultBean) intent.getSerializableExtra("data_bean");
            if (data != null) {
                updateListData(data);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dismiss runs later, through the handler; the receiver is unregistered here to match
        // the registration in onCreate.
        handler.sendEmptyMessage(HANDLER_DISMISS);
        mContext.unregisterReceiver(myReceiver);
    }

    @Override
    public void onItemClick(View view, int position) {
        UpdateResultBean item = mUpdateList.get(position);
        // Taps on a row that is still downloading are ignored; other rows open their detail
        // screen.
        if (!item.isLoading) {
            startActivity(MangerFrgamentActivity.actionToUpdateInfoFrgament(mContext, item));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // After a failure the button retries the fetch; otherwise it closes the activity
                // if it is not already finishing.
                if (getUpdateFailed) {
                    FragmentCardUpdate.this.initUpdateData();
                } else {
                    final Activity activity = getActivity();
                    if (null != activity) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
                break;
        }

    }


}

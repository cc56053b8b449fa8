/*
 * Shows a download card for one app or plugin update. It fetches the remote version list and picks
 * the entry whose key matches the appType passed to setValue. The file is named with ".apk" for
 * type "0x00" and ".zip" for any other type, and the download starts, or is resumed, only on
 * Wi-Fi. Progress is read from the shared CommonDownloadTask.downloadProgresses map, keyed by url,
 * and a Handler polls it every 200 ms to move the card between failure, progress and completion.
 * setValue must run before onCreate, and the handler and mContext must exist before the fetch
 * result is used.
 */
package com.branoro.ai.b2b.fragments.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.base.FragmentLoadingCardBase;
import com.branoro.ai.b2b.fragments.card.bean.RemoteVersionBean;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.fragments.card.dao.CardManagerDao;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.CommonDownloadTask;
import com.branoro.ai.b2b.utilitys.NetUtil;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CircleProgress;
import com.branoro.ai.b2b.views.MideaDialog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class FragmentLoadingCard extends FragmentLoadingCardBase implements View.OnClickListener {

	/**
	 * Built from the runtime class, so subclasses log under their own name.
	 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * This is an instance method, so a fragment must already exist to call it; it fills and
	 * returns a new fragment and leaves the receiver unchanged.
	 */
	public FragmentLoadingCard newInstance(String title, String info, UpdateResultBean VersionBean) {
		FragmentLoadingCard fragment = new FragmentLoadingCard();
		fragment.setValue(title, info, VersionBean);

		return fragment;
	}
	  
	/**
	 * When false, showProgress still draws the circle at 100 but skips intermediate values.
	 */
	protected boolean isShowProgress = true;
    private String mTitle;
    private String mTitleInfo;
    private Context mContext;
    private View mView;
    private View mChildView;
    private UpdateResultBean mVersionBean = null;
    /**
     * The remote entry chosen for download; it stays null until a fetch finds a matching type, and
     * onClick uses null to decide whether to fetch again.
     */
    private UpdateResultBean mDownLoadVersionBean = null;
    
    private String mType;
    private String mDeviceId;

    private CircleProgress mCircleProgress;
    private Handler handler;

    //联网得到的dao层，如网络对象
    private CardManagerDao mCardManagerDao;
    private static final int HANDLER_DOWNLOAD_CHANGE = 1;
    /**
     * The handler acts only when the polled progress differs from this value, so each distinct
     * progress value is shown once.
     */
    private int lastOffLineDownloadProgress = -1;
    
    /**
     * VersionBean must not be null, because its appType becomes the lookup key and its deviceId is
     * stamped onto the downloaded entry.
     */
    public void setValue(String title, String info, UpdateResultBean VersionBean) {
        this.mTitle = title;
        this.mTitleInfo = info;
        this.mVersionBean = VersionBean;
        this.mType = VersionBean.appType;
        this.mDeviceId = VersionBean.deviceId;
    }

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShow = true;
        mCardManagerDao = CardManagerDao.getInstance();
        //读取本地的json或者读取网络的json
        getCardData();
    }
    
    //提交网络请求
    private void getCardData() {
    	ModelVersionManager.getInstance().getUpdateVersions(new ModelCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(ModelData data) {
				// A nonzero result produces no reaction here, so the card keeps its current state.
				if (data.result == 0) {
					RemoteVersionBean bean = (RemoteVersionBean) data.data;
					// The lookup uses mType from setValue; an absent key gives null and leads to
					// the failure branch below.
					UpdateResultBean updateResultBean = bean.remoteVersionList.get(mType);
					//test
                    Iterator<Map.Entry<String, UpdateResultBean>> iter = bean.remoteVersionList.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, UpdateResultBean> entry = iter.next();
                        Object key = entry.getKey();
                        Object val = entry.getValue();
                        HelperLog.d(TAG, "key  " + key + " val " + val + "  mType  " + mType);
                    }
                    //test
					if (updateResultBean != null) {
						String type = updateResultBean.appType;
						String fileName = "";
						// For example, type "0x00" gives "0x00.apk", and any other type T gives
						// "T.zip".
						if (StringUtil.equals(type, "0x00")) {
							//app
							fileName = type + ".apk";
						} else {
							//plugin
							fileName = type + ".zip";
						}																			   
						updateResultBean.fileName = fileName;
                        HelperLog.d(TAG, "UpdateVersion url  " + updateResultBean.url);
                        isStartDownLoad(updateResultBean);
                    } else {
                        //未找到任何可用URL（配置文件没相应的版本可用）
                        HelperLog.d(TAG, "check for update failed: " + mType + " is not available");
                        showFail(0);
                        UiUtils.showShortToast(mContext, mContext.getResources().getString
                                (R.string.device_type_not_available));
                    }
				}
			}

			@Override
			public void onError(int errorcode, String errorMsg) {
                showFail(0);
			}
		});
    }
    
    /**
     * Records the device id on the remote entry and keeps it as the download target before
     * checking the network.
     */
    private void isStartDownLoad(UpdateResultBean bean) {
        bean.setDeviceId(mDeviceId);
        mDownLoadVersionBean = bean;
        if (NetUtil.isWifi(mContext)) {
            HelperLog.i(TAG, "isStartDownLoad  " + mDeviceId);
            //已在下载中则不重复下载，继续刷新进度
            if (!CommonDownloadTask.downloadProgresses.containsKey(bean.url) || CommonDownloadTask.downloadProgresses.get(bean.url) < 0) {
                startDownLoadTask(mDownLoadVersionBean, 0);
            } else {
                handler.sendEmptyMessage(HANDLER_DOWNLOAD_CHANGE);
            }
        } else {
            //非wifi情况
            mCardView.setBottomBtnVisible(View.VISIBLE);
            mCardView.setTitleInfo(getString(R.string.card_progress_download_not_start));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_local_card, container, false);
    	mChildView = View.inflate(getActivity(), R.layout.view_circle_progress, null);
        mCircleProgress = (CircleProgress) mChildView.findViewById(R.id.circlepro);
        mCardView = new ViewCard(getActivity(), mView);
        // Overriding dispatchMessage handles each message directly; this handler drives the
        // polling loop.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_DOWNLOAD_CHANGE: {
                        // A null value means the url is not tracked, so nothing is shown and
                        // polling stops.
                        Integer p = CommonDownloadTask.downloadProgresses.get(mDownLoadVersionBean.url);
                        if(p!=null) {
                        	int progress = p;
                            HelperLog.i(TAG, "handler get progress=" + progress);
                            if (lastOffLineDownloadProgress != progress) {
                                if (progress < 0) {
                                    showFail(0);
                                } else if (progress < 100) {
                                    showProgress(0, progress);
                                } else {
                                    // Reaching 100 or more persists the version and may broadcast,
                                    // only once per change because the value is stored below.
                                    sendBroadCastNotfy(mDownLoadVersionBean);
                                }
                                lastOffLineDownloadProgress = progress;
                            }
                            // Polling repeats only while 0 ≤ progress < 100; for example, 42
                            // schedules another check after 200 ms, while -1 or 100 ends the loop.
                            if (progress >= 0 && progress < 100) {
                                handler.sendEmptyMessageDelayed(HANDLER_DOWNLOAD_CHANGE, 200);
                            }
                        }
                        break;
                    }
                }
            }
        };
         //填充内容区
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is set only here, so the fetch callback and isStartDownLoad depend on the view
        // having been created.
        mContext = getActivity();
        mResources = mContext.getResources();
        mCardView.setTitle(mTitle);
        mCardView.setTitleInfo(mTitleInfo);
        mCardView.addCenteContainer(mChildView);
        mCardView.setBottomBtnListener(this);
    }
    

    /**
     * Formats the failure text with mTitle and turns the bottom button into a visible reload
     * button.
     */
    @Override
    protected void showFail(Object id){
        super.showFail(id);
        if (mCardView != null) {
            mCardView.setTitleInfo(mResources.getString(R.string.card_progress_download_fail, mTitle));
            mCardView.setBottomBtnTxt(mResources.getString(R.string.card_progress_reloading));
            mCardView.setBottomBtnVisible(View.VISIBLE);
        }
    }
    
    @Override
    protected void showProgress(Object id, int progress) {
        super.showProgress(id, progress);
        // A complete value of 100 is drawn even when progress display is turned off.
        if (isShowProgress || (progress == 100 && mCircleProgress != null)) {
            mCircleProgress.setProgress(progress);
        }
    }

    /**
     * Writes the new version to local JSON first; a JSONException is only printed, and the
     * broadcast still goes out.
     */
    @Override
    protected void sendBroadCastNotfy(UpdateResultBean bean){
    	HelperLog.d(TAG,"sendBroadCastNotfy sendBroadCastNotfy sendBroadCastNotfy ");
    	if(bean!=null) {
    		String type = bean.appType;
            //更新版本号到json本地
            try {
                mCardManagerDao.updateToLocalJson(mContext, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //发送改变数据广播
            if (!StringUtil.equals(type, "0x00")) {
                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                intent.putExtra("type", 9);
                intent.putExtra("deviceType", type);
                intent.putExtra("version", bean.versionCode);
                intent.putExtra("deviceID", bean.deviceId);
                mContext.getApplicationContext().sendBroadcast(intent);
            }
    	}
    }
    
    /**
     * 设置是否显示下载进度
     */
    public void isStopShowProgress(boolean isShow){
    	isShowProgress =  isShow;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.card_bottom_btn: 
				//点击了事件
				//下载
                if (mDownLoadVersionBean == null) {
                    getCardData();
                } else {
                    // With no activity or no connection, the click does nothing.
                    Activity activity = getActivity();//fragment所依赖的Activity，可能为空
                    if (activity != null) {
                        if (NetUtil.isNetConnect(activity)) {
                            if (NetUtil.isWifi(activity)) {
                                // Restores the original title and hides the button before
                                // starting, so the card leaves its failure state.
                                mCardView.setTitleInfo(mTitleInfo);
                                mCardView.setBottomBtnVisible(View.INVISIBLE);
                                startDownLoadTask(mDownLoadVersionBean, 0);
                            } else {
                                // On a non-Wi-Fi connection the download waits for confirmation;
                                // cancel leaves the card as it is.
                                MideaDialog dialog = new MideaDialog(getActivity());
                                dialog.setTitle(R.string.app_name_main);
                                dialog.setMessage(R.string.tip_3g_download_plugin);
                                dialog.setSingleButton(true);
                                dialog.setButton0(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                dialog.setButton1(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mCardView.setTitleInfo(mTitleInfo);
                                        mCardView.setBottomBtnVisible(View.INVISIBLE);
                                        startDownLoadTask(mDownLoadVersionBean, 0);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }
				break;
			default:
				
				break;
		}
	}
    
	@Override
	public void onDestroy() {
        // Removes pending polls so the handler does not touch the card after destruction.
        if (handler != null) {
            handler.removeMessages(HANDLER_DOWNLOAD_CHANGE);
        }
        super.onDestroy();
	}

}

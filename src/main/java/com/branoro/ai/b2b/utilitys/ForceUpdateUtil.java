/*
 * A process-wide singleton holding a forced-update flag, the current activity and the list of open
 * activities. enableForceUpdate sets the flag and calls SetContext; while the flag is set, each
 * SetContext call loads the update list and shows the update dialog on the given activity. The
 * list is built from a card name cached in SharedPreferences under "card_name", or fetched through
 * ModelVersionManager when none is cached. Confirming opens the update-info screen for each entry
 * whose appType is "0x00". Cancelling, or confirming with no such entry, finishes every listed
 * activity and exits the process.
 */
package com.branoro.ai.b2b.utilitys;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.fragments.card.dao.CardManagerDao;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MideaApplication;
import com.branoro.ai.b2b.views.CommonDialog;

import java.util.List;

public class ForceUpdateUtil {
    private String TAG = this.getClass().getSimpleName();
    private static ForceUpdateUtil mForceUpdateUtil;
    private boolean mIsForceUpdate = false;
    private ActivityMBase mCurrentContext;
    private List<ActivityMBase> mActivityList;
	private List<UpdateResultBean> mUpdateList;
    private boolean mIsIntoUpdateInfo = false;

    private ForceUpdateUtil() {

    }

    /**
     * Created on first use and kept in a static field for the rest of the process.
     */
    public static ForceUpdateUtil getInstance() {
        if (mForceUpdateUtil == null) {
            mForceUpdateUtil = new ForceUpdateUtil();
        }
        return mForceUpdateUtil;
    }

    /**
     * Activities can call this to hand over themselves; the return value tells them whether a
     * forced update is pending. While the flag stays set, each call rebuilds the list and shows
     * the dialog again.
     */
    public boolean SetContext(ActivityMBase mContext, List<ActivityMBase> mActivityList) {
        this.mCurrentContext = mContext;
        this.mActivityList = mActivityList;
        if (mIsForceUpdate) {
            initUpDate();
            show();
        }
        return mIsForceUpdate;
    }

    public void intoUpdateInfo() {
        mIsIntoUpdateInfo = true;
    }

    public void enableForceUpdate(ActivityMBase mContext, List<ActivityMBase> mActivityList) {

        HelperLog.i(TAG, "force to update");
        mIsForceUpdate = true;
        SetContext(mContext, mActivityList);
    }

    private void show() {

        UiUtils.showAlertTips(mCurrentContext, mCurrentContext.getString(R.string.card_update), mCurrentContext.getString(R.string.dialog_force_update_content),
                mCurrentContext.getString(R.string.update), mCurrentContext.getString(R.string.cancel), null, 1, false, new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
							// Cleared on either button, so later SetContext calls show no dialog
							// until enableForceUpdate runs again.
							mIsForceUpdate = false;
							HelperLog.i(TAG, "按下按钮 " + isConfirm);
                        if (isConfirm) {
							// mUpdateList is filled only by initCheckCardName; if that has not
							// run, for example because the card name request has not finished,
							// confirming exits the app.
							if (mUpdateList == null) {
								HelperLog.e(TAG, "点击了确定强制升级，但是版本信息有误！");
								quitApp();
								return;
							}
							boolean IsJump = false;
							// Every matching entry is flagged as a forced update and gets its own
							// screen; with no match, the app exits.
							for (UpdateResultBean bean : mUpdateList) {
								if (bean != null && bean.appType.equals("0x00")) {
									bean.isForceUpdate = true;
                            mCurrentContext.startActivity(MangerFrgamentActivity.actionToUpdateInfoFrgament(mCurrentContext, bean));
									IsJump = true;
								}
							}
							if (!IsJump) {
								HelperLog.e(TAG, "点击了确定强制升级，但是版本信息有误！");
                            quitApp();
                        }
						} else {
                            quitApp();
                        }
                    }
                });
    }

    private void getCardName() {
        HelperLog.i(TAG, "try to get card name");
        // The result string is cached under "card_name" before it is parsed, so later calls skip
        // this request. An empty result caches nothing and leaves mUpdateList as it was, and an
        // error only shows a toast.
        ModelVersionManager.getInstance().getAllCardName("0xFF",new ModelCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onFinish(ModelData modelData) {
                String tempObj = (String) modelData.data;
                HelperLog.i(TAG,tempObj);
                if(StringUtil.isNotEmpty(tempObj)) {
                    SharedPreferencesUtils.setParam(mCurrentContext,"card_name",tempObj);
                    initCheckCardName(tempObj);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                UiUtils.showShortToast(mCurrentContext, mCurrentContext.getString(R.string.bind_device_get_information_failed));
            }
        });
    }

    /**
     * For each entry, the card name is read from the JSON string: the object keyed by the entry's
     * appType, then its "name" field. The set call writes back the same object it just changed.
     */
    private void initCheckCardName(String localCardName) {
        mUpdateList = CardManagerDao.getInstance().getUpdateList(mCurrentContext);
        int size = mUpdateList.size();
        for(int i=0;i<size;i++) {
            UpdateResultBean bean = mUpdateList.get(i);
			HelperLog.i(TAG, "bean.appType " + bean.appType);
            String name = JSONHelper.getValueByKey(bean.appType,"name",localCardName);
            bean.cardName = name;
            mUpdateList.set(i,bean);
        }
    }

    private void initUpDate() {
        // A NullPointerException anywhere in this lookup is swallowed, and SetContext still shows
        // the dialog afterwards.
        try {
            String localCardName = (String) SharedPreferencesUtils.getParam(mCurrentContext,"card_name","");
            HelperLog.i(TAG,"localCardName:"+localCardName);
            if(StringUtil.isEmpty(localCardName)) {
                getCardName();
            } else {
                initCheckCardName(localCardName);
            }
        } catch (NullPointerException aNullExp) {

        }

    }

    /**
     * The other listed activities are finished first, then the current one. After that
     * MideaApplication.init runs and System.exit(0) ends the process.
     */
    public void quitApp() {
        for (ActivityMBase activity : mActivityList) {
            if (activity != null && !activity.equals(mCurrentContext))
                activity.finish();
        }
        if (mCurrentContext != null)
            mCurrentContext.finish();
        MideaApplication.init();
        System.exit(0);
    }
}

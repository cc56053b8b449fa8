/*
 * Shows a force-update prompt that the back button cannot dismiss, while building the list of
 * pending updates with their display names. onCreate runs initUpDate first, which uses card-name
 * JSON cached in shared preferences or fetches and caches it asynchronously, and then
 * initCheckCardName fills mUpdateList; show opens the dialog afterwards. Confirming opens an
 * update page for each "0x00" entry; declining, or confirming while mUpdateList is null, finishes
 * all tracked activities and exits the process, and from then on any onPause calls quitApp again.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;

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
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;

import java.util.List;

/**
 * 强制升级对话框
 */
public class ActivityForceUpdateDialog extends ActivityMBase
{

	private String TAG = this.getClass().getSimpleName();

	private CardManagerDao mCardManagerDao;
	private List<UpdateResultBean> mUpdateList;
	/**
	 * Stays true until the dialog quits the app (declined, or confirmed before the update list is
	 * there); after that, any pause of this screen ends the whole app.
	 */
	private boolean mIsFirstStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCardManagerDao = CardManagerDao.getInstance();
		// On the cached path mUpdateList is filled before show runs; on the network path it can
		// still be null when the user answers.
		initUpDate();
		show();
	}
	
	/** 后退按钮不要操作 */
	@Override
	public void onBackPressed()
	{

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		HelperLog.i(TAG, "onPause  to be call");
		if( ! mIsFirstStart )
		{
			quitApp();
		}

	}
	
	/** 是否强制升级 */
	private void show()
	{
		UiUtils.showAlertTips(ActivityForceUpdateDialog.this,
				getString(R.string.card_update),
				getString(R.string.dialog_force_update_content),
				getString(R.string.update), getString(R.string.cancel), null, 1,
				false, new CommonDialog.DialogCallback() 
				{
					@Override
					public void onDialogCallback(boolean isConfirm, boolean isNottip,
							int Position)
					{
						// A null list means the names never arrived (fetch pending or failed, or
						// an exception swallowed in initUpDate), so this falls to the quit branch.
						if (isConfirm && mUpdateList != null)
						{
							Intent itent;
							for (UpdateResultBean pb : mUpdateList)
							{
								// Only entries whose appType is exactly "0x00" are launched, each
								// with its own update page, so two matching entries start two
								// activities.
								if (pb.appType.equals("0x00"))
								{
									pb.isForceUpdate = true;
									itent = MangerFrgamentActivity.actionToUpdateInfoFrgament(ActivityForceUpdateDialog.this, pb);
									startActivity(itent);
								}
							}
						} 
						else
						{
							mIsFirstStart = false;// 已经走到不是第一次了，方便退出操作
							quitApp();
						}
					}
				});
	}

	/** 不升级需要退出应用 */
	private void quitApp()
	{
		// Every other tracked activity is finished first; this one is skipped here and finished
		// afterwards, just before System.exit(0).
		for (ActivityMBase activity : mActivityList)
		{
			if( ! activity.equals(this) )
			{
				activity.finish();
			}
		}
		this.finish();
		MideaApplication.init();
		System.exit(0);
	}

	/** 初始化检查升级 */
	private void initUpDate()
	{
		// Any NullPointerException here is swallowed, leaving mUpdateList unchanged, which is null
		// on a first run.
		try
		{
			// The default "" for a missing "card_name" entry sends control to getCardName.
			String cardNameJson = (String) SharedPreferencesUtils.getParam( ActivityForceUpdateDialog.this, "card_name",
					"");

			HelperLog.i(TAG, "localCardName:" + cardNameJson);
			if (StringUtil.isEmpty(cardNameJson))
			{
				getCardName();
			} else
			{
				initCheckCardName(cardNameJson);
			}
		} catch (NullPointerException e)
		{

		}
	}

	/** 获取卡的名称 */
	private void getCardName()
	{
		// The reply arrives asynchronously; only a non-empty one is cached and used, so an empty
		// reply leaves mUpdateList null.
		ModelVersionManager.getInstance().getAllCardName("0xFF", new ModelCallback()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onFinish( ModelData data )
			{
				String json = (String) data.data;
				HelperLog.i("MainApplication", json);
				if (StringUtil.isNotEmpty(json))
				{
					SharedPreferencesUtils.setParam( ActivityForceUpdateDialog.this, "card_name", json);
					initCheckCardName(json);
				}

			}

			@Override
			public void onError( int errorcode, String errorMsg )
			{
				// Nothing retries after this toast, so mUpdateList stays null.
				UiUtils.showShortToast(ActivityForceUpdateDialog.this,
						getString(R.string.bind_device_get_information_failed));
			}
		});
	}

	/** 初始化检查卡的名称 */
	private void initCheckCardName(String json)
	{
		mUpdateList = mCardManagerDao.getUpdateList(this);
		int size = mUpdateList.size();

		for (int i = 0; i < size; i++)
		{
			UpdateResultBean bean = mUpdateList.get(i);
			HelperLog.i(TAG, "bean.appType " + bean.appType);

			// Each bean's cardName is the "name" field found in the JSON under the bean's own
			// appType key.
			String cardName = JSONHelper.getValueByKey(bean.appType, "name", json);
			bean.cardName = cardName;
			mUpdateList.set(i, bean);
		}
	}
}

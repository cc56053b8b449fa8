/*
 * Shows the details of one available update (version, size, upload time and description) and
 * downloads it. The arguments carry an UpdateResultBean under "data_bean". When that bean has no
 * card name, onViewCreated first fetches the remote version code and then the device type name,
 * and only then calls initData to fill the views. The download runs through the base class's
 * startDownLoadTask, which reports back through showProgress, showFail and sendBroadCastNotfy. On
 * success, sendBroadCastNotfy either notifies a card receiver or installs the apk, and then
 * finishes the activity.
 */
package com.branoro.ai.b2b.fragments.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.base.FragmentLoadingCardBase;
import com.branoro.ai.b2b.fragments.card.bean.RemoteVersionBean;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.ForceUpdateUtil;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.ai.b2b.views.MideaDialog;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.List;
import java.util.Map;

public class FragmentCardUpdateInfo extends FragmentLoadingCardBase implements View.OnClickListener {
	private static String TAG = "FragmentCardUpdateInfo";
	private View mView;

	private TextView mSizeTxt;

	private TextView mVersionTxt;

	private TextView mUpdateTimeTxt;

	private TextView mDesTxt;

	private Button mUpdateBtn;

	private TextView mTipTxt;
	
	private LinearLayout mProLinely;

	private ProgressBar mProgressBar;
	
	private boolean mIsFirstShow;
	private Context mContext;
	private UpdateResultBean mUpdateResult;
	private Resources mResources;

	public FragmentCardUpdateInfo() {
	}
	
	/**
	 * Stores the bean under "data_bean", the same key that onViewCreated and initData read back
	 * and that the broadcasts reuse as an extra name, so the bean must be Serializable.
	 */
	public static FragmentCardUpdateInfo newInstance(UpdateResultBean updateResult) {
		FragmentCardUpdateInfo f = new FragmentCardUpdateInfo();
		Bundle args = new Bundle();
		args.putSerializable("data_bean", updateResult);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_update_info, container, false);
		mSizeTxt = (TextView) mView.findViewById(R.id.info_size);
		mVersionTxt = (TextView) mView.findViewById(R.id.info_version);
		mUpdateTimeTxt = (TextView) mView.findViewById(R.id.info_time);
		mDesTxt = (TextView) mView.findViewById(R.id.info_des);
		mTipTxt = (TextView) mView.findViewById(R.id.info_tip);
		mUpdateBtn = (Button) mView.findViewById(R.id.info_update_btn);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.info_bar);
		mProLinely=(LinearLayout)mView.findViewById(R.id.info_bottom_pro_line);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Context and resources are captured only once the views exist; the loading dialog, the
		// toasts and the broadcasts all use them later from asynchronous callbacks.
		mContext = getActivity();
		mUpdateBtn.setOnClickListener(this);
		mResources = getResources();
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("data_bean")) {
				mUpdateResult = (UpdateResultBean) bundle.getSerializable("data_bean");
				// Returns early so that initData runs only after getCardName succeeds; if the
				// fetch fails, the info fields keep the failure text instead.
				if(mUpdateResult.cardName==null){
					getCardNameAndVersionaCode();
					return;
				}
			}
		}
		initData();
	}
	/**
	 * Shows a loading dialog, fetches the remote version list and copies the version code for this
	 * appType into the bean before asking for the card name. A null result, a missing entry, an
	 * empty version code or an error each go to getUpdateFailed, which also dismisses the dialog.
	 */
	public void getCardNameAndVersionaCode(){
		showProgress(mContext.getString(R.string.firmware_getting_server_version));
		ModelVersionManager.getInstance().getUpdateVersions(new ModelCallback() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish(ModelData data) {
				
				RemoteVersionBean result = (RemoteVersionBean) data.data;
				if (result == null || result.remoteVersionList.get(mUpdateResult.appType) == null) {
					getUpdateFailed();
				} else {
					String verionCode = result.remoteVersionList.get(mUpdateResult.appType).getVersionCode();
					if(TextUtils.isEmpty(verionCode)){
						getUpdateFailed();
					}else{
						mUpdateResult.versionCode=verionCode;
						getCardName(mUpdateResult.appType);
					}

				}
				
			}
			
			@Override
			public void onError(int errorcode, String errorMsg) {
				getUpdateFailed();
				
			}
			
		});
		
	}
	/**
	 * Asks the SDK for the type name and uses the "chs" value of the first returned entry as the
	 * card name. On success it marks fetching finished, closes the dialog, updates the title and
	 * then fills the views through initData.
	 */
	public void getCardName(String deviceType){
		MSmartSDK.getInstance().getDeviceManager().getDeviceTypeName(deviceType, new MSmartListListener() {
			
			@Override
			public void onComplete(List<Map<String, Object>> obj) {
				if(obj!=null&&obj.size()>0){
					String cardName = obj.get(0).get("chs").toString();
					getUpdateFinish=true;
					UiUtils.dismissLoadingDialog(mContext);
					mUpdateResult.cardName=cardName;
					setTitle();
					initData();
				}else{
					getUpdateFailed();
				}
			}
			
			@Override
			public void onError(int errorcode, String errorMsg) {
				getUpdateFailed();
			}
		});
		
		
	}
	/**
	 * The top bar belongs to the activity, so the title is set again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setTitle();
	}
	
	/**
	 * Sets the title only while the activity is alive and the card name is non-empty. The view
	 * found under the top bar id is cast only if it really is a CommonTopBar.
	 */
	public void setTitle() {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing() && mUpdateResult != null
				&& !StringUtil.isEmpty(mUpdateResult.getCardName())) {
			if (getActivity() != null) {
				View view = activity.findViewById(R.id.common_top_bar);

				if (view != null && view instanceof CommonTopBar) {
					CommonTopBar topBar = (CommonTopBar) view;
					topBar.setTitle(mUpdateResult.getCardName());
				}
			}
		}
	}
	/**
	 * Set to true when the version or name fetch ends, whether it succeeded (getCardName) or
	 * failed (getUpdateFailed).
	 */
	boolean getUpdateFinish=false;
	/**
	 * Reads the bean back from the arguments, works out whether the package is already downloaded
	 * and its file name, and then fills the info fields. The "0x00" type uses values already on
	 * the bean. Other types query the server again so that the url and upload time come from the
	 * remote list.
	 */
	public void initData() {
		Bundle bundle = getArguments();
		if (bundle != null)
			if (bundle.containsKey("data_bean")) {
				mUpdateResult = (UpdateResultBean) bundle.getSerializable("data_bean");
				if (StringUtil.isEmpty(mUpdateResult.getCardName())&&getActivity()!=null) {
					View view = getActivity().findViewById(R.id.common_top_bar);
					System.out.println("view="+view);
					if (view instanceof CommonTopBar) {
						CommonTopBar topBar = (CommonTopBar) view;
						topBar.setTitle(mUpdateResult.getCardName());
					}
				}
				// A package counts as downloaded when a file named "T" plus the appType exists
				// under CUSPATH; for appType "0x10" the path checked is CUSPATH + "T0x10".
				if (!FileUtils.isExistFile(FileUtils.CUSPATH + "T" + mUpdateResult.appType)) {
					mUpdateResult.isNotDownload = true;
				} else {
					mUpdateResult.isNotDownload = false;
				}
				
				// For example, "0x10" gives "0x10.zip", while "0x00" gives "0x00.apk", which
				// sendBroadCastNotfy later installs from CUSPATH.
				String type = mUpdateResult.appType;
				// "0x00" is the app itself (apk); other types are card packages (zip)
				if(StringUtil.equals(type, "0x00")){
					mUpdateResult.fileName = type + ".apk";
				}else{
					mUpdateResult.fileName = type + ".zip";
				}
				HelperLog.d(TAG, "mUpdateResult.appType "+mUpdateResult.appType+" mUpdateResult.versionCode "+mUpdateResult.versionCode+"    is forced update "+mUpdateResult.isForceUpdate);
				if(StringUtil.equals(mUpdateResult.appType, "0x00")){
					HelperLog.i(TAG, "mUpdateResulturl "+mUpdateResult.getUrl());
					mUpdateResult.setUploadTime(mUpdateResult.getUploadTime());
					mUpdateResult.setUrl(mUpdateResult.getUrl());
					mVersionTxt.setText(mResources.getString(R.string.version,
							 ""+mUpdateResult.getVersionCode()));
					mSizeTxt.setText(mResources.getString(R.string.size, mUpdateResult.getPackageSize()));
					mUpdateTimeTxt.setText(mResources.getString(R.string.update_time, mUpdateResult.getUploadTime()));
					mDesTxt.setText(mUpdateResult.getDes());
					if(mUpdateResult.isNotDownload){
						mUpdateBtn.setText(mResources.getString(R.string.card_progress_download)); 
					}
					// A forced update hides the button and starts downloading right away, so the
					// user cannot skip it.
					if(mUpdateResult.isForceUpdate){
						ForceUpdateUtil.getInstance().intoUpdateInfo();
						mUpdateBtn.setVisibility(View.GONE);
						startDownLoad();
					}
				}else{
					// The displayed values come from the server entry, but only the url and upload
					// time are copied into mUpdateResult; startDownLoad therefore downloads from
					// the server's url.
					ModelVersionManager.getInstance().getUpdateVersions(new ModelCallback() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFinish(ModelData data) {
							
							RemoteVersionBean result = (RemoteVersionBean) data.data;
							if (result == null || result.remoteVersionList.get(mUpdateResult.appType) == null) {
								getUpdateFailed();
							} else {
								UpdateResultBean tempResult=result.remoteVersionList.get(mUpdateResult.appType);
								HelperLog.d(TAG, "mUpdateResulturl "+tempResult.getUrl());
								mUpdateResult.setUploadTime(tempResult.getUploadTime());
								mUpdateResult.setUrl(tempResult.getUrl());
								HelperLog.d(TAG, "mUpdateResulturl "+tempResult.getUrl());
								mVersionTxt.setText(mResources.getString(R.string.version,
										 ""+tempResult.getVersionCode()));
								mSizeTxt.setText(mResources.getString(R.string.size, tempResult.getPackageSize()));
								mUpdateTimeTxt.setText(mResources.getString(R.string.update_time, tempResult.getUploadTime()));
								mDesTxt.setText(tempResult.getDes());
								if(mUpdateResult.isNotDownload){
									mUpdateBtn.setText(mResources.getString(R.string.card_progress_download)); 
								}
								if(mUpdateResult.isForceUpdate){
									ForceUpdateUtil.getInstance().intoUpdateInfo();
									mUpdateBtn.setVisibility(View.GONE);
									startDownLoad();
								}
							}
							
						}
						
						@Override
						public void onError(int errorcode, String errorMsg) {
							HelperLog.d(TAG, "mUpdateResulturl "+errorMsg);
							String temp=mResources.getString(R.string.bind_device_get_information_failed);
							UiUtils.showShortToast(getActivity(), temp);
							mVersionTxt.setText(temp);
							mSizeTxt.setText(temp); 
							mUpdateTimeTxt.setText(temp);
							mDesTxt.setText(temp);
						}
						
					});
				}
				
			}
	}
	
	/**
	 * Ends the fetch by closing the loading dialog, showing a toast and replacing all four info
	 * fields with the failure message.
	 */
	public void getUpdateFailed(){
		getUpdateFinish=true;
		UiUtils.dismissLoadingDialog(mContext);
		String temp=mResources.getString(R.string.bind_device_get_information_failed);
		UiUtils.showShortToast(getActivity(), temp);
		mVersionTxt.setText(temp);
		mSizeTxt.setText(temp); 
		mUpdateTimeTxt.setText(temp);
		mDesTxt.setText(temp);
	}
	/**
	 * Progress callback from the base download task; the value goes to the bar as it is.
	 */
	@Override
	protected void showProgress(Object id, int progress) {
		mProgressBar.setProgress(progress);
	}
	/**
	 * Completion callback, which does nothing for a null result. It always broadcasts the finished
	 * bean. A card package then gets a second broadcast with type 9, the device type, the version
	 * and the device id. The app package "0x00" is installed from CUSPATH plus fileName, the
	 * stored app update bean is cleared and the app quits. Either way the hosting activity is
	 * finished if it is still attached.
	 */
	@Override
	protected void sendBroadCastNotfy(UpdateResultBean result){
		if(result!=null){
			String type = result.appType;
			Intent intentUpdateCard=new Intent("com.branoro.ai.b2b.fragments.updatecard");
			intentUpdateCard.putExtra("data_bean", result);
			mContext.getApplicationContext().sendBroadcast(intentUpdateCard);
			if(!StringUtil.equals(type, "0x00")){
				Intent intent=new Intent("com.branoro.ai.b2b.fragments.sendcard");
				intent.putExtra("type", 9);
				intent.putExtra("deviceType", result.appType);
				intent.putExtra("version", result.versionCode);
				intent.putExtra("deviceID", result.deviceId);

				mContext.getApplicationContext().sendBroadcast(intent);
			}else{
				String path = FileUtils.CUSPATH + result.fileName;
				FileUtils.installApk(mContext, path);
				MainApplication.setUpdateAppBean(null);
				ForceUpdateUtil.getInstance().quitApp();
			}
			if (getActivity() != null)
				getActivity().finish();
		}
	}
	/**
	 * Shows a failure dialog only while the activity is alive. Confirming it returns the screen to
	 * its state before the download (button shown, progress row hidden, tip cleared, bar at 0) so
	 * the user can retry.
	 */
	@Override
	protected synchronized void showFail(Object id) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			MideaDialog dialog = new MideaDialog(getActivity());
			dialog.setMessage(R.string.plugin_download_failed_message);
			dialog.setSingleButton(true);
			dialog.setButton1(R.string.sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mUpdateBtn.setVisibility(View.VISIBLE);
					mProLinely.setVisibility(View.GONE);
					mTipTxt.setText("");
					mProgressBar.setProgress(0);
				}
			});
			dialog.show();
		}
	}
	/**
	 * Only the update button is registered; hiding it first stops a second tap from starting
	 * another download.
	 */
	@Override
	public void onClick(View v) {
		if (mUpdateResult != null) {
		}
		mUpdateBtn.setVisibility(View.GONE);
		startDownLoad();
	}
	/**
	 * Shows the progress row and a tip naming the card, then hands the bean to the base download
	 * task with -1 as its second argument.
	 */
	private void startDownLoad(){
		mProLinely.setVisibility(View.VISIBLE);
		mTipTxt.setText(getActivity().getString(R.string.update_pro_tip, mUpdateResult.cardName));
		HelperLog.d("mUpdateResulturl", "mUpdateResulturl222 "+mUpdateResult.url);
		startDownLoadTask(mUpdateResult, -1);
	}
	/**
	 * Opens the modal loading dialog used while versions are fetched; getCardName on success and
	 * getUpdateFailed close it.
	 */
	protected void showProgress(String msg) {
		UiUtils.showLoadingDialog(mContext, msg);
	}
	
}

/*
 * Shows the selected home's devices as swipeable cards, keeps a home switcher in the top bar, and
 * reacts to card broadcasts, EventBus events and SDK device-state callbacks. The home list is
 * fetched through ModelHomeMananger and posted to `handler` as message 0, which picks a home and
 * calls the base class's initData. Message 1 switches homes and message 2 handles pull-to-refresh.
 * `mDeviceListMap` and `mDeviceNameMap` are filled from the SDK's configured-device list, kept
 * current by `stateReceiver`, and handed to the voice screen. A LAN-scan path fetches bound
 * devices, scans Wi-Fi, steadies the results across rounds in `mCacheList`, and opens appliance
 * selection. onCreate registers the receivers and onDestroy unregisters them, while onResume
 * starts the UDP scan and onPause stops it.
 */
package com.branoro.ai.b2b.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.branoro.ai.airconditioner.yb200.utils.TimeUtils;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityBindDeviceSelectAppliances;
import com.branoro.ai.b2b.activitys.ActivityBindDeviceSuccess;
import com.branoro.ai.b2b.activitys.ActivityHomes;
import com.branoro.ai.b2b.activitys.ActivityInviteMemeber;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.activitys.ActivityRecord;
import com.branoro.ai.b2b.activitys.ActivitySettingWlan;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.activitys.views.MListPopupWindow;
import com.branoro.ai.b2b.adapter.CardAdapter;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.event.AutoLoginEvent;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.RecordEvent;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.fragments.base.FragmentDeviceBase;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MideaApplication;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.GlobalUdpUtil;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.NetUtil;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.UpdateUtil;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.ai.b2b.views.CustomReinly;
import com.branoro.ai.b2b.views.CustomViewPager;
import com.branoro.ai.b2b.views.PullDownElasticImp;
import com.branoro.ai.b2b.views.PullDownScrollView;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.StateFilter;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentDevices extends FragmentDeviceBase implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Ids of the home list that message 0 last handled. Compared with the next list, ignoring
	 * order, to decide between a title update and a full reselect.
	 */
	private List<Integer> homeIdList = null;
	/**
	 * User id that `homeIdList` belongs to. Null forces the next message 0 into the full reselect
	 * branch, which reset() and logout rely on.
	 */
	private String homeUserAccount = null;
	/**
	 * Id of the home whose devices are shown, or -1 when none is chosen. onAttach seeds it from
	 * MainApplication's stored selection.
	 */
	private int lastSelectHomeId = -1;
	private String lastHomeName = null;

	private ActivityMBase mActivity;
	private View fragmentDevicesLayout;
	private CommonTopBar mTopBar;
	private CustomReinly mBgReinly;
	private LinearLayout mProgressLinely;
	private CustomViewPager mViewPager;
	private ViewStub mViewStub;

	private Context mContext;
	private PullDownScrollView refreshableView;
	private int scrollStatus;

	/**
	 * Card data list. The same list object is given to CardAdapter in InitViewPager, so clearing
	 * or filling it changes what the adapter shows after notifData().
	 */
	private List<ExDataDevice> Devices;
	private List<Integer> mBaseColorList;
	private CardAdapter mCardAdapter;
	/**
	 * Index of the page currently selected. Set at once in onPageSelected, before the delayed card
	 * load runs.
	 */
	private int mCurPosition;
	private int mLastPosition;
	/**
	 * Page whose card fragment was loaded last. timeHandler releases it when a different page
	 * becomes current.
	 */
	private int mClearLastPosition;
	private View emptyView;

	private MSmartPluginManager mPluginManager;
	private String[] mTabs;

	private List<BindHomeDevice> mHomeDeviceList;

	/**
	 * One map per configured device, each with a "deviceID" key and kept unique by id. It is
	 * passed to the voice screen and updated by stateReceiver.
	 */
	private List<Map<String, Object>> mDeviceListMap = new ArrayList<Map<String, Object>>();
	private Map<String, String> mDeviceNameMap = new HashMap<String, String>();
	/**
	 * True until the first onResume, which then defers the home list load by one second through
	 * loadingHandler. A USER_LOGIN event sets it again.
	 */
	private boolean isFrist = true;
	private List<HomeInfo> mHomeList;
	private int curHomeId;

	/**
	 * Main-thread dispatcher keyed by msg.what: 0 = home list arrived (names and ids in a Bundle),
	 * 1 = switch to home arg1 named obj, 2 = pull-down refresh, 3 = dismiss progress, 4 = reload
	 * if arg1 is the current home.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){ 
				HelperLog.i(TAG, "msg.what=1");
				if(msg.getData().containsKey("dataNames")){
					List<String> names = msg.getData().getStringArrayList("dataNames");
					List<Integer> ids = msg.getData().getIntegerArrayList("dataIds");
					mTopBar.changePopData(names, ids);
					// Gives -1 when the current home is missing from the new list, for example
					// when lastSelectHomeId is still -1.
					int nowHomeIndex = ids.indexOf(lastSelectHomeId);
					
					// Same signed-in account and same set of ids as last time: keep the selection
					// and only fix the title or fall back to the first home. Anything else, such
					// as a new account or an added or removed home, goes to the full reselect
					// below.
					if( homeUserAccount != null && homeUserAccount.equals(MSmartSDK.getInstance().getUserManager().getUserId()) &&  homeIdList != null && !differentIntegerList(homeIdList, ids)){
						if(nowHomeIndex>=0 && !names.get(nowHomeIndex).equals(lastHomeName)){
							HelperLog.i(TAG, "UPDATE home title");
							mTopBar.setTitle(names.get(nowHomeIndex));
						}else if(nowHomeIndex==-1){
							HelperLog.i(TAG, "init home list");
							//切换到第一个家庭
							lastSelectHomeId = ids.get(0);
							lastHomeName = names.get(0);
							mTopBar.setTitle(lastHomeName);
							MainApplication.setSelectedHomeId(""+lastSelectHomeId);
							clearViewPager();
							//更新home并刷新
							initData(""+lastSelectHomeId);
						}else{
							HelperLog.i(TAG, " nothing to do lastHomeName=" + lastHomeName+" nowHomeIndex="+nowHomeIndex+" names.get(nowHomeIndex)=" +(nowHomeIndex>=0?names.get(nowHomeIndex):""));
						}
					}
					else{
						// Full reselect. A persisted home is restored only when it was saved under
						// the account now signed in; otherwise the current account is recorded and
						// the first home is used.
						HelperLog.i(TAG, "UPDATE home list");
						lastSelectHomeId = -1;
						// msg1 is never sent. It only carries the chosen name (obj) and id (arg1)
						// through the branches below.
						Message msg1 = handler.obtainMessage(1);
						Object lastAccountObject = SharedPreferencesUtils.getParam(mContext, "last_selected_home_account", "");
						if(lastAccountObject.equals(MSmartSDK.getInstance().getUserManager().getUserId())){
							int pLastSelected = -1;
							Object lastSelectObject = SharedPreferencesUtils.getParam(getActivity(), "last_selected_home", Integer.valueOf(-1));
							if(lastSelectObject!=null && lastSelectObject instanceof Integer){
								pLastSelected = (Integer)lastSelectObject;
							}
							// Ids are positive here, so -1 or a missing value skips the restore.
							// idx > 0 leaves index 0 to the fallback, which picks index 0 anyway.
							// Example: ids [5,8,9] with 8 stored gives idx 1, so the home named at
							// index 1 with id 8 is chosen.
							if(pLastSelected > 0 ){
								int idx = ids.indexOf(pLastSelected);
								if(idx > 0){
									msg1.obj = msg.getData().getStringArrayList("dataNames").get(idx);
									msg1.arg1 = msg.getData().getIntegerArrayList("dataIds").get(idx);
								}
							}
						}else{
							SharedPreferencesUtils.setParam(getActivity(), "last_selected_home_account", MSmartSDK.getInstance().getUserManager().getUserId());
						}
						
						// No stored home matched, so the first home in the list is used.
						if(msg1.obj ==null){
							msg1.obj = msg.getData().getStringArrayList("dataNames").get(0);
							msg1.arg1 = msg.getData().getIntegerArrayList("dataIds").get(0);
						}
						
						mTopBar.setTitle(msg1.obj+"");
						HelperLog.i(TAG, "UPDATE home list settitle:"+msg1.obj);
						MainApplication.setSelectedHomeId(msg1.arg1+"");
						if(!TextUtils.isEmpty(MainApplication.getSelectedHomeId())){
							MainApplication.setSelectedHomeId(msg1 .arg1+"");
							lastSelectHomeId = msg1.arg1;
							clearViewPager();
							//更新home并刷新
							initData(""+msg1.arg1);;
						}
					}
					// Remember this list and account so the next message 0 can tell whether
					// anything changed.
					homeIdList = ids;
					homeUserAccount = MSmartSDK.getInstance().getUserManager().getUserId();
				}
			}
			else if(msg.what == 1){
				//判断是否和当前切换的家庭id一致，不一致才切换
				if(lastSelectHomeId == msg.arg1 ){
					return;
				}
				clearViewPager();
				// Persists the choice so a later full reselect in message 0 can restore it for the
				// same account.
				SharedPreferencesUtils.setParam(getActivity(), "last_selected_home", msg.arg1);
				ModelHomeMananger.getInstance().swichDefaultHome(msg.arg1+"");
				// This fragment is registered on EventBus, so the event comes back to
				// onEventMainThread(RecordEvent), which rebuilds the configured device list for
				// the voice screen.
				EventBus.getDefault().post(new RecordEvent(EventAction.INIT_RECORD_CONFIG_DEVICES));
				lastHomeName = msg.obj.toString();
				mTopBar.setTitle(msg.obj+"");
				HelperLog.d(TAG, "mTopBar   ! "+msg.arg1);
				curHomeId = msg.arg1;
				initData(""+curHomeId);
				lastSelectHomeId =  msg.arg1;
			}else if (msg.what == 2) {
				// Waits one second before showing progress, reloading the visible card and
				// stamping the header with the refresh time. The card check is bounds-guarded
				// because Devices may have been emptied meanwhile.
				refreshableView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(getCurrentPagerIdx() < Devices.size()){
							ExDataDevice bean = Devices.get(getCurrentPagerIdx());
							// For any card whose status is not 4, the loading overlay is shown.
							if ((bean.status != 4)) {
								setProgress(true);
							}
						}
						onRefreshFrgament(mCurPosition);
						refreshableView.finishRefresh("更新于:" + new Date().toLocaleString());
					}
				}, 1000);
			}else if(msg.what == 3){
				UiUtils.dimissProgress(mActivity);
			}else if(msg.what ==4){
				// Reloads only when the broadcast home is still the one on screen.
				if(lastSelectHomeId == msg.arg1 ){
					clearViewPager();
					//更新home并刷新
					initData(""+lastSelectHomeId);
				}
			}
		}
	};
	/**
	 * Returns false only when both lists are non-null, the same size and every element of list1
	 * appears in list2, so order is ignored. Example: [3,7] vs [7,3] gives false, and [3,7] vs [3]
	 * gives true. Duplicates are not counted, so [3,3] vs [3,7] also gives false.
	 */
	private boolean differentIntegerList(List<? extends Object>list1, List<? extends Object>list2){
		if(list1 !=null && list2 !=null && list1.size()== list2.size()){
			for (Object i : list1) {
				if(!list2.contains(i)){
					return true;
				}
			}
			return false;
		}
		return true;
	}
	/**
	 * The host must be an ActivityMBase or the cast throws. A non-empty stored home id must be
	 * numeric because it goes through Integer.parseInt.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActivityMBase) activity;
		HelperLog.i(TAG, "onAttach:"+MainApplication.getSelectedHomeId());
		if(!TextUtils.isEmpty(MainApplication.getSelectedHomeId())){
			lastSelectHomeId = Integer.parseInt(MainApplication.getSelectedHomeId());
		}
	}

	/**
	 * The tabs are kept in a plain field through setValue rather than in the fragment's arguments
	 * Bundle.
	 */
	public static FragmentDevices newInstance(String[] tabs) {
		FragmentDevices fragment = new FragmentDevices();
		fragment.setValue(tabs);
		return fragment;
	}

	public void setValue(String[] tabs) {
		mTabs = tabs;
	}

	/**
	 * Registers three listeners: the "sendcard" broadcast receiver, EventBus, and the SDK
	 * device-state receiver. onDestroy undoes all three. The shared GlobalUdpUtil instance gets
	 * this host activity as its context.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.branoro.ai.b2b.fragments.sendcard");
		getActivity().registerReceiver(myReceiver, filter);
		EventBus.getDefault().register(this);
		initRecordReceiver();
		mGlobalUdpUtil = GlobalUdpUtil.getInstance();
		mGlobalUdpUtil.setContext((ActivityMBase) getActivity());
	}

	private GlobalUdpUtil mGlobalUdpUtil;
	
	/**
	 * Wires the views and top-bar actions. The pager adapter is created later in onViewCreated,
	 * and the empty view stays up until device data arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HelperLog.i(TAG, "onCreateView:"+MainApplication.getSelectedHomeId());
		// Inflate the layout for this fragment
		fragmentDevicesLayout = inflater.inflate(R.layout.fragment_devices, container, false);
		emptyView = fragmentDevicesLayout.findViewById(R.id.empty);
		emptyView.findViewById(R.id.viture_but).setOnClickListener(this);
		mProgressLinely = (LinearLayout) fragmentDevicesLayout.findViewById(R.id.loading_view);
		refreshableView = (PullDownScrollView) fragmentDevicesLayout.findViewById(R.id.refreshable_view);
		mViewPager = (CustomViewPager) fragmentDevicesLayout.findViewById(R.id.navi_view_pager);
		mViewStub = (ViewStub) fragmentDevicesLayout.findViewById(R.id.default_view);
		String versionName = UpdateUtil.getVersionName(getActivity());
		String defaultName = (String) SharedPreferencesUtils.getParam(getActivity(),
				"home_tab_select_name" + versionName, "");

		if (StringUtil.isNullOrEmpty(defaultName)) {
		}

		mTopBar = (CommonTopBar) fragmentDevicesLayout.findViewById(R.id.common_top_bar);
		mBgReinly = (CustomReinly) fragmentDevicesLayout.findViewById(R.id.device_bg);
		mContext = getActivity();
		mPluginManager = MSmartSDK.getInstance().getPluginManager();

		// The pull-down callback only posts message 2, so the refresh itself runs on the main
		// thread after a further one-second delay.
		refreshableView.setRefreshListener(new PullDownScrollView.RefreshListener() {
			@Override
			public void onRefresh(PullDownScrollView view) {

				Message message = handler.obtainMessage(2);
				message.sendToTarget();
			}
		});

		mBaseColorList = new ArrayList<Integer>();
		refreshableView.setPullDownElastic(new PullDownElasticImp(getActivity()));
		// Keeps up to 25 pages on each side of the current one alive, so card fragments are not
		// destroyed while swiping among that many devices.
		mViewPager.setOffscreenPageLimit(25);
		mViewPager.setOnPageChangeListener(this);
		IsNotDataTip(true);

		mTopBar.setOnCenterItemClickListener(new MListPopupWindow.OnPopupWindowClickListener() {

			@Override
			public void onPopupWindowItemClick(int position, int id, String text) {
				// Popup id -1 is the home-management entry. Every other id is a home id, forwarded
				// as message 1 together with its display name.
				switch(id){
				case -1://home manager
					startActivity(new Intent(getActivity(), ActivityHomes.class));
					break;
				default://切换home list
					Message message = handler.obtainMessage(1);
					message.arg1 = id;
					message.obj = text;
					message.sendToTarget();
				}
			}
		});

		mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {

			@Override
			public void leftClick() {
				// The record flag is set on the UDP helper before the voice screen opens.
				mGlobalUdpUtil.setRecordFlag(true);
				gotoRecord();
				
			}
		});
		
		// The right button and the empty view's button behave alike: not signed in goes to login,
		// otherwise to the Wi-Fi setup screen.
		mTopBar.showRightBut(View.VISIBLE);
		mTopBar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {

			@Override
			public void rightClick() {
				if (!MainApplication.isAccountLogined()) {
					Intent login = new Intent(getActivity(), ActivityLogin.class);
					getActivity().startActivity(login);
				} else {
					Intent intent = new Intent(mContext, ActivitySettingWlan.class);
					startActivity(intent);
				}
			}
		});
		
		return fragmentDevicesLayout;
	}

	/**
	 * Passes the current home id as a string under "familyId". When no home is chosen this is
	 * "-1".
	 */
	private void gotoInviteActivity() {
		Intent inviteInt = new Intent(getActivity(), ActivityInviteMemeber.class);
		inviteInt.putExtra("familyId", String.valueOf(lastSelectHomeId));
		startActivity(inviteInt);
	}	
	
	/**
	 * The device id is attached only when a card exists at the current page. Both maps are passed
	 * as Serializable extras, which works because ArrayList and HashMap implement Serializable.
	 */
	private void gotoRecord() {
		HelperLog.i(TAG, "进入语音的界面");
		Intent intent = new Intent(mContext, ActivityRecord.class);
		String currentDeviceId = getCurrentDeviceId();
		if(!TextUtils.isEmpty(currentDeviceId)){
			intent.putExtra("current_device_id", currentDeviceId);
		}
		intent.putExtra("device_list_map", (Serializable) mDeviceListMap);
		intent.putExtra("device_name_map", (Serializable) mDeviceNameMap);
		if(mDeviceListMap !=null){
			HelperLog.i(TAG, "record mDeviceListMap : " + mDeviceListMap);
		}
		if(mDeviceNameMap !=null){
			HelperLog.i(TAG, "record mDeviceListMap : " + mDeviceNameMap);
		}
		startActivity(intent);
	}

	/**
	 * The adapter is built here because InitViewPager needs the pager view and the child fragment
	 * manager.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		HelperLog.i(TAG, "onViewCreated:"+MainApplication.getSelectedHomeId());
		InitViewPager();
	}
	
	/**
	 * The overrides below hand this fragment's list, adapter, views and home id to
	 * FragmentDeviceBase, which fills and refreshes the cards.
	 */
	@Override
	protected List<ExDataDevice> getDeviceList() {
		return Devices;
	}

	@Override
	protected void notifData() {
		mCardAdapter.notifyDataSetChanged();
	}

	@Override
	protected CustomReinly getCustomReinly() {
		return mBgReinly;
	}

	@Override
	protected CustomViewPager getCustomViewPager() {
		return mViewPager;
	}

	@Override
	protected CardAdapter getAdapter() {
		return mCardAdapter;
	}

	/**
	 * Returns "-1" when no home is selected.
	 */
	@Override
	protected String getCurHomeId() {
		return "" + lastSelectHomeId;
	}

	/**
	 * True shows the empty state. False clears the refresh area's background and shows the cards
	 * with a transparent top bar.
	 */
	@Override
	protected void IsNotDataTip(boolean isTip) {
		if (isTip) {
			showEmptyView();
		} else {
			refreshableView.setBackgroundColor(getResources().getColor(R.color.transparent));
			hideEmptyView();
		}
	}

	/**
	 * A new, empty list and adapter are created on every call. Any cards from an earlier view are
	 * dropped.
	 */
	private void InitViewPager() {
		Devices = new ArrayList<ExDataDevice>();

		// 把数据发给adapter
		mCardAdapter = new CardAdapter(getFragmentManager(), getChildFragmentManager(), Devices,
				this);
		mViewPager.setAdapter(mCardAdapter);
	}

	/**
	 * Reloads the visible card unless its status is 4. The first resume delays the home list by
	 * one second, and later resumes fetch it at once. The host must be an ActivityMain for the
	 * background check cast. The UDP scan restarts on each resume with the current home and its
	 * parent flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Devices != null && getCurrentPagerIdx() < Devices.size()) {
			ExDataDevice bean = Devices.get(getCurrentPagerIdx());
			if ((bean.status != 4)) {
				setProgress(true);
				onRefreshFrgament(mCurPosition);
			}
		}
		if (isFrist) {
			isFrist = false;
			loadingHandler.sendEmptyMessageDelayed(1003, 1000);
		} else {
			updateHomeList();
		}
		HelperLog.i(TAG, "onResume ");
			if(((ActivityMain)getActivity()).isTurnBackGround()){
				HelperLog.i(TAG, "onResume 前后台切换 start global udp");
				mGlobalUdpUtil.startShow();
			}
			mGlobalUdpUtil.startUdpScan(isCurrentHomeParent(), lastSelectHomeId);
		
	}

	/**
	 * Stops the UDP scan started in onResume and closes the home popup so it does not stay open
	 * over another screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		HelperLog.i(TAG, "onPause 停止 global udp");
		mGlobalUdpUtil.stopUdpScan();
		mTopBar.dismissCenterPop();
	}

	/**
	 * The background color is set only while the fragment is attached, since getResources needs
	 * that. Every branch here ends with the empty view visible, whichever home matches.
	 */
	public void showEmptyView() {
		if (isAdded())
			mBgReinly.setBg(getResources().getColor(R.color.base_background));
		if (lastSelectHomeId != -1 && mHomeList!=null) {
			for (HomeInfo bean : mHomeList) {
				if (StringUtil.equals(bean.id, "" + lastSelectHomeId)) {
					if (bean.isParent ) {
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		mTopBar.setBackgroundColor(Color.WHITE);
		mTopBar.changeStyle(false);
	}

	/** 当前家庭是否是父家庭 */
	private boolean isCurrentHomeParent(){
		// Delegates to the overload using the home now shown.
		return isCurrentHomeParent(lastSelectHomeId);
	}
	
	/** 当前家庭是否是父家庭 */
	private boolean isCurrentHomeParent(int lastSelectHomeId){
		
		// Returns false when the home list is not loaded, is empty, or has no entry whose string
		// id equals the given number.
		if(mHomeList!=null && !mHomeList.isEmpty()){
			for(HomeInfo homeInfo: mHomeList){
				if(homeInfo.id.equals(String.valueOf(lastSelectHomeId))){
					return homeInfo.isParent;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reverses showEmptyView: the cards become visible and the top bar and its first child turn
	 * transparent, so the card background shows through.
	 */
	public void hideEmptyView() {
		refreshableView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		
		//将头部背景换成透明
		mTopBar.setBackgroundColor(Color.TRANSPARENT);
		mTopBar.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
		mTopBar.changeStyle(true);
	}
	
	//*************************家庭列表更新
	public void updateHomeList() {
		// Signed out: the popup, title, selection and account are reset and the empty view is
		// shown. Signed in: the homes are fetched. An empty result loads devices for the literal
		// id "1", and a non-empty one goes through setTopbarHomes into message 0. Fetch errors are
		// ignored.
		HelperLog.i(TAG, "updateHomeList:"+MainApplication.isAccountLogined());
		if (!MainApplication.isAccountLogined()) { 
			ArrayList<Integer> homeIds = new ArrayList<Integer>();
			ArrayList<String> homeNames = new ArrayList<String>();
			mTopBar.changePopData(homeNames, homeIds);
			mTopBar.setTitle(getString(R.string.main_title_devices));
			lastSelectHomeId = -1;
			homeUserAccount = null;
			mTopBar.releaseCenterPop();
			showEmptyView();
		} else {
			// 获取家庭列表
			ModelHomeMananger.getInstance().getHomesList(new ModelCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(ModelData data) {
					mHomeList = (List<HomeInfo>) data.data;
					if (mHomeList.isEmpty()) {
						clearViewPager();
						initData("1");
					} else {
						setTopbarHomes();
					}
				}

				@Override
				public void onError(int errorcode, String errorMsg) {
				}
			});
		}
	}

	/**
	 * Home ids must parse as integers. The list is posted as message 0, so the selection happens
	 * later on the main thread. On the first tab selection or after a re-login, the UDP scan
	 * starts against the first home in the list, not the restored one.
	 */
	private void setTopbarHomes(){
		ArrayList<Integer> homeIds = new ArrayList<Integer>();
		ArrayList<String> homeNames = new ArrayList<String>();
		for(HomeInfo dh: mHomeList){
			homeIds.add(Integer.parseInt(dh.id));
			homeNames.add(dh.familyName);
		}
		Message message = handler.obtainMessage(0);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("dataNames", homeNames);
		bundle.putIntegerArrayList("dataIds", homeIds);
		message.setData(bundle);
		message.sendToTarget();
		if(mGlobalUdpUtil.isFirstSelected() || mGlobalUdpUtil.isRelogin()){
			HelperLog.i(TAG, "设置共同标题表头信息 初始设置id");
		
			if(mGlobalUdpUtil.isFirstSelected() ){
				if(getUserVisibleHint()){
					((ActivityMBase)getActivity()).canShowNewDevice = true;
				}
			}
			mGlobalUdpUtil.startUdpScan(isCurrentHomeParent(homeIds.get(0)), homeIds.get(0));
		}
		
	}
	
	/**
	 * Only the empty view's button is handled: it sends the user to login when signed out, or to
	 * Wi-Fi setup otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.viture_but:
			if (!MainApplication.isAccountLogined()) {
				Intent login = new Intent(getActivity(), ActivityLogin.class);
				getActivity().startActivity(login);
			} else {
				Intent intent = new Intent(mContext, ActivitySettingWlan.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Releases everything registered in onCreate. It needs getActivity() to be non-null at this
	 * point.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReceiver);
		EventBus.getDefault().unregister(this);
		DeviceStateManager.getInstance().unRegisterStateReceiver(stateReceiver);
		super.onDestroy();
	}

	/**
	 * Device id to home id, recorded by the type 16 broadcast.
	 */
	HashMap<String, Integer> deviceHomeIds = new HashMap<String, Integer>();
	/**
	 * Handles broadcasts on the "sendcard" action, dispatching on the integer "type" extra.
	 * Several types clear the pager and reload the current home, either from the server (initData)
	 * or locally (initDataFromLocal).
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			String device_type = intent.getStringExtra("deviceType");
			String deviceId = intent.getStringExtra("deviceID");
			long pushId = intent.getLongExtra("pushId", 0L);
			int version = intent.getIntExtra("version", 0);
			
			HelperLog.d("kkmp", "updateFragment type 222 " + type+ " id " + deviceId);
			
			switch (type) {
			
			//重新加载当前家庭的设备
			case 16:
				// Reloads from local data first, then records the device's home. A missing or
				// non-numeric "home_id" only logs.
				HelperLog.i(TAG, ".................................. get Constant.FRAGMENT_DEVICE_BASE.TYPE_FRAGMENT_REFRESH_DEVICE");
				clearViewPager();
				initDataFromLocal(""+lastSelectHomeId);
				try{
					HelperLog.i(TAG, ".................................. get Constant.FRAGMENT_DEVICE_BASE.TYPE_FRAGMENT_REFRESH_DEVICE" +intent.getStringExtra("deviceID")+" home="+intent.getStringExtra("home_id"));
					deviceHomeIds.put(intent.getStringExtra("deviceID"), Integer.parseInt(intent.getStringExtra("home_id")));
				}catch(Throwable e){
					HelperLog.i(TAG, "eRRor dddddd"+e.getMessage());
				}
				
				break;
			// Types 3 and 9 call the base class's updateFragment overloads, with or without the
			// device id. They are skipped before the pager is set up.
			case 3:
				if (getDeviceList()!=null) {
					updateFragment(deviceId, device_type,1,false);
				}
				break;
			case 9:
				if (getDeviceList()!=null) {
					updateFragment(device_type,1,false);
				}
				break;
			case 1:
				clearViewPager();
				initData(""+lastSelectHomeId);
				break;
			case 5:
				clearViewPager();
				showEmptyView();
				break;
			case 17:
				HelperLog.i(TAG, ".................................. get Constant.FRAGMENT_DEVICE_BASE.TYPE_FRAGMENT_DEVICE_ID_UPDATE");
				// The previous id is read under "preDeviceId", or under "oldDeviceID" when that is
				// absent. The reload happens only if one of the two is present.
				String preId = intent.getStringExtra("preDeviceId");
				if(preId==null){
					preId  =intent.getStringExtra("oldDeviceID");
				}
				HelperLog.i(TAG, ".................................. get Constant.FRAGMENT_DEVICE_BASE.TYPE_FRAGMENT_DEVICE_ID_UPDATE1 preId="+preId);
				if(preId!=null){
					HelperLog.i(TAG, ".................................. get Constant.FRAGMENT_DEVICE_BASE.TYPE_FRAGMENT_DEVICE_ID_UPDATE3");
					clearViewPager();
					initData(""+lastSelectHomeId);
				}
				break;
			case 30:
				clearViewPager();
				initDataFromLocal(""+lastSelectHomeId);
				break;
			case 2:
				// A reload only when the changed home is the one on screen.
				String homeId = intent.getStringExtra("home_id");
				if (String.valueOf(lastSelectHomeId).equals(homeId)) {
					clearViewPager();
					initData(""+lastSelectHomeId);
				}
				break;
			//删除家庭
			case 14:
				// Removes the deleted home from the cached list. If it was the current home, the
				// pager switches to the first remaining home. If none remain, a default home named
				// after the account is created and the list is fetched again on success.
				String familiId = intent.getStringExtra("home_id");
				if(mHomeList !=null && !mHomeList.isEmpty()){
					int index = 0;
					for(Iterator<HomeInfo> iterator =mHomeList.iterator();iterator.hasNext();){
						HomeInfo hm = iterator.next();
						if(hm.id.equals(familiId))
						{
							iterator.remove();
							break;
						}
						index++;
					}
					if(mHomeList.size()> 0){
						if(String.valueOf(lastSelectHomeId).equals(familiId)) {
							clearViewPager();
							ModelHomeMananger.getInstance().swichHome(mHomeList.get(0).id);
							initData(mHomeList.get(0).id);
						}
						setTopbarHomes();//更新	
					}else{
						mTopBar.releaseCenterPop();
						mTopBar.setTitle(getString(R.string.main_title_devices));
						clearViewPager();
						showEmptyView();
						HomeInfo info = new HomeInfo();
						info.familyName = getString(R.string.family_def_name,MainApplication.getAccountName());
						ModelHomeMananger.getInstance().createHome(info, new ModelCallback() {
							@Override
							public void onStart() {
							}
							
							@Override
							public void onFinish(ModelData data) {
								updateHomeList();
							}
							@Override
							public void onError(int errorcode, String errorMsg) {
							}
						});
					}
					
				}
				// 继续刷新当前设备
			//刷新当前显示的设备
			case 20:
				// Also reached from case 14, which has no break. Only the page showing this device
				// is refreshed, and only when it is the visible page.
				for (int i = 0; i < Devices.size(); i++) {
					ExDataDevice device = Devices.get(i);
					if (StringUtil.equals(device.deviceID, deviceId)) {
						if (getCurrentPagerIdx() == i) {
							onRefreshFrgament(i);
						}
						break;
					}
				}
				break;
			case 15:
				updateHomeList();
				break;
			case 13:
				reset();
				break;
			//打开设备控制面板
			case 18:
				// Opens the device's HTML control panel only when its status is 1; otherwise it
				// shows an offline toast. The card name is looked up by device type in the stored
				// "card_name" JSON. The return skips the "not downloaded" toast, which appears
				// only when no card matches the id.
				if(getDeviceList()!=null && getDeviceList().size()>0){
					for (ExDataDevice device : getDeviceList()) {
						if (StringUtil.equals(device.deviceID, deviceId)) {
							if (device.status == 1) {
								String path = FileUtils.CUSPATH + "T" + device.deviceType;
								String cardName = JSONHelper.getValueByKey(device.deviceType,
										"name",
										(String) SharedPreferencesUtils.getParam(getActivity(),
												"card_name", ""));
								startActivity(MangerFrgamentActivity.actionToControlFrgament(
										getActivity(),
										cardName,
										path,
										"controlPanel.html",
										deviceId,
										device.deviceType));
							} else {
								UiUtils.showToast(mContext,mContext.getString(R.string.device_offline));
							}
							return;
						}
					}
					UiUtils.showToast(mContext,mContext.getString(R.string.device_undownload));
				}
				break;
			case 10:
				if (StringUtil.isNotEmpty(deviceId)) {
					onRefreStatusFrgament(deviceId);
				}
				break;

			case 29:
				//登录后，重新触发udp搜索
				HelperLog.i(TAG, "账号登陆，尝试启动udp");
				// Marks a re-login so that setTopbarHomes restarts the UDP scan against the first
				// home once the list arrives.
				mGlobalUdpUtil.setRelogin(true);
				
				mGlobalUdpUtil.startShow();
				mGlobalUdpUtil.startUdpScan(isCurrentHomeParent(), lastSelectHomeId);
				break;
				
			case 28:
				if (mViewStub != null) {
					mViewStub.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Offers the software update dialog when one is needed and not yet shown. The "do not remind"
	 * choice is stored under "db_update" plus the version code. New-device prompts are allowed
	 * only on tab position 0. The first tab selection also starts the UDP scan.
	 */
	@Override
	public void onSelected(int position) {
		super.onSelected(position);
		HelperLog.i("onSelected "+position,TAG);
		UMEvent.onEvent(getActivity(), "pageView", "[tab]智能");
		final Activity activity = getActivity();
		if (activity != null && activity instanceof ActivityMBase) {
			if (!activity.isFinishing()) {
				if (MainApplication.needShowSoftUpdate && !MainApplication.showedSoftUpdate) {
					UiUtils.showAlertTips(activity, getString(R.string.card_update),
							getString(R.string.dialog_update_content), null,
							getString(R.string.not_to_upgrade), 9, new CommonDialog.DialogCallback() {
								@Override
								public void onDialogCallback(boolean isConfirm, boolean isNottip,
										int Position) {
									int versionCode = UpdateUtil.getVersionCode(activity);
									SharedPreferencesUtils.setParam(activity, "db_update"
											+ versionCode,
											isNottip);
									if (isConfirm) {
										startActivity(MangerFrgamentActivity
												.actionToUpdateFrgament(activity));
									}
								}
							});
					MideaApplication.showedSoftUpdate = true;
				}
				((ActivityMBase) activity).canShowSoftUpdate = true;
				if (position == 0) {
					((ActivityMBase) activity).canShowNewDevice = true;
				} else {
					((ActivityMBase) activity).canShowNewDevice = false;
				}
				
				if (mGlobalUdpUtil.isFirstSelected()) {
					HelperLog.i(TAG, "Tab 第一次选中");
					mGlobalUdpUtil.startUdpScan(isCurrentHomeParent(), lastSelectHomeId);
				}
			}
		}
	}

	/**
	 * The pager is torn down only when it has child views. The positions are zeroed and the
	 * adapter notified in every case, so callers can run it on an already empty pager.
	 */
	public void clearViewPager() {
		HelperLog.d("CardAdapter",
				"clearViewPagerclearViewPagerclearViewPager  ----> "
						+ getCustomViewPager().getChildCount());
		if (getCustomViewPager().getChildCount() > 0) {
			getCustomViewPager().setCurrentItem(0);
			mPluginManager.clearFragmentMap();
			mCardAdapter.clearAllFragments();
			Devices.clear();
			mViewPager.removeAllViews();
		}

		if (isAdded())
			mBgReinly.setBg(getResources().getColor(R.color.white));
		mCurPosition = 0;
		mLastPosition = 0;
		mClearLastPosition = 0;
		notifData();
	}

	/**
	 * With no cards, or a stale position beyond the list, nothing happens. When the pager settles
	 * (offset 0 and 0 pixels) on a card that is still loading, its progress is shown once, guarded
	 * by the app-wide loading flag. While a swipe is moving, that progress is hidden again.
	 */
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		int size = Devices.size();
		if (!(size == 0 || size <= mCurPosition)) {
			boolean isLoading = Devices.get(mCurPosition).isLoading;
			HelperLog.d("onPageScrolled", "position----> " + mCurPosition + " offset " + offset
					+ " offsetPixels " + offsetPixels);
			if (offset == 0.0f && offsetPixels == 0) {
				if (isLoading) {
					mBgReinly.onPageScrolled(position, offset, offsetPixels);
					Fragment fragment = Devices.get(mCurPosition).fragment;
					if (!MainApplication.isLoadingShow() && fragment instanceof FragmentCard) {
						FragmentCard fragmentcard = (FragmentCard) Devices.get(mCurPosition).fragment;
						fragmentcard.showLoadingProgress(true);
						MainApplication.setIsLoadingShow(true);
					}
				}
			} else {
				mBgReinly.onPageScrolled(position, offset, offsetPixels);

				Fragment fragment = Devices.get(mCurPosition).fragment;
				if (MainApplication.isLoadingShow() && isLoading && fragment instanceof FragmentCard) {
					FragmentCard fragmentcard = (FragmentCard) fragment;
					fragmentcard.showLoadingProgress(false);
					MainApplication.setIsLoadingShow(false);
				}
			}
		}
	}

	private Handler timeHandler = new Handler() {
		// msg.what carries the page index posted 500 ms earlier by onPageSelected. Only the page
		// still current is loaded, which debounces fast swipes. Example: swiping 0→1→2 quickly
		// queues 1 and 2; when 1 arrives the current page is 2, so only 2 loads and page 0's
		// fragment is then released.
		public void handleMessage(android.os.Message msg) {
			HelperLog.d(""+"timeHandler", "msg.what "+msg.what+" getCurrentPagerIdx "+getCurrentPagerIdx());
			if (msg.what == getCurrentPagerIdx()) {
				HelperLog.d("onPageSelecte8", "timeHandler " + mCurPosition);
				boolean isShowLoading = mCardAdapter.updateFragments(mCurPosition, false);
				if (mClearLastPosition != mCurPosition) {
					mCardAdapter.clearFragments(mClearLastPosition);
				}
				mClearLastPosition = mCurPosition;
				if(getCurrentPagerIdx() < Devices.size()){
					ExDataDevice bean = Devices.get(getCurrentPagerIdx());
					if ((bean.status != 4) && isShowLoading) {
						setProgress(true);
					}
				}
			}
		};
	};

	private Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1003 is used, posted by the first onResume to delay the home list fetch.
			if (msg.what == 1003) {
				updateHomeList();
			}
		}
	};

	@Override
	public int getCurrentPagerIdx() {
		return mCurPosition;
	}

	/**
	 * Only records the position and schedules the delayed load. The actual card work happens in
	 * timeHandler.
	 */
	@Override
	public void onPageSelected(int position) {
		try {
			mCurPosition = position;
			HelperLog.i("test89", "onResume22222 "+mCurPosition);
			timeHandler.sendEmptyMessageDelayed(position,  500);

		} catch (IndexOutOfBoundsException e) {
			showEmptyView();
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	ModelBindDeviceManager mModelBindDeviceManager = null;

	/**
	 * Each show queues a hide for 8000 ms later. Earlier queued hides are not removed, so a
	 * repeated show can be hidden sooner than 8 seconds after it.
	 */
	@Override
	protected void setProgress(boolean isShow) {
		if (isShow) {
			mProgressLinely.setVisibility(View.VISIBLE);
			Message msg = new Message();
			progressHandler.sendMessageDelayed(msg, 8000);
		} else {
			mProgressLinely.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the overlay only if it is still on screen.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressLinely.isShown()) {
				mProgressLinely.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Broadcasts type 5, which this fragment's own receiver also handles by clearing the pager and
	 * showing the empty view. The broadcast is skipped when the activity is gone or finishing.
	 * Nulling the account forces the next home list into a full reselect.
	 */
	public void reset() {
		Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
		intent.putExtra("type", 5);
		Activity act = getActivity();
		if(act!=null &&!act.isFinishing()){
			act.sendBroadcast(intent);
		}
		clearViewPager();
		IsNotDataTip(true);
		homeUserAccount = null ;
	}

	/**
	 * Returns null when the current page index is past the end of the list, including when the
	 * list is empty.
	 */
	public String getCurrentDeviceId() {
		return Devices.size() > getCurrentPagerIdx() ? Devices.get(getCurrentPagerIdx()).deviceID
				: null;
	}

	/**
	 * 获取所有已配置家电的列表
	 */
	private void initConfiguredDeviceList() {
		// Runs only when signed in. On completion the device list is rebuilt, keeping the first
		// map seen for each id, while the name map is only overwritten per id and never cleared
		// here. On error the list is emptied.
		if (MainApplication.isAccountLogined()) {
			HelperLog.i(TAG,
					"获取已配置家电列表 getAllDevices:getConfiguredDeviceList:---------");
			MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(new MSmartListListener() {
						@Override
						public void onComplete(List<Map<String, Object>> maps) {
							HelperLog.i(TAG, "getConfiguredDeviceList-----:" + maps);
							mDeviceListMap.clear();
							if (maps != null && !maps.isEmpty()) {
								for (Map<String, Object> map : maps) {
									String deviceID = String.valueOf(map.get("deviceID"));

									mDeviceNameMap.put(deviceID, String.valueOf(map.get("deviceName")));
									if (!listContains(deviceID)) {
										mDeviceListMap.add(map);
									}

									if (String.valueOf(map.get("isOnline")).equals("true")) {
									}
								}
							}
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							mDeviceListMap.clear();
							HelperLog.i(TAG, "getConfiguredDeviceList---------:error" + ":" + errorCode + errorMsg);
						}
					}
			);
		}
	}

	/**
	 * Compares the stored "deviceID" value with the given string. An empty or null list returns
	 * false.
	 */
	private boolean listContains(String string) {
		if (mDeviceListMap != null && !mDeviceListMap.isEmpty()) {
			for (Map<String, Object> map : mDeviceListMap) {
				if (map.get("deviceID").equals(string)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * First of the LAN-scan steps: fetch every device bound to the account, then scan Wi-Fi. A
	 * failure dismisses the loading dialog and stops there.
	 */
	private void getAccountDevice() {
		HelperLog.logi(TAG, "获取该用户所有设备");
		if (mModelBindDeviceManager == null) {
			mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
		}
		HelperLog.i(TAG, "getAllDeviceList start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
		mModelBindDeviceManager.getAllDeviceList(new ModelCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(ModelData data) {
				HelperLog.i(TAG,
						"getAllDeviceList end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
				mHomeDeviceList = (List<BindHomeDevice>) data.data;
				startScan();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				HelperLog.logi(TAG, "获取该用户所有设备失败: " + errorCode + " = " + errorMsg);
				UiUtils.dismissLoadingDialog(getActivity());
			}
		});
	}

	/**
	 * Matches by serial number against the bound-device list, which getAccountDevice must have set
	 * first.
	 */
	private boolean containsDevice(String sn) {
		if (mHomeDeviceList.size() != 0) {
			for (BindHomeDevice device : mHomeDeviceList) {
				if (sn.equals(device.SN)) {
					HelperLog.i(TAG, "find device in family : " + device.toString());
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * True while scan results may still lead to a selection or a timeout. Results arriving after
	 * it turns false are merged but trigger no further navigation.
	 */
	private boolean isFindingDevice = true;

	private int mFindDeviceTimes;
	/**
	 * Number of scan results without a found device allowed before the scan is treated as timed
	 * out.
	 */
	private static final int BROADCAST_FIND_DEVICE_MAX_TIMES = 2;
	private static final int PROGRESS_TIMEOUT = 8000;

	/**
	 * The finish callback runs once per scan result, and the counter is reset here. Bound devices
	 * are removed while iterating, which is allowed because a CopyOnWriteArrayList iterator walks
	 * a snapshot. The first result that leaves the cache non-empty opens selection. Example: with
	 * nothing found, results one and two raise the counter to 1 and 2, and the third takes the
	 * timeout branch to Wi-Fi setup.
	 */
	private void startScan() {
		HelperLog.i(TAG, "扫描wifi下面已配置设备 start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
		mFindDeviceTimes = 0;
		isFindingDevice = true;
		ModelBindDeviceManager.getInstance().startScanDeviceInWifi(new ModelCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(ModelData data) {
				HelperLog.i(TAG, "扫描wifi下面已配置设备 end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
				HelperLog.i(TAG, "scan device success times:" + mFindDeviceTimes);
				CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) data.data;
				for (BindBroadcastDevice broadcastDevice : deviceList) {
					HelperLog.i(TAG, "find device : " + broadcastDevice.deviceName);
					boolean isContains = containsDevice(broadcastDevice.SN);
					if (isContains) {
						deviceList.remove(broadcastDevice);
					}
				}
				confirmBroadcastList(deviceList, 4);
				if (isFindingDevice) {
					if (mFindDeviceTimes < BROADCAST_FIND_DEVICE_MAX_TIMES) {
						mFindDeviceTimes++;
						if (mCacheList.size() > 0) {
							isFindingDevice = false;
							UiUtils.dismissLoadingDialog(getActivity());
							HelperLog.i(TAG, "家电扫描结束 end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
							gotoAppliancesSelect();
						}
					} else {
						HelperLog.loge(TAG, "发现设备超时");
						isFindingDevice = false;
						stopScan();
						UiUtils.dismissLoadingDialog(getActivity());
						goToSelectWlan();
					}
				}
			}

			@Override
			public void onError(int errorcode, String errorMsg) {
				HelperLog.loge(TAG, "扫描设备失败：" + errorMsg);
				UiUtils.dismissLoadingDialog(getActivity());
				stopScan();
				goToSelectWlan();
			}
		});
	}

	/**
	 * 停止扫描设备
	 */
	private void stopScan() {
		// mModelBindDeviceManager must already be set, which getAccountDevice does.
		HelperLog.logi(TAG, "stop scan");
		mModelBindDeviceManager.stopScanDeviceInWifi();
	}

	/**
	 * Device id to the number of extra consecutive scan rounds it has been missing, for devices in
	 * the cache.
	 */
	Map<String, Integer> mNeedConfirmDeviceId = new HashMap<String, Integer>();
	private CopyOnWriteArrayList<BindBroadcastDevice> mCacheList;

	/**
	 * The first non-empty call adopts deviceList itself as the cache. Later calls add new ids and
	 * clear the miss counter of every id seen. A cached id missing from a round gets a counter of
	 * 0, then gains one per further miss, and is dropped once the count exceeds `times`. With
	 * times 4, a device absent from six rounds in a row has counts 0, 1, 2, 3, 4 and then 5, and
	 * is removed on the sixth.
	 */
	private void confirmBroadcastList(CopyOnWriteArrayList<BindBroadcastDevice> deviceList, int times) {
		if (mCacheList == null || mCacheList.size() == 0) {
			mCacheList = deviceList;
		} else {

			CopyOnWriteArrayList<String> cacheDeviceIdList = new CopyOnWriteArrayList<String>();
			CopyOnWriteArrayList<String> tempDeviceIdList = new CopyOnWriteArrayList<String>();
			for (int i = 0; i < mCacheList.size(); i++) {
				cacheDeviceIdList.add(mCacheList.get(i).deviceID);
			}
			for (int i = 0; i < deviceList.size(); i++) {
				tempDeviceIdList.add(deviceList.get(i).deviceID);
			}
			for (int i = 0; i < tempDeviceIdList.size(); i++) {
				if (!cacheDeviceIdList.contains(tempDeviceIdList.get(i))) {
					cacheDeviceIdList.add(tempDeviceIdList.get(i));
					for (int j = 0; j < deviceList.size(); j++) {
						if (deviceList.get(j).deviceID.equals(tempDeviceIdList.get(i))) {
							mCacheList.add(deviceList.get(j));
							break;
						}
					}
				}
				if (mNeedConfirmDeviceId.containsKey(tempDeviceIdList.get(i))) {
					mNeedConfirmDeviceId.remove(tempDeviceIdList.get(i));
				}
			}
			for (int i = 0; i < cacheDeviceIdList.size(); i++) {
				if (!tempDeviceIdList.contains(cacheDeviceIdList.get(i))) {
					if (mNeedConfirmDeviceId.keySet().contains(cacheDeviceIdList.get(i))) {
						Integer confirmCount = mNeedConfirmDeviceId.get(cacheDeviceIdList.get(i)) + 1;
						if (confirmCount > times) {
							mNeedConfirmDeviceId.remove(cacheDeviceIdList.get(i));
							for (int j = 0; j < mCacheList.size(); j++) {
								if (mCacheList.get(j).deviceID.equals(cacheDeviceIdList.get(i))) {
									mCacheList.remove(j);
									break;
								}
							}
						} else {
							mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), confirmCount);
						}
					} else {
						mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), 0);
					}
				}
			}
		}
	}

	/**
	 * Signed out starts login with request code 10000. With Wi-Fi off, the user goes to Wi-Fi
	 * setup. When the lowercased SSID matches the fixed pattern, a warning is shown instead of
	 * scanning. Otherwise the bind timer restarts, a loading dialog with a 20000 ms limit opens,
	 * old cache entries are cleared and the account fetch begins.
	 */
	private void scanDeviceInLan() {
		if (!MainApplication.isAccountLogined()) {
			Intent intent = new Intent(getActivity(), ActivityLogin.class);
			getActivity().startActivityForResult(intent, 10000);
		} else {
			if (NetUtil.isWifiEnabled(mContext)) {
				String currentSSID = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
				if (currentSSID != null &&
						currentSSID.toLowerCase()
								.matches(
										"midea_[0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f]{2}_.{4}")) {
					UiUtils.showAlertTips(getActivity(),
							getString(R.string.bind_device_unuse_network_title),
							getString(R.string.wifi_warning_midea),
							"");
				} else {
					HelperLog.i(TAG, "scanDeviceInLan start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
					ActivityBindDeviceSuccess.clearBindTime();
					ActivityBindDeviceSuccess.startBindTime = System.currentTimeMillis();
					UiUtils.showLoadingDialog(getActivity(), getString(R.string.bind_device_discovery_device), 20000L);
					if (mCacheList != null) {
						mCacheList.clear();
					}
					getAccountDevice();
				}
			} else {
				goToSelectWlan();
			}
		}
	}

	private void gotoAppliancesSelect() {
			// The scan is stopped before leaving, and the cache goes along as a Serializable
			// extra.
			UiUtils.dismissLoadingDialog(getActivity());
			stopScan();
			Intent intent = new Intent(getActivity(), ActivityBindDeviceSelectAppliances.class);
			intent.putExtra("cacheList", mCacheList);
			startActivity(intent);
	}

	private void goToSelectWlan() {
		HelperLog.logi(TAG, "go to select wlan");
		if (!MainApplication.isAccountLogined()) {
			Intent login = new Intent(getActivity(), ActivityLogin.class);
			getActivity().startActivity(login);

		} else {
			Intent intent = new Intent(getActivity(), ActivitySettingWlan.class);
			startActivity(intent);
		}
	}

	/**
	 * Running-state updates copy "data" onto the matching device map. Online-state updates are
	 * rebroadcast as type 8 with the status code in "data_index"; code 6000 marks the device
	 * online, adds it if new and requests its states, and 6001 marks it offline. Id updates rename
	 * the matching entry.
	 */
	private DeviceStateReceiver stateReceiver = new DeviceStateReceiver() {

		@Override
		public void onReceive(String filter, Map<String, Object> map) {
			HelperLog.d(TAG, "onReceive:"+filter+" "+map);
			if (filter.equals("action.device.running.state")) {
				DataDeviceState state = (DataDeviceState) map
						.get("state");
				HelperLog.i(TAG, "onReceive:state:" + state);
				if ((mDeviceListMap != null) && !mDeviceListMap.isEmpty()) {
					for (Map<String, Object> deviceMap : mDeviceListMap) {
						if (deviceMap.get("deviceID").equals(map.get("key"))) {
							HelperLog.i(
									TAG,
									"获取到设备UR控制包：" + map
											+ " state:"
											+ (state != null ? state.getDataType() : "state-type=null"));
								deviceMap.put("data", map.get("data"));
							break;
						}
					}
				}
			} else if (filter
					.equals("action.device.online.state")) {
				int statusCode = (Integer) map
						.get("statusCode");
				Map<String, Object> deviceMap = (Map<String, Object>) map
						.get("deviceMap");
				Intent intent = new Intent(
						"com.branoro.ai.b2b.fragments.sendcard");
				intent.putExtra("type",
						8);
				intent.putExtra("data_index", statusCode);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hashmap",
						(Serializable) deviceMap);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
				if (statusCode == 6000) {
					if (listContains("" + deviceMap.get("deviceID"))) {
						for (Map<String, Object> listMap : mDeviceListMap) {
							if (listMap.get("deviceID")
									.equals(deviceMap.get("deviceID"))) {
								listMap.put("isOnline", true);
								break;
							}
						}
					} else {
						mDeviceListMap.add(deviceMap);
					}
					deviceMap.put("isOnline", true);
					HelperLog.i(TAG, "开始获取设备UR控制包：" + deviceMap.toString());
					DeviceStateManager.getInstance().getStates(deviceMap);
				} else if (statusCode == 6001) {
					HelperLog.i(TAG, "设备离线回调：" + deviceMap.toString());
					if (listContains("" + deviceMap.get("deviceID"))) {
						for (Map<String, Object> listMap : mDeviceListMap) {
							if (listMap.get("deviceID")
									.equals(deviceMap.get("deviceID"))) {
								listMap.put("isOnline", false);
								break;
							}
						}
					}
				}
			}else if(filter.equals("action.device.id.update.state")){
				String preDeviceId = (String) map.get("preDeviceId");
				String curDeviceId = (String) map.get("curDeviceId");
				for (Map<String, Object> record : mDeviceListMap) {
					if(record.get("deviceID").equals(preDeviceId)){
						record.put("deviceID", curDeviceId);
						break;
					}
				}
			}
		}
	};

	/**
	 * Subscribes stateReceiver to five SDK actions, and onDestroy unregisters it.
	 */
	private void initRecordReceiver() {
		StateFilter filter = new StateFilter();
		filter.addAction("action.device.error.state");
		filter.addAction("action.device.online.state");
		filter.addAction("action.device.running.state");
		filter.addAction("action.device.faultInfo.state");
		filter.addAction("action.device.id.update.state");
		DeviceStateManager.getInstance().registerStateReceiver(stateReceiver,filter);
	}

	/**
	 * Rebuilds the configured-device list whenever a home switch posts INIT_RECORD_CONFIG_DEVICES.
	 */
	public void onEventMainThread(RecordEvent record) {
		if (record != null) {
			if (record.action == EventAction.INIT_RECORD_CONFIG_DEVICES) {
				HelperLog.i(TAG, "reset DeviceList,  initConfiguredDeviceList");
				initConfiguredDeviceList(); //重置设备列表
			}
		}
	}

	/**
	 * After an automatic login the home list is fetched again, and the device list is fetched only
	 * if it is still empty.
	 */
	public void onEventMainThread(AutoLoginEvent autoLogin) {
		if (autoLogin != null) {
			HelperLog.d(TAG, "onEventMainThread action is " + EventAction.AUTO_LOGIN_SUCCESS);
			if(autoLogin.action == EventAction.AUTO_LOGIN_SUCCESS){
				HelperLog.i(TAG, "user login success , and refresh fragmentDevices homelist");
				updateHomeList();
				if(mDeviceListMap == null || mDeviceListMap.isEmpty()){
					initConfiguredDeviceList(); //重置设备列表
				}
			}
		}
	}

	/**
	 * Login sets isFrist so the next onResume defers the home list again. Logout empties both
	 * device maps so the voice screen gets no devices from the old account.
	 */
	public void onEventMainThread(UserEvent user) {
		if (user != null) {
			if(user.action == EventAction.USER_LOGIN){
				isFrist = true;

				if(mDeviceListMap == null || mDeviceListMap.isEmpty()){
					initConfiguredDeviceList(); //重置设备列表
				}
			}else {
				if(user.action == EventAction.USER_LOGOUT){
					if (mDeviceListMap != null) {
						mDeviceListMap.clear();
					}
					if (mDeviceNameMap != null) {
						mDeviceNameMap.clear();
					}
				}
			}
		}
	}



}

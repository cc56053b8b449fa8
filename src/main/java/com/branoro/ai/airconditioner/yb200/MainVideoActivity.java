/*
 * Drives a live camera screen for a device: it sets up a live-video session object (mLive), adds
 * its render view to a frame layout, and wraps it in a P2pCommand that sends device commands and
 * parses notifications back into AirConditionState. Toggles in a function bar start and stop the
 * live stream, recording and the fill light, and open a download screen. That screen talks back
 * through the static commandListener hook and the static intentlistener for file lists and
 * download progress. State callbacks refresh the resolution label, the record status and a record
 * timer, which posts to mHandler once a second. Screen on/off and connectivity broadcasts switch
 * the network mode or tear down the video window, and lifecycle methods stop the stream,
 * unregister receivers and release the window.
 */
package com.branoro.ai.airconditioner.yb200;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branoro.ai.airconditioner.yb200.cons.Cons;
import com.branoro.ai.airconditioner.yb200.datas.FileInfo;
import com.branoro.ai.airconditioner.yb200.datas.Funtion;
import com.branoro.ai.airconditioner.yb200.utils.FileUtils;
import com.branoro.ai.airconditioner.yb200.utils.NetworkUtil;
import com.branoro.ai.airconditioner.yb200.videomanager.AnfangDownloadActivity;
import com.branoro.ai.airconditioner.yb200.views.CommandListener;
import com.branoro.ai.airconditioner.yb200.views.FuntionView;
import com.branoro.ai.airconditioner.yb200.views.TitleBarView;
import com.branoro.ai.b2b.R;
import com.weltarix.p2p.RecoLive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CommandListener so the download screen can issue queries, downloads, cancellations
 * and remote deletions through this activity's P2pCommand.
 */
public class MainVideoActivity extends BaseActivity implements CommandListener
{
	Context context;
	TitleBarView titlebarview;
	FuntionView funtionview;
	RelativeLayout relativelayout;
	View iteamView;
	ToggleButton togglebutton;
	boolean check;
	/**
	 * Render view returned by mLive.createWnd; null means no window exists, which is what
	 * addVideoWindow and cleanLiveResource test before acting.
	 */
	View mWnd = null;
	/**
	 * Container holding mWnd; cleanLiveResource sets it to null, so later uses are guarded by null
	 * checks until addVideoWindow looks it up again.
	 */
	FrameLayout shipinglayout;
	/**
	 * Layout params of shipinglayout, shared by the orientation toggle and the back key to switch
	 * its gravity between left-centred (portrait) and centred (landscape).
	 */
	FrameLayout.LayoutParams mPlayLP;
	boolean isFirst;
	boolean isRight;
	boolean isrelution;
	boolean fblcheck;
	private long applanceId;
	

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// 视频相关
	RecoLive mLive = new RecoLive();
	/**
	 * Public static so other screens read the same folder; set in initVedioInfo under the external
	 * cache directory.
	 */
	public static String instrude_downloadPath;
	public static String common_downloadPath;
	/**
	 * Last file list received from the device; downLoad does nothing while it is null or empty.
	 */
	private List<FileInfo> fileInfoList;
	DebugMsg debugMsg = new DebugMsg(20);
	/**
	 * Screen size in pixels from onCreate, used to scale the function bar and the overlay bar.
	 */
	float width;
	float height;
	// ----p2P start----
	private P2pCommand mP2pCommand;

	/**
	 * Latest device state; replaced wholesale by each onStateChanged, and its P2P-enable flag
	 * gates the video actions.
	 */
	private AirConditionState mAirconditionState = new AirConditionState();

	/**
	 * Receives parsed results from P2pCommand, which onNotify feeds with each device notification.
	 */
	P2pCommand.OnP2pCallback callback = new P2pCommand.OnP2pCallback()
	{
		public void onStateChanged(AirConditionState state)
		{
			Log.d("p2penable", "state.isP2PEnable() = " + state.isP2PEnable());

			mAirconditionState = state;

			// The label follows the reported width: 1280 and 640 each have their own label, and
			// any other width, such as 320, gets the third.
			if (state.getResolution()[0] == 1280)
			{
				fblBtn.setText("超清");
			}
			else if (state.getResolution()[0] == 640)
			{
				fblBtn.setText("高清");
			}
			else
			{
				fblBtn.setText("流畅");
			}

			Log.d("anfangload", "指示灯 = " + mAirconditionState.getLightMode() + ",Resolution = "
					+ state.getResolution()[0]);
			funtionview.setStatus("指示灯", mAirconditionState.getLightMode() == 1);
			try
			{
				// A recording that ends on the device side stops the on-screen timer here, even
				// when the record button was not used.
				isRecord = state.isVideoRecording();
				funtionview.setStatus("录制视频", isRecord);
				if (isRecord)
				{
					toast("录像中");
				}
				else
				{
					stopTimer();
				}
			}
			catch (Exception e)
			{
			}

			// Hides the video container and shows a toast when the device reports P2P disabled.
			checkIsP2PEnable(state.isP2PEnable());
		}

		@Override
		public void onError(String act, String error)
		{
		}

		public void onDebugMsg(String msg)
		{
		}

		@Override
		public void onAlarm()
		{
		}

		@Override
		public void onAlarmFinish()
		{
		}

		@Override
		public void onFileInfo(List<FileInfo> fileInfo)
		{
			// Cached before forwarding so downLoad can check that a listing has arrived.
			fileInfoList = fileInfo;
			if (intentlistener != null)
			{
				intentlistener.getList(fileInfo);
			}
		}

		@Override
		public void onDeleteFileResult(boolean result, String filename, String msg)
		{
		}
	};

	/**
	 * Screen-on restores network mode 0 at once; screen-off asks for mode 2 only after 15 seconds.
	 */
	private BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String sAct = intent.getAction();
			if (sAct.equals(Intent.ACTION_SCREEN_ON))
			{
				nScreenON = true;
				mHandler.sendEmptyMessage(0);
			}
			else if (sAct.equals(Intent.ACTION_SCREEN_OFF))
			{
				nScreenON = false;
				// The delay lets a quick off/on cycle pass: message 2 rechecks nScreenON and does
				// nothing if the screen came back on.
				mHandler.sendEmptyMessageDelayed(2, 15000);
			}
		}
	};

	private boolean screenON = true;

	private boolean nScreenON = true;

	/**
	 * Messages 0 and 2 switch mLive's network mode, 999 refreshes the record timer text and 1000
	 * hides it; the timer thread posts here because views may be touched only on the main thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				if (nScreenON)
					mLive.serverNetMode(0);
			}
			else if (msg.what == 2)
			{
				if (!nScreenON)
					mLive.serverNetMode(2);
			}
			else if (msg.what == 999)
			{
				updateTimeTxt(true);
			}
			else if (msg.what == 1000)
			{
				updateTimeTxt(false);
			}
		}
	};

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Losing connectivity tears the video window down; a new window is added only through
			// recoLiveInit.
			if (!NetworkUtil.isConnected(getApplicationContext()))
			{
				cleanLiveResource();
			}
		}
	};

	private RecoLive.RecoLiveEvent mRecoLiveEvent = new RecoLive.RecoLiveEvent()
	{
		public void onAuth(boolean bRet, String detail)
		{
		}

		public void onLogin()
		{
			Log.d("anfangload", "----onLogin");
			// The session for the device serial number starts only when mLive reports a login;
			// otherwise an alert is shown.
			if (!alertLoginUnSuccess())
			{
				mLive.start(SNstring);
			}
		}

		public void onLogout()
		{
			Log.d("anfangload", "----onLogout");
		}

		public void onConnect()
		{
			Log.d("anfangload", "----onConnect");
		}

		public void onOffLine()
		{
			Log.d("anfangload", "----onOffLine");
		}

		public void onDisconnected()
		{
			Log.d("anfangload", "----onDisconnected");
		}

		public void onFileFinish()
		{
			Log.d("anfangload", "downLoadFinish---intentlistener : " + intentlistener);
			if (intentlistener != null)
			{
				intentlistener.downLoadFinish();
			}
		}

		public void onFileAbort()
		{
			Log.d("anfangload", "----onFileAbort");
			if (intentlistener != null)
			{
				intentlistener.downLoadAbort();
			}
		}

		public void onFileReject()
		{
			Log.d("anfangload", "----onFileReject");
		}

		public void onFilePutRequest(String filename)
		{
			Log.d("anfangload", "----onFilePutRequest");
		}

		public void onFileAccept()
		{
			Log.d("anfangload", "----onFileAccept");
		}

		public void onSnapShot(String filename)
		{
			Log.d("anfangload", "----onSnapShot");
		}

		@Override
		public void onFileProgress(String filename, int downloadTotal, int filesize)
		{
			if (intentlistener != null)
			{
				intentlistener.downLoadFile(filename, downloadTotal, filesize);
			}
			Log.d("anfangload", "----onFileProgress");
			Log.i("下载信息", filename + ":" + downloadTotal + ":" + filesize);
		}

		@Override
		public void onNotify(String notifyInfo)
		{
			Log.d("anfangload", "----onNotify" + notifyInfo);
			// P2pCommand.parse turns the text into callback calls; a false return shows the raw
			// text in a toast.
			if (!mP2pCommand.parse(notifyInfo))
			{
				toast("json error" + notifyInfo);
			}
		}

		@Override
		public void onDeviceIsOnline(String targetId, boolean isOnline)
		{
		}
	};

	/**
	 * True while local rendering is on; the record, light and resolution controls refuse to act
	 * while it is false.
	 */
	private boolean mIsPlayingVideo = false;

	// ----p2P end----

	private Timer mTimer = new Timer();
	View mTimerParent;
	TextView mTimeView;
	/**
	 * Local record flag, set by the record button and overwritten by each state update.
	 */
	boolean isRecord = false;
	/**
	 * Set when recording starts; each timer tick updates mEndTime, and their difference is the
	 * shown duration.
	 */
	private long mStartTime=0;
	private long mEndTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cons is set up before any view work, since init and addVideoWindow read Cons.sRealWidth
		// and the status bar height.
		Cons.initData(MainVideoActivity.this, android.os.Build.VERSION.SDK_INT >= 19);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_layout);
		context = this;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		initVedioInfo();
		init();
		// Device serial number that onLogin passes to mLive.start.
		SNstring = getIntent().getStringExtra("sn");
		Log.i("watchvideo", SNstring);

	}

	String SNstring;

	private void initVedioInfo()
	{
		// Static hook that lets the download screen reach this activity; onDestroy clears it.
		AnfangDownloadActivity.commandListener = this;
		instrude_downloadPath = this.getExternalCacheDir().getAbsolutePath() + "/render/";
		common_downloadPath = this.getExternalCacheDir().getAbsolutePath() + "/common/";
		Log.d("downloadPath", "downloadPath : " + instrude_downloadPath);

		FileUtils.create(instrude_downloadPath);
		FileUtils.create(common_downloadPath);
		// P2pCommand wraps mLive for sending and reports parsed notifications to callback; the
		// event listener is set before any init so login and file events reach this activity.
		mP2pCommand = new P2pCommand(mLive, callback);
		mLive.setLiveEventListener(mRecoLiveEvent);
		registerReceiver();
		// When mLive is already logged in, recoLiveInit is skipped, so no video window is added on
		// this path.
		if (mLive.isLogined())
		{
			toast("您已经登录了");
		}
		else
		{
			recoLiveInit();
		}
	}

	private void changeResolution(int width, int height)
	{
		// Nothing is sent while disconnected; success is silent and the new label arrives with the
		// next state update.
		if (!alertIfUnConnected())
		{
			if (mP2pCommand.changeResolution(width, height))
			{
			}
			else
			{
				toast("发送改变分辨率失败");
			}
		}
	}

	private void recoLiveInit()
	{
		// A leftover window from an earlier session is released before re-initialising.
		if (mWnd != null)
		{
			cleanLiveResource();
		}
		// Fixed server address handed to mLive.init; the video window is added only when init
		// succeeds.
		String addr = "203.0.113.10:7781";
		if (!mLive.init(getApplicationContext(), addr))
		{
			toast("初始化失败");
		}
		else
		{

			addVideoWindow();
		}
	}

	private void registerReceiver()
	{
		IntentFilter intentFilterScreenOnOff = new IntentFilter();
		intentFilterScreenOnOff.addAction(Intent.ACTION_SCREEN_ON);
		intentFilterScreenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOnOffReceiver, intentFilterScreenOnOff);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
	}

	private void unRegisterReceiver()
	{
		// UNREGISTER_SCREEN_ON_OFF_RECEIVER.
		if (mScreenOnOffReceiver != null)
		{
			unregisterReceiver(mScreenOnOffReceiver);
		}

		// UNREGISTER_CONNECTIVITY_RECEIVER.
		if (connectionReceiver != null)
		{
			unregisterReceiver(connectionReceiver);
		}
	}

	private void cleanLiveResource()
	{
		// Order matters: the session stops before its view leaves the layout and the window is
		// destroyed, and mLive.clean runs last. The block is skipped when no window exists, so
		// repeated calls do nothing.
		if (mWnd != null)
		{
			mLive.stop();
			shipinglayout.removeView(mWnd);
			mLive.destroyWnd();
			shipinglayout = null;
			mWnd = null;
			mLive.clean();
		}
	}

	private boolean alertLoginUnSuccess()
	{
		// Returns true on failure, so callers go on only on false.
		boolean bFailed = false;
		if (!mLive.isLogined())
		{

			alert("尚未登陆成功", "未登陆成功,请检查网络连接!");
			bFailed = true;
		}
		return bFailed;
	}

	public void checkVideo(int type)
	{
		// Type 0 queries all recordings, 1 alarm recordings and 2 normal monitoring recordings;
		// any other type sends an empty filter. The reply arrives through callback.onFileInfo.
		String content = "";
		if (type == 0)// 所有记录
		{
			content = P2pCommand.TYPE_VIDEO_ALL_QUERY;
		}
		else if (type == 1)// 报警记录
		{
			content = P2pCommand.TYPE_VIDEO_ALARM_QUERY;
		}
		else if (type == 2)// 监控记录
		{
			content = P2pCommand.TYPE_VIDEO_NORMAL_QUERY;
		}
		if (mP2pCommand.fileQuery(100, 0, content))
		{
			toast("查询发送成功,请稍后");
		}
		else
		{
			toast("查询发送失败");
		}

	}

	public void downLoad(FileInfo file)
	{

		if (!alertIfUnConnected())
		{
			if (fileInfoList != null && !fileInfoList.isEmpty())
			{
				String fileToPath = "";
				String baseDir;

				// Download type 0 saves into the render folder and any other type into the common
				// folder.
				if (AnfangDownloadActivity.type==0)
				{
					baseDir = instrude_downloadPath;
				}
				else
				{
					baseDir = common_downloadPath;
				}
				fileToPath = baseDir + file.getFileName();
				Log.d("anfangload", fileToPath);
				// A name that would resolve outside the base folder, such as ../x, yields -1 and
				// takes the failure path; only an id of 0 counts as success.
				int id = isInsideFolder(baseDir, fileToPath)
						? mP2pCommand.fileRequestDownload(file.getFileName(), fileToPath)
						: -1;

				if (id != 0)
				{
					if (intentlistener != null)
					{
						intentlistener.sendDownLoadAbort();
					}
					toast("发送请求下载文件失败");
					AnfangDownloadActivity.downLoading = false;
				}

			}
		}
	}

	/**
	 * Both paths are made canonical so .. and links resolve, and the base gets a trailing
	 * separator so /c/render does not accept /c/render2/a. Example: /c/render/../a resolves to
	 * /c/a and fails; an I/O error also returns false.
	 */
	private static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * 添加播放窗口
	 */
	private void addVideoWindow()
	{

		shipinglayout = (FrameLayout) findViewById(R.id.shipinglayout);
		mPlayLP = (FrameLayout.LayoutParams) shipinglayout.getLayoutParams();
		mPlayLP.gravity=android.view.Gravity.LEFT|android.view.Gravity.CENTER_VERTICAL;
		shipinglayout.setLayoutParams(mPlayLP);

		if (mWnd == null)
		{
			// The window is 4:3: its height is sRealWidth minus the status bar height and its
			// width a third more, so 1080 and 60 give 1360 by 1020.
			mWnd = mLive.createWnd((Cons.sRealWidth - Cons.getStatusBarHeight(getApplicationContext())) * 4 / 3,
					Cons.sRealWidth - Cons.getStatusBarHeight(getApplicationContext()));
			FrameLayout.LayoutParams mLP = new FrameLayout.LayoutParams(
					(Cons.sRealWidth - Cons.getStatusBarHeight(getApplicationContext())) * 4 / 3,
					Cons.sRealWidth - Cons.getStatusBarHeight(getApplicationContext()));
			mLP.gravity = android.view.Gravity.CENTER;
			shipinglayout.addView(mWnd, mLP);
			mWnd.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void init()
	{
		titlebarview = (TitleBarView) this.findViewById(R.id.view_title_bar);
		titlebarview.setLeftText("");
		titlebarview.setTitleText("安防监控");
		titlebarview.setOnLeftButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		titlebarview.getButton_right().setCompoundDrawables(null, null, null, null);
		titlebarview.setRightText("");
		relativelayout = (RelativeLayout) this.findViewById(R.id.relative);
		android.widget.LinearLayout.LayoutParams mVideoLP = (android.widget.LinearLayout.LayoutParams) relativelayout
				.getLayoutParams();
		// The video area gets the same height as the window so the portrait area fits it.
		mVideoLP.height = Cons.sRealWidth - Cons.getStatusBarHeight(getApplicationContext());
		relativelayout.setLayoutParams(mVideoLP);

		funtionview = (FuntionView) this.findViewById(R.id.funtionview);
		funtionview.SetHeigt(height,width);

		// Scales a 315-pixel height from a 1334-pixel-tall design to this screen: a screen 1920
		// pixels tall gives 453.
		int funtionViewHeight = (int) (315 * height / 1334);
		setLayoutWeight(funtionViewHeight);
		funtionview.setFuntionIteam(getFuntionlist());
		funtionview.setSlideImageViewVisible(false);
		funtionview.setTextInvisible();

		iteamView = LayoutInflater.from(context).inflate(R.layout.iteamlayout, null);
		mTimerParent = iteamView.findViewById(R.id.timeParent);
		mTimeView = (TextView) iteamView.findViewById(R.id.time);
		togglebutton = (ToggleButton) iteamView.findViewById(R.id.screenbutton);
		fblBtn = (Button) iteamView.findViewById(R.id.anfang_fenbianlv_btn);
		fblBtn.setOnClickListener(fblListener);
		// The overlay bar scales 100 pixels the same way against 1335: a screen 1920 pixels tall
		// gives 143.
		RelativeLayout.LayoutParams iteamLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (100 * height / 1335));
		iteamLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativelayout.addView(iteamView, iteamLayoutParams);

		togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				// Checked means full screen: the video is centred and orientation 0 (landscape) is
				// requested; unchecked requests 1 (portrait) with the video left-aligned.
				if (arg1)
				{
					if (mPlayLP != null && shipinglayout != null)
					{
						mPlayLP.gravity = android.view.Gravity.CENTER;
						shipinglayout.setLayoutParams(mPlayLP);
					}
					setRequestedOrientation(0);// 横屏
				}
				else
				{
					if (mPlayLP != null && shipinglayout != null)
					{
						mPlayLP.gravity = android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;
						shipinglayout.setLayoutParams(mPlayLP);
					}
					setRequestedOrientation(1);// 竖屏
				}
			}
		});

		funtionview.setOnCheckChangeListener(listener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// In landscape only the video stays visible; the title and function bars return in
		// portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			titlebarview.setVisibility(View.GONE);
			funtionview.setVisibility(View.GONE);
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			titlebarview.setVisibility(View.VISIBLE);
			funtionview.setVisibility(View.VISIBLE);
		}
	}

	private void setLayoutWeight(int funtionHeight)
	{
		Log.i("watchi", "" + funtionHeight);
		android.widget.LinearLayout.LayoutParams funtionLayoutParams = (android.widget.LinearLayout.LayoutParams) funtionview
				.getLayoutParams();
		// The params object is changed in place during onCreate, before the first layout pass
		// reads it.
		funtionLayoutParams.height = funtionHeight;
	}

	private ArrayList<Funtion> getFuntionlist()
	{
		// The names double as view tags that the click listener and setStatus match against, so
		// they must stay identical to the strings used there.
		ArrayList<Funtion> list = new ArrayList<Funtion>();
		Funtion funtion = new Funtion("开关", R.drawable.ac_button_security_switch);
		list.add(funtion);
		Funtion funtion1 = new Funtion("录制视频", R.drawable.selector_video);
		list.add(funtion1);
		Funtion funtion2 = new Funtion("指示灯", R.drawable.right_selector);
		list.add(funtion2);
		Funtion funtion3 = new Funtion("录像文件", R.drawable.ac_button_security_monitor);
		list.add(funtion3);
		return list;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cleanLiveResource();
		unRegisterReceiver();
		// Cleared only if it still points here, so a newer instance that already registered itself
		// keeps its hook.
		if (AnfangDownloadActivity.commandListener == this)
		{
			AnfangDownloadActivity.commandListener = null;
		}
	}

	@Override
	public void sendQuerry(int type)
	{

		checkVideo(type);

	}
	@Override
	public void sendLoad(FileInfo file)
	{
		downLoad(file);
	}
	/**
	 * Handles all function-bar toggles, dispatching on the view tag set from getFuntionlist.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			ToggleButton button = (ToggleButton) v;
			check = button.isChecked();
			// setStatus receives the inverse of the new checked state; only the record branch
			// later sets the final state again from isRecord.
			funtionview.setStatus(v.getTag().toString(), !check);
			String tag = (String) v.getTag();
			if (tag.equals("开关"))
			{
				startVideo();
			}
			else if (tag.equals("录像文件"))
			{

				if (checkIsP2PEnable(mAirconditionState.isP2PEnable()))
				{
					Intent intent = new Intent(context, AnfangDownloadActivity.class);
					intent.putExtra("fileload", instrude_downloadPath);
					startActivity(intent);
				}

			}
			else if (tag.equals("录制视频"))
			{

				// Starting checks connection, P2P enable and live video in that order; the
				// connection and live-video checks restore the button from isRecord before
				// returning.
				if (isRecord == false)
				{
					if (alertIfUnConnected())
					{
						funtionview.setStatus("录制视频", isRecord);
						return;
					}

					if (!checkIsP2PEnable(mAirconditionState.isP2PEnable()))
					{
						return;
					}
					if (!mIsPlayingVideo)
					{
						Toast.makeText(context, "实时视频尚未打开", 3000).show();
						funtionview.setStatus("录制视频", isRecord);
						return;
					}

					// isRecord is set locally right after sending; the device's next state update
					// may overwrite it.
					mP2pCommand.startRecordVideo();

					if (mTimeView != null)
					{
						startTimer();
					}
					Toast.makeText(context, "开始录像", 3000).show();
					isRecord = true;
				}
				else
				{
					if (alertIfUnConnected())
					{
						return;
					}

					if (!checkIsP2PEnable(mAirconditionState.isP2PEnable()))
					{
						return;
					}
					if (!mIsPlayingVideo)
					{
						Toast.makeText(context, "实时视频尚未打开", 3000).show();
						funtionview.setStatus("录制视频", isRecord);
						return;
					}

					mP2pCommand.stopRecordVideo();
					Toast.makeText(context, "关闭录像", 3000).show();
					isRecord = false;
					stopTimer();
				}
				funtionview.setStatus("录制视频", isRecord);
			}
			else if (tag.equals("指示灯"))
			{
				if (!mIsPlayingVideo)
				{
					Toast.makeText(context, "实时视频尚未打开", 3000).show();
				}
				else
				{

					// Checked sends the infrared light on command; unchecked returns the light to
					// automatic mode.
					if (check)
					{
						if(!alertIfUnConnected()&&checkIsP2PEnable(mAirconditionState.isP2PEnable()))
						{
							mP2pCommand.infraredLightOpen();
							Toast.makeText(context, "开启补光灯", 3000).show();
						}
					}
					else
					{
						if(!alertIfUnConnected()&&checkIsP2PEnable(mAirconditionState.isP2PEnable()))
						{
							mP2pCommand.autoInfraredLight();
							Toast.makeText(context, "补光灯Auto", 3000).show();
						}
					}
				}
			}
		}
	};

	private Button fblBtn;

	View.OnClickListener fblListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!mIsPlayingVideo)
			{
				Toast.makeText(context, "实时视频尚未打开", 3000).show();
				return;
			}

			if (!checkIsP2PEnable(mAirconditionState.isP2PEnable()))
			{
				return;
			}

			// Resolution switching is refused while recording.
			if (isRecord)
			{
				Toast.makeText(context, "正在录像，分辨率不可切换", 3000).show();
				return;
			}
			showFenBianLvDialog();
		}
	};

	class poponDismissListener implements PopupWindow.OnDismissListener
	{

		@Override
		public void onDismiss()
		{
			changeActivityApla(1f);
		}

	}

	/**
	 * Toggles live video after the connection and P2P checks.
	 */
	protected void startVideo()
	{
		if (!alertIfUnConnected())
		{
			if (!checkIsP2PEnable(mAirconditionState.isP2PEnable()))
			{
				return;
			}
		}
		else
		{
			return;
		}
		if (!isrelution)
		{
			isrelution = true;
		}
		// Live view is refused while the device reports a replay in progress.
		if (mAirconditionState.isVideoReplaying())
		{
			toast("正在回放:" + mAirconditionState.getVideoName());
			return;
		}

		if (mIsPlayingVideo)
		{

			if (shipinglayout != null)
				shipinglayout.setVisibility(8);
			// Local rendering stops first; mIsPlayingVideo then follows the device command and is
			// true again when stopVideoLive returns false.
			mLive.stopVideo();
			mIsPlayingVideo = false;
			if (!alertIfUnConnected())
			{

				if (mP2pCommand.stopVideoLive())
				{
					mIsPlayingVideo = false;
					
				}
				else
				{
					mIsPlayingVideo = true;
				}
			}

		}
		else
		{

			if (shipinglayout != null)
				shipinglayout.setVisibility(0);
			// mIsPlayingVideo comes from the local start result, and the device is asked to stream
			// only when the state does not already show it streaming; isFirst records whether that
			// request went out.
			mIsPlayingVideo = mLive.startVideo();
			if(!mAirconditionState.isVideoLiving())
			{
				if (mP2pCommand.startVideoLive())
				{
					isFirst = true;
				}
				else
				{
					isFirst = false;
				}
			}

		}

	}

	/**
	 * Returns true when not connected, after a toast and telling the download screen to abort;
	 * callers go on only on false.
	 */
	private boolean alertIfUnConnected()
	{
		boolean bSucc = false;
		if (!mLive.isConnected())
		{
			toast("正在连接");
			if (intentlistener != null)
			{
				intentlistener.sendDownLoadAbort();
			}
			bSucc = true;
		}
		return bSucc;
	}

	public static IntentListener intentlistener;

	@Override
	public void cancelLoad(String name)
	{
		// Cancels on the device, then removes the partly written file from the folder chosen by
		// AnfangDownloadActivity.type.
		mP2pCommand.fileCancelDownload();
		delectLocalFile(name);
		if (intentlistener != null)
		{
			Log.d("downloadBar", "cancelLoad!!!!!");
			intentlistener.sendDownLoadAbort();
		}
	}

	@Override
	public void cancelLoad(int type, String name)
	{
		// Here the folder comes from the argument: type 1 maps to the render folder, anything else
		// to the common folder.
		mP2pCommand.fileCancelDownload();
		delectLocalFile(type, name);
	}

	@Override
	public void delectSrc(String name)
	{
		mP2pCommand.fileDelete(name);
	}

	private void delectLocalFile(String filename)
	{
		File file;
		if (AnfangDownloadActivity.type==0)
		{
			file = new File(instrude_downloadPath);
		}
		else
		{
			file = new File(common_downloadPath);
		}
		// Deletes each entry whose name equals filename exactly; an exception on one file is
		// logged and the scan continues.
		if (file.exists())
		{
			File[] files = file.listFiles();
			for (File f : files)
			{
				try
				{
					if (f.getName().equals(filename))
					{
						f.delete();
					}
				}
				catch (Exception e)
				{
					Log.e("delectLocalFile", "delect file error : " + e);
				}
			}
		}
	}

	private void delectLocalFile(int type, String filename)
	{
		File file;
		if (type==1)
		{
			file = new File(instrude_downloadPath);
		}
		else
		{
			file = new File(common_downloadPath);
		}
		if (file.exists())
		{
			File[] files = file.listFiles();
			for (File f : files)
			{
				try
				{
					if (f.getName().equals(filename))
					{
						f.delete();
					}
				}
				catch (Exception e)
				{
					Log.e("delectLocalFile", "delect file error : " + e);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// In landscape, back returns to portrait and unchecks the full-screen toggle, whose
			// listener applies portrait again; in portrait it closes the activity.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (mPlayLP != null && shipinglayout != null)
				{
					mPlayLP.gravity = android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;
					shipinglayout.setLayoutParams(mPlayLP);
				}
				setRequestedOrientation(1);
				togglebutton.setChecked(false);
			}
			else
			{
				finish();
			}
		}
		else
		{
			// Other keys get the default handling and its result.
			ret = super.onKeyDown(keyCode, event); // 继续传递
		}
		return ret;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Marking the state not living makes the next startVideo send startVideoLive again; the
		// result of stopVideoLive is not used.
		mAirconditionState.setVideoLiving(false);
		if(shipinglayout!=null)
		shipinglayout.setVisibility(8);
		mLive.stopVideo();
		mIsPlayingVideo = false;
		if (mP2pCommand.stopVideoLive())
		{
		}
	}

	/**
	 * Returns its argument unchanged; false also shows a toast and hides the video container.
	 */
	private boolean checkIsP2PEnable(boolean isEnable)
	{

		Log.d("p2penable", "p2penable = " + isEnable);
		if (!isEnable)
		{
			toast("视频功能禁止");
			if (shipinglayout != null && shipinglayout.getVisibility() != View.GONE)
			{
				shipinglayout.setVisibility(8);
			}
		}
		return isEnable;
	}

	private void showFenBianLvDialog()
	{
		View v = LayoutInflater.from(this).inflate(R.layout.fenbianlv_change_dialog_layout, null);
		final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		RadioGroup root = (RadioGroup) v.findViewById(R.id.fbl_group);

		root.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				// Each option maps to a fixed size, 1280x720, 640x480 or 320x240; the toast and
				// the dismissal happen for any id.
				switch (checkedId)
				{
				case R.id.fbl_chaoqing:
					changeResolution(1280, 720);
					break;
				case R.id.fbl_gaoqing:
					changeResolution(640, 480);
					break;
				case R.id.fbl_liuchang:
					changeResolution(320, 240);
					break;

				default:
					break;
				}
				Toast.makeText(getApplicationContext(), "正在切换分辨率", 3000).show();

				popupWindow.dismiss();
			}
		});

		ColorDrawable dw = new ColorDrawable();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(funtionview, Gravity.BOTTOM, 0, 0);
		// Dims the activity to 70% while the popup is up; poponDismissListener restores full
		// opacity when it closes.
		changeActivityApla(0.7f);
		popupWindow.setOnDismissListener(new poponDismissListener());
	}

	private void changeActivityApla(float apla)
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = apla;
		getWindow().setAttributes(params);
	}
	
	private void stopTimer()
	{
		// Cancels the timer thread and posts 1000 to hide the text; the field becomes null so
		// startTimer builds a new Timer, since a cancelled Timer can't schedule again.
		if(mTimer != null)
		{
			mTimer.cancel();
			mHandler.sendEmptyMessage(1000);
			mTimer = null;
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		stopTimer();
	}
	private void startTimer()
	{
		if(mTimer == null)
		mTimer = new Timer();

		mStartTime = System.currentTimeMillis();
		TimerTask mTimerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				mEndTime = System.currentTimeMillis();
				if(mHandler != null)
				{
					mHandler.sendEmptyMessage(999);
				}
					
			}
			
		};
		// Ticks at once, then every second; each tick stores the time and posts 999 so the main
		// thread redraws the text.
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	private void updateTimeTxt(boolean show)
	{
		if(show)
		{
			// Elapsed seconds are split into hours, minutes and seconds, each padded to two
			// digits: 3725 seconds gives 01:02:05.
			final int sec = (int) ((mEndTime - mStartTime)/1000);
			final int h = sec/3600;
			final int m = (sec - h * 3600 ) / 60;
			final int s = sec - h * 3600 - m * 60;
			
			final String hh = (h < 10 ? "0" : "") + h;
			final String mm = (m < 10 ? "0" : "") + m;
			final String ss = (s < 10 ? "0" : "") + s;
			
			if (mTimeView!=null)
			{
				mTimerParent.setVisibility(View.VISIBLE);
				mTimeView.setText(hh+":"+mm+":"+ss);
			}
		}
		else
		{
			if(mTimeView !=null)
			{
				mTimerParent.setVisibility(View.GONE);
				mTimeView.setText("");
			}
		}
	}


}

/*
 * Shows a live camera stream from a remote device over a peer-to-peer session and sends it
 * commands: start and stop of live video, recording with an on-screen timer, light mode,
 * resolution, and listing, downloading, cancelling and deleting recorded files for
 * AnfangDownloadActivity. onCreate prepares screen data, storage folders, the P2pCommand wrapper
 * and the event listener, registers the screen and network receivers, then initialises the live
 * session and adds its video window. Session events arrive in mRecoLiveEvent; JSON notifications
 * go to mP2pCommand.parse, which reports back through callback, where mAirconditionState and the
 * buttons are refreshed. Download progress and results are passed on through the static
 * intentlistener. Static fields shared with AnfangDownloadActivity (commandListener, type,
 * downLoading) link the two screens.
 */
package com.branoro.ai.airconditioner.yb200.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branoro.ai.airconditioner.yb200.AirConditionState;
import com.branoro.ai.airconditioner.yb200.BaseActivity;
import com.branoro.ai.airconditioner.yb200.DebugMsg;
import com.branoro.ai.airconditioner.yb200.IntentListener;
import com.branoro.ai.airconditioner.yb200.P2pCommand;
import com.branoro.ai.airconditioner.yb200.cons.Cons;
import com.branoro.ai.airconditioner.yb200.datas.FileInfo;
import com.branoro.ai.airconditioner.yb200.datas.Funtion;
import com.branoro.ai.airconditioner.yb200.utils.FileUtils;
import com.branoro.ai.airconditioner.yb200.utils.NetworkUtil;
import com.branoro.ai.airconditioner.yb200.videomanager.AnfangDownloadActivity;
import com.branoro.ai.b2b.R;
import com.weltarix.p2p.RecoLive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CommandListener so the download screen can reach this activity through
 * AnfangDownloadActivity.commandListener and ask it to query, download, cancel or delete files on
 * the device.
 */
public class MainVideoActivity extends BaseActivity implements CommandListener {
    /**
     * Single session object for this activity; it owns the connection, the login, the native video
     * window and file transfers, and mP2pCommand sends its commands through it.
     */
    RecoLive mLive = new RecoLive();
    View mWnd = null;
    DebugMsg debugMsg = new DebugMsg(20);
    boolean isPlayingVideo = false;
    private boolean screenON = true;
    /**
     * Latest screen on/off state from mScreenOnOffReceiver; mHandler reads it again when a delayed
     * message arrives, so a stale message has no effect.
     */
    private boolean nScreenON = true;
    private long mStartTime; // 毫秒为单位
    private long mEndTime; // 毫秒为单位
    TitleBarView titlebarview;
    RelativeLayout relativelayout;
    FuntionView funtionview;
    /**
     * Display size in pixels taken in onCreate; init scales the function bar and the overlay bar
     * against it.
     */
    float width;
    float height;
    FrameLayout shipinglayout;
    /**
     * Layout params of the video container, shared by addVideoWindow, the full-screen toggle and
     * onKeyDown, which switch its gravity between left-centre for portrait and centre for
     * landscape.
     */
    FrameLayout.LayoutParams mPlayLP;
    ToggleButton togglebutton;
    boolean check;
    boolean isrelution;
    View iteamView;
    boolean isFirst;
    String SNstring;
    TextView mTimeView;
    View mTimerParent;
    Context context;
    /**
     * Set in initVedioInfo and read by downloads, deletions and the download screen's intent
     * extra; both folders end with a slash so a file name can be appended directly.
     */
    public static String instrude_downloadPath;
    public static String common_downloadPath;
    /**
     * Starts as a default object and is replaced whole by each onStateChanged callback; every
     * P2P-enable check reads this instance.
     */
    private AirConditionState mAirconditionState = new AirConditionState();
    /**
     * Last file list reported by onFileInfo; downLoad does nothing until a non-empty list has
     * arrived.
     */
    private List<FileInfo> fileInfoList;
    private Button fblBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cons.initData gets true on API level 19 and above, false below it.
        if (Build.VERSION.SDK_INT >= 19) {
            Cons.initData(this, true);
        } else {
            Cons.initData(this, false);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_layout);
        context = this;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        // initVedioInfo may add the video window at once, so it runs after setContentView has made
        // the container view findable.
        initVedioInfo();
        init();
        // The serial from the "sn" extra is passed to mLive.start when the onLogin event arrives.
        SNstring = getIntent().getStringExtra("sn");
        Log.i("watchvideo", SNstring);
    }

    private void initVedioInfo() {
        // 初始化命令回调
        AnfangDownloadActivity.commandListener = this;
        // 初始化存储路径
        instrude_downloadPath = this.getExternalCacheDir().getAbsolutePath() + "/render/";
        common_downloadPath = this.getExternalCacheDir().getAbsolutePath() + "/common/";

        Log.d("downloadPath", "downloadPath : " + instrude_downloadPath);

        FileUtils.create(instrude_downloadPath);
        FileUtils.create(common_downloadPath);
        // The command wrapper must exist before the event listener is set, because onNotify
        // forwards every message to mP2pCommand.parse.
        mP2pCommand = new P2pCommand(mLive, callback);
        mLive.setLiveEventListener(mRecoLiveEvent);
        registerReceiver();
        // When the session is already logged in, only a toast is shown and recoLiveInit is
        // skipped, so no new video window is added on this path.
        if (mLive.isLogined()) {
            toast("您已经登录了");
        } else {
            recoLiveInit();
        }

    }

    private void recoLiveInit() {
        // An existing window means an earlier session, so it is torn down before init runs again.
        if (mWnd != null) {
            cleanLiveResource();
        }
        // Fixed server endpoint passed to mLive.init.
        String addr = "203.0.113.10:7781";

        // The video window is added only after init reports success; on failure the screen shows a
        // toast and stays without video.
        if (!mLive.init(getApplicationContext(), addr)) {
            toast("初始化失败");
        } else {
            addVideoWindow();
        }
    }

    /**
     * Registers the screen on/off and connectivity receivers; onDestroy unregisters both, so this
     * must run once per activity instance.
     */
    private void registerReceiver() {
        IntentFilter intentFilterScreenOnOff = new IntentFilter();
        intentFilterScreenOnOff.addAction(Intent.ACTION_SCREEN_ON); // 屏幕打开事件
        intentFilterScreenOnOff.addAction(Intent.ACTION_SCREEN_OFF); // 屏幕关闭事件
        // 注册
        registerReceiver(mScreenOnOffReceiver, intentFilterScreenOnOff);

        // 网络状态变化监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);
    }

    private void cleanLiveResource() {
        // Teardown order: stop the stream, detach the view, destroy the native window, then clean
        // the session. Nulling the fields makes a repeated call a no-op, and later code
        // null-checks shipinglayout, which addVideoWindow looks up again.
        if (mWnd != null) {
            mLive.stop();
            shipinglayout.removeView(mWnd);
            mLive.destroyWnd();
            shipinglayout = null;
            mWnd = null;
            mLive.clean();
        }
    }

    private boolean alertLoginUnSuccess() {
        // Returns true and shows an alert when not logged in; callers go on only when it returns
        // false.
        if (!mLive.isLogined()) {
            alert("尚未登陆成功", "未登陆成功,请检查网络连接!");
            return true;
        }
        return false;
    }

    /**
     * Maps j to a query type: 0 all videos, 1 alarm videos, 2 normal videos; any other value
     * leaves the type empty. The toast reports only whether the query was sent; the list arrives
     * later through onFileInfo.
     */
    public void checkVideo(int j) {
        // The query asks for at most 100 entries starting at the first one (skip 0).
        int top = 100;
        int skip = 0;
        String type = "";
        if (j == 0) {
            type = P2pCommand.TYPE_VIDEO_ALL_QUERY;
        } else if (j == 1) {
            type = P2pCommand.TYPE_VIDEO_ALARM_QUERY;
        } else if (j == 2) {
            type = P2pCommand.TYPE_VIDEO_NORMAL_QUERY;
        }
        if (mP2pCommand.fileQuery(top, skip, type)) {
            toast("查询发送成功,请稍后");
        } else {
            toast("查询发送失败");
        }
    }

    public void downLoad(final FileInfo file) {
        // alertIfUnConnected already tells the listener to abort, so this return needs no further
        // signal.
        if (alertIfUnConnected())
            return;
        if (fileInfoList == null || fileInfoList.isEmpty())
            return;
        int requestCode = -1;
        String savePath = "";
        String saveFolder;
        // AnfangDownloadActivity.type 0 saves into the instrude folder; any other value saves into
        // the common folder.
        if (AnfangDownloadActivity.type == 0) {
            saveFolder = instrude_downloadPath;
        } else {
            saveFolder = common_downloadPath;
        }
        savePath = saveFolder + file.getFileName();

        Log.d("anfangload", savePath);
        // Rejects names whose canonical path falls outside the chosen folder, for example
        // "../x.mp4"; the listener is told to abort and the shared downLoading flag is cleared so
        // the download screen is not left waiting.
        if (!isInsideFolder(saveFolder, savePath)) {
            if (intentlistener != null) {
                intentlistener.sendDownLoadAbort();
            }
            toast("发送请求下载文件失败" );
            AnfangDownloadActivity.downLoading = false;
            return;
        }
        // A return code of 0 means the request was sent; progress and completion then arrive
        // through onFileProgress and onFileFinish. Any other code is handled as a failure, like
        // the path check above.
        requestCode = mP2pCommand.fileRequestDownload(file.getFileName(), savePath);
        if (requestCode != 0) {
            if (intentlistener != null) {
                intentlistener.sendDownLoadAbort();
            }
            toast("发送请求下载文件失败" );
            AnfangDownloadActivity.downLoading = false;
        }
    }

    /**
     * Resolves both paths canonically, so ".." parts and links are removed before comparing.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator stops a sibling folder from matching: with base "/c/render",
            // "/c/render2/a.mp4" fails while "/c/render/a.mp4" passes; the folder path itself also
            // fails.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Static receiver for download list, progress, finish and abort events; it is null-checked
     * before every use because it may not be set.
     */
    public static IntentListener intentlistener;

    /**
     * 广播接收器，监听网络连接状态
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络断开时释放直播资源
            if (!NetworkUtil.isConnected(getApplicationContext())) {
                cleanLiveResource();
            }
        }
    };

    /**
     * 视频源回调函数
     */
    private RecoLive.RecoLiveEvent mRecoLiveEvent = new RecoLive.RecoLiveEvent() {

        @Override
        public void onConnect() {
            Log.d("anfangload", "----onConnect");
        }

        @Override
        public void onLogin() {
            // Starts the device session with the serial from the intent, but only if the login
            // check still passes.
            Log.d("anfangload", "----onLogin");
            if (!alertLoginUnSuccess()) {
                mLive.start(SNstring);
            }

        }

        @Override
        public void onDisconnected() {
            Log.d("anfangload", "----onDisconnected");
        }

        @Override
        public void onSnapShot(String path) {
            Log.d("anfangload", "----onSnapShot");

        }

        @Override
        public void onFileFinish() {
            // Completion of a file transfer is forwarded to the download listener.
            Log.d("anfangload", "downLoadFinish---intentlistener : " + intentlistener);
            if (intentlistener != null) {
                intentlistener.downLoadFinish();
            }
        }

        @Override
        public void onFilePutRequest(String fileName) {
            Log.d("anfangload", "----onFilePutRequest");

        }

        @Override
        public void onFileAccept() {
            Log.d("anfangload", "----onFileAccept");

        }

        // Byte counts come straight from the session; the listener receives bytes sent so far and
        // the total for the named file.
        @Override
        public void onFileProgress(String fileName, int sendBytes, int totalBytes) {
            if (intentlistener != null) {
                intentlistener.downLoadFile(fileName, sendBytes, totalBytes);
            }
            Log.d("anfangload", "----onFileProgress");
            Log.i("下载信息", fileName + ":" + sendBytes + ":" + totalBytes);
        }

        @Override
        public void onFileReject() {
            Log.d("anfangload", "----onFileReject");

        }

        @Override
        public void onFileAbort() {
            // A transfer aborted by the session is forwarded so the download screen can reset.
            Log.d("anfangload", "----onFileAbort");
            if (intentlistener != null) {
                intentlistener.downLoadAbort();
            }
        }

        @Override
        public void onOffLine() {
            Log.d("anfangload", "----onOffLine");

        }

        @Override
        public void onLogout() {
            Log.d("anfangload", "----onLogout");

        }

        @Override
        public void onNotify(String message) {
            // Device notifications are JSON text; mP2pCommand.parse turns them into callback calls
            // such as onStateChanged and onFileInfo, and a parse failure shows the raw message.
            Log.d("anfangload", "----onNotify" + message);
            if (!mP2pCommand.parse(message)) {
                toast("json error" + message);
            }
        }

		@Override
		public void onAuth(boolean succ, String msg) {
			
		}

		@Override
		public void onDeviceIsOnline(String device, boolean online) {
			
		}
    };
    private void addVideoWindow() {

        // Looked up again on every call because cleanLiveResource sets shipinglayout to null.
        shipinglayout = (FrameLayout) findViewById(R.id.shipinglayout);
        mPlayLP = (FrameLayout.LayoutParams) shipinglayout.getLayoutParams();
        // Portrait position: the container sits at the left, centred vertically.
        mPlayLP.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
        shipinglayout.setLayoutParams(mPlayLP);

        // Creates the native window only when none exists, so a second call reuses the current
        // one.
        if (mWnd == null) {

            // The window is square to the usable width: height is sRealWidth minus the status bar,
            // width is 4:3 of that. With sRealWidth 1080 and a 72-pixel status bar the height is
            // 1008 and the width 1008*4/3 = 1344; multiplying before dividing keeps the integer
            // result exact.
            mWnd = mLive.createWnd(
                    (Cons.sRealWidth - Cons
                            .getStatusBarHeight(getApplicationContext())) * 4 / 3,
                    (Cons.sRealWidth - Cons
                            .getStatusBarHeight(getApplicationContext())));
            FrameLayout.LayoutParams mLP = new FrameLayout.LayoutParams(
                    (Cons.sRealWidth - Cons
                            .getStatusBarHeight(getApplicationContext())) * 4 / 3,
                    (Cons.sRealWidth - Cons
                            .getStatusBarHeight(getApplicationContext())));
            // Centres the window inside the container; the container's own gravity moves it within
            // the screen.
            mLP.gravity = Gravity.CENTER;
            shipinglayout.addView(mWnd, mLP);
            mWnd.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    private void init() {
        titlebarview = (TitleBarView) findViewById(R.id.view_title_bar);
        titlebarview.setLeftText("");
        titlebarview.setTitleText("安防监控");
        titlebarview.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebarview.getButton_right().setCompoundDrawables(null, null, null,
                null);
        titlebarview.setRightText("");
        relativelayout = (RelativeLayout) findViewById(R.id.relative);
        LinearLayout.LayoutParams mVideoLP = (LinearLayout.LayoutParams) relativelayout
                .getLayoutParams();
        // Gives the video area the same height as the video window, sRealWidth minus the status
        // bar.
        mVideoLP.height = Cons.sRealWidth
                - Cons.getStatusBarHeight(getApplicationContext());
        relativelayout.setLayoutParams(mVideoLP);
        funtionview = (FuntionView) findViewById(R.id.funtionview);
        funtionview.SetHeigt(height, width);
        // Scales the function bar to 315 of a 1334-pixel reference height; a 1920-pixel screen
        // gives 315*1920/1334 = 453 after truncation.
        int funtionViewHeight = (int) (315 * height / 1334);
        setLayoutWeight(funtionViewHeight);
        funtionview.setFuntionIteam(getFuntionlist());
        funtionview.setSlideImageViewVisible(false);
        funtionview.setTextInvisible();
        // The overlay bar with the recording timer, full-screen toggle and resolution button is
        // inflated without a parent; its layout params are supplied when it is added below.
        iteamView = LayoutInflater.from(context).inflate(
                R.layout.iteamlayout, null);

        mTimerParent = iteamView.findViewById(R.id.timeParent);
        mTimeView = (TextView) iteamView.findViewById(R.id.time);
        togglebutton = (ToggleButton) iteamView
                .findViewById(R.id.screenbutton);
        fblBtn = (Button) iteamView.findViewById(R.id.anfang_fenbianlv_btn);
        fblBtn.setOnClickListener(fblListener);

        // Bar height is 100/1335 of the screen height, e.g. 143 pixels on a 1920-pixel screen,
        // pinned to the bottom of the video area.
        RelativeLayout.LayoutParams iteamLayoutParams = new RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) (100 * height / 1335));
        iteamLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativelayout.addView(iteamView, iteamLayoutParams);
        togglebutton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked means full screen: centre the container and force landscape;
                        // onConfigurationChanged then hides the title and function bars.
                        if (isChecked) {
                            if (mPlayLP != null && shipinglayout != null) {
                                mPlayLP.gravity = Gravity.CENTER;
                                shipinglayout.setLayoutParams(mPlayLP);
                            }
                            MainVideoActivity.this
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            if (mPlayLP != null && shipinglayout != null) {
                                mPlayLP.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;;
                                shipinglayout.setLayoutParams(mPlayLP);
                            }
                            MainVideoActivity.this
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
        // The function bar buttons report to listener, which tells them apart by their tag text.
        funtionview
                .setOnCheckChangeListener(listener);

    }
    View.OnClickListener fblListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Resolution can change only while video is playing, P2P is enabled and no recording
            // is running; otherwise a toast explains why.
            if (!mIsPlayingVideo) {
                Toast.makeText(context, "摄像头尚未打开", 3000).show();
            } else {
                // 检查视频功能是否可用
                if (checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
                    if (isRecord) {
                        Toast.makeText(context, "正在录像，分辨率不可切换", 3000).show();
                    } else {
                        showFenBianLvDialog();
                    }

                }
            }
        }
    };
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title and function bars so the video gets the screen; portrait
        // brings them back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titlebarview.setVisibility(View.GONE);
            funtionview.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titlebarview.setVisibility(View.VISIBLE);
            funtionview.setVisibility(View.VISIBLE);
        }
    }

    private void setLayoutWeight(int j) {
        Log.i("watchi", j + "");
        LinearLayout.LayoutParams funtionLayoutParams = (LinearLayout.LayoutParams) funtionview
                .getLayoutParams();
        // Changes the height on the params object the view already holds, so it applies on the
        // next layout pass without calling setLayoutParams.
        funtionLayoutParams.height = j;
    }

    private ArrayList<Funtion> getFuntionlist() {
        // The label strings double as the button tags that listener and the setStatus calls
        // compare against, so a change to a label must be made in all those places.
        ArrayList<Funtion> list = new ArrayList<Funtion>();
        Funtion funtion = new Funtion("开关", R.drawable.ac_button_security_switch);
        list.add(funtion);
        Funtion funtion1 = new Funtion("录制视频",
                R.drawable.selector_video);
        list.add(funtion1);
        Funtion funtion2 = new Funtion("指示灯", R.drawable.right_selector);
        list.add(funtion2);
        Funtion funtion3 = new Funtion("录像文件", R.drawable.ac_button_security_monitor);
        list.add(funtion3);
        return list;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message codes 0, 1 and 2 map to the same three resolutions the resolution popup
            // offers.
            switch (msg.what) {
                case 0:
                    changeResolution(320, 240);
                    break;
                case 1:
                    changeResolution(640, 480);
                    break;
                case 2:
                    changeResolution(1280, 720);
                    break;

                default:
                    break;
            }

        }


    };

    private void changeResolution(int width, int height) {
        // Only the command is sent here; the button label changes later, when onStateChanged
        // reports the device's resolution.
        if (alertIfUnConnected())
            return;
        if (!mP2pCommand.changeResolution(width, height)) {
            toast("发送改变分辨率失败");
        }
    }
    boolean isRecord = false;
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ToggleButton button = (ToggleButton) v;
            // The toggle has already flipped when onClick runs, so check holds the new state.
            check = button.isChecked();

            // First writes the inverse of the new state back to the button; the recording branch
            // then sets its final state itself, while the other branches leave this value.
            funtionview.setStatus(v.getTag().toString(), !check);
            String tagString = (String) v.getTag();
            if (tagString.equals("开关")) {
                startVideo();

            } else if (tagString.equals("录像文件")) {
                // Opens the download screen, passing the instrude folder as the "fileload" extra.
                if (checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
                    // 跳转到下载界面
                    Intent intent = new Intent(context,
                            AnfangDownloadActivity.class);
                    intent.putExtra("fileload", instrude_downloadPath);
                    MainVideoActivity.this.startActivity(intent);
                }

            } else if (tagString.equals("录制视频")) {

                // Starting a recording needs a connection, P2P enabled and live video playing;
                // each failed check that restores the button sets it back to the unrecorded state.
                if (!isRecord) {
                    if (alertIfUnConnected()) {
                        funtionview.setStatus("录制视频", isRecord);
                        return;
                    }
                    if (!checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
                        return;
                    }

                    if (!mIsPlayingVideo) {
                        Toast.makeText(context, "摄像头尚未打开",
                                3000).show();
                        funtionview.setStatus("录制视频", isRecord);
                        return;
                    }

                    // The timer starts only when the overlay timer view exists; isRecord is set
                    // once the command has been sent.
                    mP2pCommand.startRecordVideo();
                    if (mTimeView != null) {
                        startTimer();
                    }
                    Toast.makeText(context, "开始录像",
                            3000).show();
                    isRecord = true;

                } else {
                    // Stopping checks the connection and P2P state again; when either fails, the
                    // early return skips the final setStatus below.
                    if (alertIfUnConnected())
                        return;
                    if (!checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
                        return;
                    }
                    mP2pCommand.stopRecordVideo();
                    Toast.makeText(context, "关闭录像", 3000).show();
                    isRecord = false;
                    stopTimer();

                }
                // The recording button ends up showing isRecord.
                funtionview.setStatus("录制视频", isRecord);

            } else if (tagString.equals("指示灯")) {
                if (!mIsPlayingVideo) {
                    Toast.makeText(context, "摄像头尚未打开", 3000).show();
                } else {
                    // A checked light button sends the infrared-light-on command; unchecked
                    // switches the light to automatic mode.
                    if (check) {
                        if (alertIfUnConnected())
                            return;

                        if (checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
                            mP2pCommand.infraredLightOpen();
                            Toast.makeText(context, "开启补光灯", 3000).show();

                        }
                    } else {
                        if (alertIfUnConnected())
                            return;
                        if (checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
                            mP2pCommand.autoInfraredLight();
                            Toast.makeText(context, "补光灯Auto", 3000).show();

                        }

                    }
                }
            }

        }
    };
    boolean isRight = false;

    /**
     * Toggles live video: it stops the stream when playing and starts it otherwise, and does
     * nothing while the device reports a replay in progress.
     */
    protected void startVideo() {
        if (alertIfUnConnected()) {
            return;
        }
        if (checkIsP2PEnable(mAirconditionState.isP2PEnable())) {
            if (!isrelution) {
                isrelution = true;
            }
            if (mAirconditionState.isVideoReplaying()) {
                toast("正在回放:" + mAirconditionState.getVideoName());
            } else {
                // Stop path: hide the view, stop local video, end any recording and its timer,
                // then ask the device to stop. If that request cannot be sent, mIsPlayingVideo
                // goes back to true.
                if (mIsPlayingVideo) {
                    if (shipinglayout != null)
                        shipinglayout.setVisibility(View.GONE);
                    mLive.stopVideo();
                    mIsPlayingVideo = false;
                    if (alertIfUnConnected()) {
                        return;
                    }

                    mP2pCommand.stopRecordVideo();
                    isRecord = false;
                    stopTimer();
                    funtionview.setStatus("录制视频", false);
                    if (mP2pCommand.stopVideoLive()) {
                        mIsPlayingVideo = false;
                    } else {
                        mIsPlayingVideo = true;
                    }

                } else {
                    if (shipinglayout != null)
                        shipinglayout.setVisibility(View.VISIBLE);
                    // mIsPlayingVideo follows whether the local player started; the device is
                    // asked to start live streaming only when its last reported state is not
                    // already living, and isFirst records whether that request was sent.
                    mIsPlayingVideo = mLive.startVideo();
                    if (!mAirconditionState.isVideoLiving()) {
                        if (mP2pCommand.startVideoLive()) {
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }
                    }
                }
            }
        }

    }

    private boolean alertIfUnConnected() {
        // Besides the toast, every failed connection check tells the download listener to abort,
        // so any guarded action also resets a pending download.
        if (!mLive.isConnected()) {
            toast("正在连接");
            if (intentlistener != null) {
                intentlistener.sendDownLoadAbort();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in landscape returns to portrait instead of leaving; unchecking the toggle runs
            // its listener, which applies the same portrait settings again.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mPlayLP != null && shipinglayout != null) {
                    mPlayLP.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
                    shipinglayout.setLayoutParams(mPlayLP);
                }
                MainVideoActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                togglebutton.setChecked(false);
            } else {
                finish();
            }
        } else {
            // Keys other than Back keep the default handling.
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the device state as not living so the next startVideo sends startVideoLive again;
        // the recording flag is reset locally without sending a stop-recording command.
        mAirconditionState.setVideoLiving(false);
        if (shipinglayout != null)
            shipinglayout.setVisibility(View.GONE);
        mLive.stopVideo();
        mIsPlayingVideo = false;
        if (isRecord) {
            isRecord = false;
            funtionview.setStatus("录制视频", isRecord);
        }
        if (mP2pCommand.stopVideoLive()) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the session and both receivers; the static listener is cleared only if it still
        // refers to this instance, so a newer activity's registration survives.
        cleanLiveResource();
        unregisterReceiver(mScreenOnOffReceiver);
        unregisterReceiver(connectionReceiver);
        if (AnfangDownloadActivity.commandListener == this) {
            AnfangDownloadActivity.commandListener = null;
        }
    }


    @Override
    public void sendQuerry(int i) {
        // Query type codes are those of checkVideo.
        checkVideo(i);
    }


    @Override
    public void sendLoad(FileInfo file) {
        downLoad(file);
    }

    @Override
    public void cancelLoad(String name) {
        // Cancels the transfer, removes the partial local file from the folder chosen by
        // AnfangDownloadActivity.type, then tells the listener to abort.
        mP2pCommand.fileCancelDownload();
        delectLocalFile(name);
        if (intentlistener != null) {
            Log.d("downloadBar", "cancelLoad!!!!!");
            intentlistener.sendDownLoadAbort();
        }
    }


    @Override
    public void cancelLoad(int type, String name) {
        // Same cancellation, but the folder comes from the type argument as mapped in the
        // two-argument delectLocalFile, and the listener is not notified.
        mP2pCommand.fileCancelDownload();
        delectLocalFile(type, name);
    }


    @Override
    public void delectSrc(String name) {
        // Asks the device to delete the file; the result arrives through onDeleteFileResult.
        mP2pCommand.fileDelete(name);
    }

    private void delectLocalFile(String name) {
        File file;
        // Folder choice matches downLoad: type 0 is the instrude folder, any other value the
        // common folder.
        if (AnfangDownloadActivity.type == 0) {
            file = new File(instrude_downloadPath);
        } else {
            file = new File(common_downloadPath);
        }


        if (file.exists()) {
            File[] files = file.listFiles();

            // Scans the folder and deletes each entry whose name matches exactly; the result of
            // delete is not checked and errors are only logged.
            for (File f : files) {
                try {
                    if(f.getName().equals(name)){
                        f.delete();
                    }
                }catch (Exception e){
                    Log.e("delectLocalFile", "delect file error : " + e);
                }
            }
        }
    }
    private void delectLocalFile(int type, String name) {
        File file;
        // Here type 1 selects the instrude folder and any other value the common folder.
        if (type == 1) {
            file = new File(instrude_downloadPath);
        } else {
            file = new File(common_downloadPath);
        }

        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                try {
                    if(f.getName().equals(name)){
                        f.delete();
                    }
                }catch (Exception e){
                    Log.e("delectLocalFile", "delect file error : " + e);
                }

            }
        }
    }
    private boolean mIsPlayingVideo = false;

    private P2pCommand mP2pCommand;
    /**
     * A cancelled java.util.Timer cannot schedule again, so stopTimer sets this to null and
     * startTimer creates a new one.
     */
    private Timer mTimer = new Timer();

    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {

            // Restores full window opacity once the resolution popup closes.
            changeActivityApla(1.0f);
        }
    }

    @SuppressWarnings("deprecation")
    private void showFenBianLvDialog() {
        final View view = LayoutInflater.from(this).inflate(
                R.layout.fenbianlv_change_dialog_layout, null);
        // A focusable popup that spans the width and wraps its content height.
        final PopupWindow popupWindow = new PopupWindow(view,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.fbl_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Chaoqing, gaoqing and liuchang radio ids select 1280x720, 640x480 and 320x240;
                // any choice closes the popup.
                switch (checkedId) {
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
        // The popup is shown at the bottom over the function bar and the window is dimmed to 0.7
        // until poponDismissListener restores it.
        popupWindow.showAtLocation(funtionview, Gravity.BOTTOM, 0, 0);
        changeActivityApla(0.7f);
        popupWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * 设置窗口透明度
     *
     * @param alpha
     */
    private void changeActivityApla(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The alpha applies to the whole activity window, from 0 (transparent) to 1 (opaque).
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        // The start time is taken once; each tick stores the current time on the timer thread and
        // posts RECORD_TIMER, so the text view is changed only on the main thread.
        mStartTime = System.currentTimeMillis();
        final TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mEndTime = System.currentTimeMillis();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(RECORD_TIMER);
                }
            }
        };

        // First tick runs at once, so "00:00:00" appears immediately, then once a second.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // Cancels the ticks and posts RECORD_HIDE_TIMER to hide the timer; because mTimer
            // starts non-null, the first call hides the timer even when none was started.
            mTimer.cancel();
            mHandler.sendEmptyMessage(RECORD_HIDE_TIMER);
            mTimer = null;
        }
    }

    @Override
    protected void onStop() {
        // Stops the timer whenever the screen leaves view.
        super.onStop();
        // 界面停止时关闭计时器
        stopTimer();
    }

    /**
     * Kept apart from the values 0 and 2 that mHandler uses for screen on and off.
     */
    private final static int RECORD_TIMER = 999;
    private final static int RECORD_HIDE_TIMER = 1000;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is posted when the screen turns on; the mode is set only if it is still on
            // when handled.
            if (msg.what == 0) {
                if (nScreenON) {
                    mLive.serverNetMode(0);
                }
            } else if (msg.what == 2) {
                // Message 2 arrives 15 seconds after the screen turns off and applies only if it
                // is still off, so turning the screen back on within that time cancels the switch.
                if (!nScreenON)
                    mLive.serverNetMode(2);
            } else if (msg.what == RECORD_TIMER) {
                updateTimeTxt(true);
            } else if (msg.what == RECORD_HIDE_TIMER) {
                updateTimeTxt(false);
            }
        }
    };

    /**
     * 更新录像计时
     */
    private void updateTimeTxt(boolean show) {
        if (show) {
            // Splits elapsed seconds into hours, minutes and seconds: 3725 s gives hh 1, mm
            // (3725-3600)/60 = 2 and ss 125-120 = 5, shown as "01:02:05"; hours above 99 print
            // more than two digits.
            int time = (int) ((mEndTime - mStartTime) / 1000);
            int hh = time / 3600;
            int mm = (time - hh * 3600) / 60;
            int ss = time - hh * 3600 - mm * 60;
            String hhStr = "";
            String mmStr = "";
            String ssStr = "";

            if (hh < 10) {
                hhStr = "0" + hh;
            } else {
                hhStr = hh + "";
            }

            if (mm < 10) {
                mmStr = "0" + mm;
            } else {
                mmStr = mm + "";
            }

            if (ss < 10) {
                ssStr = "0" + ss;
            } else {
                ssStr = ss + "";
            }

            if (mTimeView != null) {
                mTimerParent.setVisibility(View.VISIBLE);
                mTimeView.setText(hhStr + ":" + mmStr + ":" + ssStr);
            }

        } else {
            // Hiding also empties the text, so the next recording does not briefly show the old
            // time.
            if (mTimeView != null) {
                mTimerParent.setVisibility(View.GONE);
                mTimeView.setText("");
            }
        }
    }

    private BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sAct = intent.getAction();
            // Screen on posts message 0 right away; screen off posts message 2 with a 15-second
            // delay.
            if (sAct.equals(Intent.ACTION_SCREEN_ON)) {
                nScreenON = true;
                mHandler.sendEmptyMessage(0);
            } else if (sAct.equals(Intent.ACTION_SCREEN_OFF)) {
                nScreenON = false;
                mHandler.sendEmptyMessageDelayed(2, 15000);
            }
        }
    };

    P2pCommand.OnP2pCallback callback = new P2pCommand.OnP2pCallback() {

        @Override
        public void onStateChanged(AirConditionState ac) {
            Log.d("p2penable","state.isP2PEnable() = " + ac.isP2PEnable());
            // The state object is replaced whole, so every later P2P-enable and replay check reads
            // the device's latest report.
            mAirconditionState = ac;
            // The label follows the reported width: 1280 and 640 each have their own label, and
            // any other width gets the third.
            if (ac.getResolution()[0] == 1280) {
                fblBtn.setText("超清");
            } else if (ac.getResolution()[0] == 640) {
                fblBtn.setText("高清");
            } else {
                fblBtn.setText("流畅");
            }
            Log.d("anfangload", "指示灯 = " + mAirconditionState.getLightMode() + ",Resolution = " + ac.getResolution()[0]);
            // 同步指示灯状态
            funtionview.setStatus("指示灯",
                    mAirconditionState.getLightMode() == 1);
            try {
                // Recording state follows the device; when it reports no recording the timer is
                // stopped, but a reported recording does not start it.
                isRecord = ac.isVideoRecording();
                funtionview.setStatus("录制视频", isRecord);
                if (isRecord) {
                    toast("录像中");
                } else {
                    stopTimer();
                }

            } catch (Exception e) {
            }

            // Called for its side effect: a disabled report shows a toast and hides the video
            // container.
            checkIsP2PEnable(ac.isP2PEnable());
        }

        @Override
        public void onDeleteFileResult(boolean isSuc, String file, String reason) {
        }

        @Override
        public void onError(String cmdStr, String reason) {
        }

        @Override
        public void onAlarm() {
        }

        @Override
        public void onAlarmFinish() {
        }
		
		 @Override
	     public void onFileInfo(List<FileInfo> list) {
			// Stored so downLoad can check that a list exists, then passed on to the download
			// screen.
			fileInfoList = list;
			if (intentlistener != null) {
	              intentlistener.getList(list);
	          }
			
		}

        @Override
        public void onDebugMsg(String msg) {
        }
    };

    private boolean checkIsP2PEnable(boolean isEnable) {
        Log.d("p2penable", "p2penable = " + isEnable);
        // Returns its argument unchanged; when false it also shows a toast and hides the video
        // container if it is visible.
        if (!isEnable) {
            toast("视频功能禁止");
            if (shipinglayout != null
                    && shipinglayout.getVisibility() != View.GONE) {
                shipinglayout.setVisibility(View.GONE);
            }
        }
        return isEnable;
    }
}

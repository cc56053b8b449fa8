/*
 * Lists alarm-triggered and ordinary recordings on two tabs and tracks the download of one
 * recording at a time. On creation it scans the two local download folders, registers as the video
 * screen's listener and, after a short delay, asks the command listener for the alarm list. Remote
 * listings arrive through getList and are merged with the local entries. Progress, abort and
 * finish callbacks then update the entry at position in the list picked by loadingType, with
 * progress passed to the adapters through a Handler. Static flags keep the download state so
 * onDestroy can cancel a running transfer.
 */
package com.branoro.ai.airconditioner.yb200.videomanager;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.branoro.ai.airconditioner.yb200.IntentListener;
import com.branoro.ai.airconditioner.yb200.MainVideoActivity;
import com.branoro.ai.airconditioner.yb200.datas.FileInfo;
import com.branoro.ai.airconditioner.yb200.videomanager.datas.DownLoadFile;
import com.branoro.ai.airconditioner.yb200.videomanager.fragment.CommonFragment;
import com.branoro.ai.airconditioner.yb200.videomanager.fragment.IntrudeFragment;
import com.branoro.ai.airconditioner.yb200.views.CannotSlidingViewPager;
import com.branoro.ai.airconditioner.yb200.views.CommandListener;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragment.FragmentBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnfangDownloadActivity extends FragmentActivity implements IntentListener  {
    public static final String TAG = "anfang";
    private ImageView back_arrow;

    private RadioGroup radioGroup;
    private RadioButton intrudeBtn;
    private RadioButton commonBtn;

    private CannotSlidingViewPager viewPager;

    public IntrudeFragment intrudeFragment;
    public CommonFragment commonFragment;

    /**
     * True while progress callbacks arrive; stoping marks a cancel sent from onDestroy, so the
     * next progress callback clears both flags instead of marking a download as running.
     */
    public static boolean downLoading = false;
    public static boolean stoping = false ;
    /**
     * Channel for device commands: list queries, cancel and source delete. When it is null at
     * creation, no list query is scheduled.
     */
    public static CommandListener commandListener = null;

    /**
     * 1 selects the alarm lists and fragment, 2 the common ones, and 0 means idle; abort and
     * finish reset it to 0. position indexes the merged list of that kind, and loadingName is the
     * name passed to cancelLoad.
     */
    public static int loadingType ;
    public static int position;
    public static String loadingName;
    public static int type  ;//0 = 入侵抓取 ；1 = 普通录像/

    public List<DownLoadFile> currentlist = new ArrayList<DownLoadFile>();

    /**
     * Merged lists filled by getList: remote files first, each reusing the local entry of the same
     * name so its downloaded state carries over, then local files the listing lacks. allFileList
     * holds ordinary recordings, arromFileList alarm ones.
     */
    public List<DownLoadFile> allFileList = new ArrayList<>();
    public List<DownLoadFile> arromFileList = new ArrayList<>();

    //解析本地文件中的数据
    public List<DownLoadFile> instrude_downLoadFileList = new ArrayList<>();
    public List<DownLoadFile> common_downLoadFileList = new ArrayList<>();

    private boolean localChange = false;

    public LoadFileData loadFileData;

    String load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.anfang_video_download_layout);

        // Registers for the list and download callbacks; onDestroy clears this only if it still
        // points at this instance, so a registration made by another instance meanwhile is kept.
        MainVideoActivity.intentlistener = this;
        // The flags are static and outlive any earlier instance, so they are reset here before
        // callbacks can arrive.
        downLoading = false;
        Log.d("downLoading", "oncreate -- downLoading : "+downLoading);
        stoping = false;
        loadingType = 0 ;
        position = 0;
        back_arrow = (ImageView) findViewById(R.id.anfang_video_back);
        radioGroup = (RadioGroup) findViewById(R.id.anfang_video_group);
        viewPager = (CannotSlidingViewPager) findViewById(R.id.anfang_video_viewpager);

        intrudeBtn = (RadioButton) radioGroup.findViewById(R.id.anfang_video_unload_radioBtn);
        commonBtn = (RadioButton) radioGroup.findViewById(R.id.anfang_video_loaded_radioBtn);

        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(onPageChangeListener);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        load = getIntent().getStringExtra("fileload");
        // Fills the local lists before any remote listing, so getList can match remote names
        // against them.
        searchLocalFile();

        //查询入侵侦测录像列表
        if(commandListener !=  null){
            timeAll = System.currentTimeMillis();
            Log.d("anfang", "timeAll = " + timeAll);

            type = 0 ;
            // Message 100 sends query 1, the alarm list, after 200 ms; type 0 marks the alarm tab
            // as current for deleItem and delectLocalFile.
            handler.sendEmptyMessageDelayed(100, 200);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running transfer using the static loadingType and loadingName, and sets
        // stoping so a progress callback that still arrives afterwards clears downLoading rather
        // than setting it.
        if(downLoading){
            commandListener.cancelLoad(loadingType,loadingName);
            downLoading = false;
            stoping = true;
        }
        if(MainVideoActivity.intentlistener == this)
            MainVideoActivity.intentlistener = null;
        super.onDestroy();
    }

    /**
     * Progress snapshot passed to the handler: local path, byte total and bytes received.
     * downLoadFile reuses one instance, so a queued message shows the latest values when it is
     * handled.
     */
    class LoadFileData{
        String locatPath;
        int totalBytes;
        int receiveBytes;
    }

    /**
     * Bound to the looper of the thread that builds the activity; message 100 queries alarms, 0
     * pushes progress to an adapter, 1 shows the local-only lists.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 100:
                    commandListener.sendQuerry(1);
                    break;

                // Progress goes to the adapter row at position; with loadingType 0 the update is
                // dropped.
                case 0:
                    LoadFileData loadFileData = (LoadFileData) msg.obj;
                    Log.d("anfang", ""+loadFileData.locatPath+","+loadFileData.totalBytes+","+loadFileData.receiveBytes);

                    if(loadingType == 1)
                    intrudeFragment.intrudeIteamAdapter.updateView(position,intrudeFragment.list,loadFileData.locatPath,loadFileData.totalBytes,loadFileData.receiveBytes);
                    else if(loadingType == 2 )
                        commonFragment.commonVideoIteamAdapter.updateView(position,commonFragment.list,loadFileData.locatPath,loadFileData.totalBytes,loadFileData.receiveBytes);

                    break;

                case 1:

                    if( intrudeFragment != null ){
                        // Shows a local list only while no remote listing has filled the matching
                        // merged list, so a late message does not replace a merged view.
                        if(arromFileList.isEmpty())
                        intrudeFragment.intrudeIteamAdapter.notify(instrude_downLoadFileList);
                    }
                    if( commonFragment != null ){
                        if(allFileList.isEmpty())
                            commonFragment.commonVideoIteamAdapter.notify(common_downLoadFileList);
                    }

                    break;
            }

        }
    };


    @Override
    public void getList(List<FileInfo> iFileList){

        Log.d("anfang", "getList--------"+type);
        for(FileInfo fileInfo: iFileList){
            Log.d("anfang", fileInfo.getType()+" : "+fileInfo.getFileName());
        }

        // An empty listing shows a no-recordings toast and leaves all lists untouched.
        if( iFileList != null && !iFileList.isEmpty()){
                boolean hasAlarm = false, hasCommon = false;
                for (FileInfo fileInfo : iFileList) {
                    DownLoadFile downfile = new DownLoadFile();
                    // Entries typed video_alarm go to the alarm list; every other type goes to the
                    // common list.
                    if ("video_alarm".equals(fileInfo.getType())) {

                        // Looks for a local entry with the same name; if several match the last
                        // one is reused, and if none match a fresh DownLoadFile with default state
                        // is added.
                        for(DownLoadFile down : instrude_downLoadFileList){
                            Log.i(TAG, down.fileLode+":"+fileInfo.getFileName());
                            if(down.videoName.equals(fileInfo.getFileName()))
                                downfile = down;
                        }

                        downfile.videoName = fileInfo.getFileName();
                        arromFileList.add(downfile);
                        hasAlarm = true;
                    } else {

                        for(DownLoadFile down : common_downLoadFileList){
                            Log.i(TAG, down.fileLode+":"+fileInfo.getFileName());
                            if(down.videoName.equals(fileInfo.getFileName()))
                                downfile = down;
                        }

                        downfile.videoName = fileInfo.getFileName();
                        allFileList.add(downfile);
                        hasCommon = true;
                    }
                }
            // Appends local files absent from this listing, so downloaded recordings no longer on
            // the device stay visible; this runs for a kind only if the listing held a file of
            // that kind. Example: remote a, b and local b, c give a, b, c, with b keeping its
            // local path.
            boolean isInList = false;
            if(hasAlarm){
                for(DownLoadFile down : instrude_downLoadFileList){
                    isInList = false;
                    for (FileInfo fileInfo : iFileList)
                    if(down.videoName.equals(fileInfo.getFileName())){
                        isInList = true;
                    }
                    if(!isInList)
                        arromFileList.add(down);
                }
            }

            if(hasCommon){
                for(DownLoadFile down : common_downLoadFileList){
                    isInList = false;
                    for (FileInfo fileInfo : iFileList)
                        if(down.videoName.equals(fileInfo.getFileName())){
                            isInList = true;
                        }
                    if(!isInList)
                        allFileList.add(down);
                }
            }


            // An adapter is notified only for a kind that now has entries.
            if(!arromFileList.isEmpty())
                intrudeFragment.intrudeIteamAdapter.notify(arromFileList);
            if(!allFileList.isEmpty())
                commonFragment.commonVideoIteamAdapter.notify(allFileList);
            }else{
            Toast.makeText(AnfangDownloadActivity.this, "暂无录像视频", Toast.LENGTH_LONG).show();
        }
    }

    long timeAll;
    //返回下载的进度
    @Override
    public void downLoadFile(String file, int fileSize, int totalSize){

        Log.d("anfang", "downLoadFile---"+type);
        // A callback after a cancel clears both flags once; otherwise any progress marks a
        // transfer as running.
        if(stoping){
            stoping = false;
            downLoading = false;
        }else {
            downLoading = true;
        }

        if(loadFileData == null)
            loadFileData = new LoadFileData();
        loadFileData.locatPath = file;
        loadFileData.totalBytes = fileSize;
        loadFileData.receiveBytes = totalSize;

        // Stores the third argument, also used as receiveBytes, in the entry's fileSize so the
        // merged list keeps the partial progress.
        if(loadingType == 1){
            arromFileList.get(position).fileSize = totalSize;
        }else if(loadingType == 2 ){
            allFileList.get(position).fileSize = totalSize;
        }

        // The adapter update happens in the handler under message 0, not in this callback.
        handler.sendMessage(handler.obtainMessage(0,loadFileData));

    }

    /**
     * Shows the abort state on the row at position in the fragment's own list, leaves the merged
     * entries unchanged, then returns to idle.
     */
    @Override
    public void sendDownLoadAbort() {

        Log.d("downloadBar", "loadingType ==== "+loadingType);
        if(loadingType == 1)
        intrudeFragment.intrudeIteamAdapter.updateViewAbort(position,intrudeFragment.list);
        else if(loadingType == 2)
        commonFragment.commonVideoIteamAdapter.updateViewAbort(position,commonFragment.list);
        loadingType = 0 ;
    }

    //下载中断
    @Override
    public void downLoadAbort(){
        // An aborted transfer is handled like a finished one: the entry gets statue 1 and fileLode
        // becomes the kind's download folder followed by the video name, so the row shows a local
        // path.
        downLoading = false;
        localChange = true;
        if(loadingType == 1){
            arromFileList.get(position).statue = 1;
            arromFileList.get(position).fileLode = MainVideoActivity.instrude_downloadPath+arromFileList.get(position).videoName;
            intrudeFragment.intrudeIteamAdapter.notify(arromFileList);
        } else if(loadingType == 2){
            allFileList.get(position).statue = 1;
            allFileList.get(position).fileLode = MainVideoActivity.common_downloadPath+allFileList.get(position).videoName;
            commonFragment.commonVideoIteamAdapter.notify(allFileList);
        }
        loadingType = 0 ;
    }

    //下载完成
    @Override
    public void downLoadFinish(){
        Log.d("anfang", "downLoadFinish---");
        downLoading = false;
        localChange = true;
        // Same entry update as downLoadAbort, followed by a completion toast.
        if(loadingType == 1){
            arromFileList.get(position).statue = 1;
            arromFileList.get(position).fileLode = MainVideoActivity.instrude_downloadPath+arromFileList.get(position).videoName;
            intrudeFragment.intrudeIteamAdapter.notify(arromFileList);
            } else if(loadingType == 2){
                allFileList.get(position).statue = 1;
                allFileList.get(position).fileLode = MainVideoActivity.common_downloadPath+allFileList.get(position).videoName;
                commonFragment.commonVideoIteamAdapter.notify(allFileList);
            }

        loadingType = 0 ;
        Toast.makeText(getApplicationContext() ,"视频录像下载完成" , 2 * 1000).show();

    }

    /**
     * Two fixed pages: 0 is the alarm fragment, 1 the common fragment. Each is created once and
     * kept in the activity fields, which the handler and callbacks use to reach the adapters.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            FragmentBase fragment;
            if (position == 0) {
                if (intrudeFragment == null)
                    intrudeFragment = new IntrudeFragment();
                fragment = intrudeFragment;
            } else {
                if (commonFragment == null)
                    commonFragment = new CommonFragment();
                fragment = commonFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * pos indexes the list the current tab shows: the merged list once a listing arrived, else the
     * local list. A merged entry stays with its download state cleared (statue 0, empty path, size
     * 0); a local-list entry is removed.
     */
    public void deleItem(int pos){

        if(type == 0 ){
            if(!arromFileList.isEmpty()){
                delectLocalFile(arromFileList.get(pos).videoName);
                arromFileList.get(pos).statue = 0;
                arromFileList.get(pos).fileLode = "";
                arromFileList.get(pos).fileSize = 0f;

                intrudeFragment.intrudeIteamAdapter.notifyDataSetChanged();

            }else{
                delectLocalFile(instrude_downLoadFileList.get(pos).videoName);
                instrude_downLoadFileList.remove(pos);

                intrudeFragment.intrudeIteamAdapter.notifyDataSetChanged();
            }
        }else {
            if(!allFileList.isEmpty()){
                delectLocalFile(allFileList.get(pos).videoName);
                allFileList.get(pos).statue = 0;
                allFileList.get(pos).fileLode = "";
                allFileList.get(pos).fileSize = 0f;

                commonFragment.commonVideoIteamAdapter.notifyDataSetChanged();
            }else {
                delectLocalFile(common_downLoadFileList.get(pos).videoName);
                common_downLoadFileList.remove(pos);

                commonFragment.commonVideoIteamAdapter.notifyDataSetChanged();
            }
        }

    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            Log.d(TAG, "checkedId = " + checkedId);

            switch (checkedId) {
                // Selecting a tab shows its cached merged list or, if none has arrived, queries
                // the device: 1 for alarm recordings, 2 for common ones.
                case R.id.anfang_video_unload_radioBtn:
                    type = 0;

                    intrudeBtn.setTextColor(Color.parseColor("#0687ff"));
                    commonBtn.setTextColor(Color.parseColor("#ffffff"));
                    viewPager.setCurrentItem(0);
                    if(!arromFileList.isEmpty())
                    intrudeFragment.intrudeIteamAdapter.notify(arromFileList);
                    else if(commandListener != null)
                    commandListener.sendQuerry(1);
                    break;

                case R.id.anfang_video_loaded_radioBtn:
                    type = 1;
                    intrudeBtn.setTextColor(Color.parseColor("#ffffff"));
                    commonBtn.setTextColor(Color.parseColor("#0687ff"));
                    viewPager.setCurrentItem(1);
                    if(!allFileList.isEmpty())
                    commonFragment.commonVideoIteamAdapter.notify(allFileList);
                    else if(commandListener != null)
                    commandListener.sendQuerry(2);
                    break;
            }

        }
    };

    //页面滑动监听
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {

            // Keeps the radio buttons in step with the page; checking a button runs
            // onCheckedChanged, which also sets type and may send a query.
            switch (arg0) {
                case 0:
                    radioGroup.check(R.id.anfang_video_unload_radioBtn);
                    break;
                case 1:

                    radioGroup.check(R.id.anfang_video_loaded_radioBtn);

                    break;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    //初始化本地文件； 当跳转到此页面的时候扫描本地文件 ；
    private void searchLocalFile(){
        // 匹配本地下载好的文件
        File file = new File(MainVideoActivity.instrude_downloadPath);

        // Each file in the folder becomes an entry with statue 1, its absolute path and its length
        // in bytes.
        if (file.exists()) {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String filePath = files[i].getAbsolutePath();
                DownLoadFile downfile = new DownLoadFile();

                downfile.videoName = fileName;
                downfile.fileLode = filePath;
                downfile.statue = 1;
                downfile.fileSize = files[i].length();

                instrude_downLoadFileList.add(downfile);

                Log.d("fileName" ,"fileName = "+fileName);
            }
        }

            File file1= new File(MainVideoActivity.common_downloadPath);

            if (file1.exists()) {
                File[] files1 = file1.listFiles();

                for (int i = 0; i < files1.length; i++) {
                    String fileName = files1[i].getName();
                    String filePath = files1[i].getAbsolutePath();
                    DownLoadFile downfile = new DownLoadFile();

                    downfile.videoName = fileName;
                    downfile.fileLode = filePath;
                    downfile.statue = 1;
                    downfile.fileSize = files1[i].length();

                    common_downLoadFileList.add(downfile);

                    Log.d("fileName" ,"fileName = "+fileName);
                }

                // Posted only when the common folder exists; after 500 ms it shows the local lists
                // unless a remote listing has already filled the merged ones.
                handler.sendEmptyMessageDelayed(1,500);
            }
    }

    //删除本地的视频录像文件
    private void delectLocalFile(String name){
        // Searches the folder of the current tab's kind, chosen by type, for a file whose name
        // equals name.
        File file ;
        if(type == 0)
        file = new File(MainVideoActivity.instrude_downloadPath);
        else
            file = new File(MainVideoActivity.common_downloadPath);

        if (file.exists()) {
            File[] files = file.listFiles();

            for(File file1 : files ){
                try {
                    if(file1.getName().equals(name)){

                        // A zero-length local file also triggers delectSrc(name) on the command
                        // listener before the local file is deleted.
                        if(file1.length() == 0 && commandListener != null)
                        commandListener.delectSrc(name);
                        file1.delete();

                    }
                } catch (Exception e) {

                    Log.e(TAG, "delect file error : "+e);
                }
            }
        }

    }
}

/*
 * Shows a local HTML card in a CardWebView, loading a file URL built from the path and file name
 * passed through arguments. The page calls back through callFunction: a "showControlPanelPage"
 * request loads the page named under the "controlPanel:" key of a properties file in the same
 * path, and "goBack" walks WebView history or finishes the activity. Directory MD5 checks compare
 * current hashes with values kept in SharedPreferences. On a mismatch, card_base.zip is copied
 * from assets to the SD card and unzipped into FileUtils.CUSPATH.
 */
package com.branoro.ai.b2b.fragments.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.fragments.base.FragmentBase;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.ZipUtil;
import com.branoro.ai.b2b.views.CardWebView;
import com.branoro.msmartsdk.common.utils.FileUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class FragmentVirtualCard extends FragmentBase implements CardWebView.CallBackInterface {
	
	protected String TAG = getClass().getSimpleName();
	protected String TAG_FILE = "SdcardFileServiceListener";

	/**
	 * The empty defaults keep URL building from using null when no arguments were given.
	 */
	private String mPath = "";
	private String mFileName="";
	private CardWebView mView;

	public static FragmentVirtualCard newInstance(String path,String filename) {

        FragmentVirtualCard fragment = new FragmentVirtualCard();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("file_name", filename);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // The file name is read only when a path is present; without a "file_name" entry,
            // getString returns null.
            if(bundle.containsKey("path")) {
                mPath = bundle.getString("path");
                mFileName = bundle.getString("file_name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	mView=new CardWebView(getActivity());
        HelperLog.i(TAG, "onCreateView mView="+mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        HelperLog.i(TAG,"虚拟体验卡片路径 file://"+mPath+File.separator+mFileName);
        mView.setCallBackInterface(this);
        mView.loadUrl("file://"+mPath+File.separator+mFileName);
    }
    
    /**
     * This does not close anything; it asks the page to handle back navigation through its
     * JavaScript bridge.
     */
    public void finish(){
		//通知网页处理返回
		 mView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()");
    }
    
    @Override
    public void onDestroy() {
    	HelperLog.i(TAG,"destroy.  mView="+mView);
    	super.onDestroy();
        // release runs after super.onDestroy, and the field is then cleared.
        if(mView!=null) {
        	mView.release();
        }
        mView=null;
    }
    
    /**
     * 检查文件夹md5
     * @param path
     * @param deviceType
     */
    private void checkPlugFileMd5(String path,String deviceType){
    	//检查公用文件
    	boolean isSourceEquals = checkCommonFileMd5();
    	HelperLog.i(TAG_FILE, "检查公用文件md5 :"+isSourceEquals);
    	//检查虚拟体验文件
    	String dirMd5_new = FileUtils.getMd5Str(path);
		String source_new = MD5Encoder.encode32(dirMd5_new);
		String sourceMd5 = (String) SharedPreferencesUtils.getParam(getActivity(), deviceType, "");
		HelperLog.i(TAG_FILE, "md5 :"+dirMd5_new);
		HelperLog.i(TAG_FILE, "md5 old:"+sourceMd5 +" new:"+source_new);
		if(!source_new.equals(sourceMd5)){
			LogUtils.e(TAG_FILE, "md5不一致!!!!"+deviceType);
			//重新解压，覆盖MainApplication.mVirtualName内文件
			String sdPath;
			try {
				// A mismatch copies card_base.zip from assets to the SD card and unzips it into
				// CUSPATH; any exception is only printed, so the check returns normally.
				sdPath = FileUtils.createSDCardDir()+File.separator+"card_base.zip";
				FileUtils.assetsDataToSD(getActivity(), sdPath);		
				ZipUtil.UnZipFolder(sdPath, FileUtils.CUSPATH, MainApplication.mVirtualName);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			HelperLog.i(TAG_FILE, "md5一致...."+deviceType);
		}	
    }
    
    
    /**
     * 检查公用文件夹的一致性，
     * @return  true:cus目录下的base/common和当前base/common存储的md5一致， false:表示不一致
     */
    private boolean checkCommonFileMd5(){
    	String sourcebase = (String) SharedPreferencesUtils.getParam(getActivity(), "base", "");
    	String sourcecommon = (String) SharedPreferencesUtils.getParam(getActivity(), "common", "");
    	
    	String dirMd5Base = FileUtils.getMd5Str(FileUtils.CUSPATH+"base");
    	String sourceMd5Base = MD5Encoder.encode32(dirMd5Base);
    	
    	String dirMd5Common =FileUtils.getMd5Str(FileUtils.CUSPATH+"common");
    	String sourceMd5Common = MD5Encoder.encode32(dirMd5Common);
    	// Both the base and common directories must match their stored hashes for the result to be
    	// true.
    	boolean isSuccess = sourcebase.equals(sourceMd5Base)&&sourcecommon.equals(sourceMd5Common);
		if(!isSuccess){
			try {
				String sdPath = FileUtils.createSDCardDir()+File.separator+"card_base.zip";
				FileUtils.assetsDataToSD(getActivity(), sdPath);	
				ZipUtil.UnZipFolder(sdPath, FileUtils.CUSPATH, MainApplication.mVirtualName);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return isSuccess;
    }

	@Override
	public boolean callFunction( String callPath) {
		// Bridge requests are matched by substring, and every path returns false.
		if(callPath.contains("iosbridge://showControlPanelPage")){
	    	mView.loadUrl("file://"+mPath+File.separator+FileUtil.ReadPropertiesFile(mPath, "controlPanel:"));
		}
		else if(callPath.contains("iosbridge://goBack")){
			// History is used first, so the activity finishes only when the WebView has no page to
			// go back to.
			if(mView.canGoBack()){//判断WebView是否能后退，能则后退，否则关闭页面
				LogUtils.d(TAG, "canGoBack");
				mView.goBack();
			}else{
				getActivity().finish();
			}
		}
		return false;
	}


 }

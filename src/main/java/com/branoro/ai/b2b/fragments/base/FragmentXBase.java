/*
 * Gates data loading on login. Once the activity exists, a logged-in user gets initData at once;
 * otherwise the login screen opens for a result, and initData waits until that result is OK.
 */
package com.branoro.ai.b2b.fragments.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;

public class FragmentXBase extends FragmentMBase {
    
    /**
     * Differs from the 10000-range codes in FragmentMBase, so a login result is not mistaken for a
     * file chooser or webview request.
     */
    private static final int REQUEST_LOGIN   = 0x01;
    
    protected String TAG = this.getClass().getSimpleName();
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       if (!MainApplication.isAccountLogined()) {
            //没有登录，则直接启动登录进入
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivityLogin.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }else{
            initData();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_LOGIN){
            // Cancelling login closes the host activity; any result code other than OK or CANCELED
            // does nothing.
            if(resultCode == Activity.RESULT_CANCELED){
                //没有执行登录，直接结束
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK) {
                //登录成功，则直接加载数据
                initData();
            }
        }
    }
    
    protected void initData(){
        HelperLog.i(TAG, "call initData");
    };
}

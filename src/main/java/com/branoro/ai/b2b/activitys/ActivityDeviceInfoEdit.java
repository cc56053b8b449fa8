/*
 * Edits one device's name. The bean arrives as the "device" extra and its name prefills the field,
 * and the top bar's right button validates and submits the new name. The trimmed name must be 1 to
 * 12 characters and pass RegularManager.checkName; the first check that fails shows its message
 * and stops. On success the screen returns the name as the deviceName extra with RESULT_OK, which
 * ActivityDeviceInfo reads, then broadcasts a type 20 update for the device and finishes.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.ConfigDevicesBean;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityDeviceInfoEdit extends ActivityMBase {

    private CommonTopBar mTopbar;
    private ConfigDevicesBean mDevice;
    private EditText mDeviceEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit_name);
        mDevice = (ConfigDevicesBean)getIntent().getSerializableExtra("device");
        mTopbar = (CommonTopBar)findViewById(R.id.common_top_bar);
        mTopbar.setTitle(mDevice.device_name);
        mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            
            @Override
            public void rightClick() {
                // The name is final so the callback can put the same text into the result.
                // Example: "  Lamp  " trims to "Lamp", which is 4 characters, so only the name
                // rule can still reject it.
                final String deviceName=mDeviceEdit.getText().toString().trim();
                if(deviceName.length()>12){
                    showStringMsg(R.string.devicename_too_long);
                    return;
                }
                if(deviceName.length()<=0){
                    showStringMsg(R.string.input_rename);
                    return;
                }
                if(!RegularManager.checkName(deviceName)){
                    showStringMsg(R.string.devicename_illegal);
                    return;
                }
                HelperLog.d("test88","start----------");
                // On error the screen stays open with the message shown, so the user can submit
                // again.
                ModelB2bManager.getInstance().toModifyDeviceInfo(mDevice.device_id, deviceName, new ModelCallback() {
                    
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onFinish(ModelData data) {
                        HelperLog.d("test88","onFinish----------");
                        showStringMsg(R.string.modify_success);
                        Intent intent=new Intent();
                        intent.putExtra("deviceName",deviceName);
                        setResult(RESULT_OK,intent);
                        Intent intent2 = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                        intent2.putExtra("type", 20);
                        intent2.putExtra("deviceID", mDevice.device_id);
                        sendBroadcast(intent2);
                        finish();
                    }
                    
                    @Override
                    public void onError(int errorcode, String errorMsg) {
                        HelperLog.d("test88","onError----------");
                        showErrorMsg(errorcode, errorMsg);
                        
                    }
                });

            }
        });
        // The field is assigned after the listener is registered; the listener reads it only on
        // click, by which time it is set.
        mDeviceEdit = (EditText)findViewById(R.id.device_name);
        mDeviceEdit.setText(mDevice.device_name); 
        // Places the cursor after the prefilled name.
        mDeviceEdit.setSelection(mDeviceEdit.length());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check covers a focus change before the field is assigned; the keyboard opens
        // only when the window and the field both have focus.
        if (hasFocus && mDeviceEdit != null){
            if(mDeviceEdit.hasFocus()){
                showSoftKeyboard(mDeviceEdit);
            }
        }
    }
    /**
     * Makes the field focusable and focused, then after 200 ms asks the input method service to
     * show the keyboard for it. The one-shot Timer cancels itself once the task has run.
     */
    private void showSoftKeyboard(final EditText v){
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)v.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(v, 0);
                timer.cancel();
            }
        }, 200);
    }
    

}

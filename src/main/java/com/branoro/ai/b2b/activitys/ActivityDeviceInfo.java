/*
 * Shows one device's details and lets the user rename or delete it. The device and its home arrive
 * as serializable extras. The home's isParent flag chooses the layout: when it is set, the rename
 * row opens the edit screen; otherwise the row is not clickable and the owner's nickname appears
 * in the description row. A rename comes back through onActivityResult, which updates the bean and
 * the title and sets isModify, so that onBackPressed hands the new name back to the caller.
 * Deletion asks for confirmation, calls the SDK, and on success cleans local records, broadcasts
 * the change and finishes with RESULT_OK.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.ConfigDevicesBean;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.List;

public class ActivityDeviceInfo extends ActivityMBase implements View.OnClickListener{

    /**
     * Request code for the rename screen; onActivityResult applies a returned name only under this
     * code.
     */
    private static final int MODIFY_DEVICE_NAME=10;
    private ConfigDevicesBean mDevice;
    private TextView mDeviceHomeTv;
    private TextView mDeviceNameTv;
    private ImageView mArrowRight;
    /**
     * Row holding the home description; it is visible only when the home's isParent is false.
     */
    private RelativeLayout mDesReiny;  
    private View mLineView;
    private CommonTopBar mTopbar;
    /**
     * Set once a rename succeeds; onBackPressed reads it to decide whether to return the new name.
     */
    private boolean isModify=false;
    private HomeInfo mHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        mTopbar = (CommonTopBar)findViewById(R.id.common_top_bar);
        // Both extras must be present, because mHome and mDevice are dereferenced below with no
        // null check.
        mHome=(HomeInfo)getIntent().getSerializableExtra("home");
        mDevice = (ConfigDevicesBean)getIntent().getSerializableExtra("device");
        mTopbar.setTitle(mDevice.device_name);
        mDeviceHomeTv = (TextView)findViewById(R.id.device_home);
        mDeviceNameTv = (TextView)findViewById(R.id.device_name);
        mLineView = findViewById(R.id.divider);
        mDesReiny=(RelativeLayout)findViewById(R.id.device_home_des_rein);
        mDeviceNameTv.setText(mDevice.device_name);
        mArrowRight = (ImageView)findViewById(R.id.arrowRight);

        Button enterPluginMain = (Button)findViewById(R.id.enter_plugin_main);// “进入设备”按钮
        Button delDevice = (Button)findViewById(R.id.del_device);// 删除设备按钮
        Button moveDeviceHome = (Button)findViewById(R.id.move_device_home);// 移动设备按钮
        // The two branches differ only in rename access and in how the home row shows; the delete
        // button is shown and wired in both.
        if(mHome.isParent){
            mLineView.setVisibility(View.GONE);
            mDesReiny.setVisibility(View.GONE);
            mArrowRight.setVisibility(View.VISIBLE);
            delDevice.setVisibility(View.VISIBLE);
            delDevice.setOnClickListener(this);
            findViewById(R.id.modify_device_name).setOnClickListener(this);

        }else{
            mLineView.setVisibility(View.VISIBLE);
            mDesReiny.setVisibility(View.VISIBLE);
            mDeviceHomeTv.setText(mDevice.userNickName);
            delDevice.setVisibility(View.VISIBLE);
            delDevice.setOnClickListener(this);
            findViewById(R.id.modify_device_name).setClickable(false);
        }
        // The back arrow goes through onBackPressed, so a pending rename result is still
        // delivered.
        mTopbar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            
            @Override
            public void leftClick() {
                onBackPressed();
                
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sends the whole bean to the edit screen and waits for its result under
            // MODIFY_DEVICE_NAME.
            case R.id.modify_device_name:
            {
                Intent intent=new Intent(ActivityDeviceInfo.this,ActivityDeviceInfoEdit.class);
                intent.putExtra("device", mDevice);
                startActivityForResult(intent, MODIFY_DEVICE_NAME);
            }
            break;
            case R.id.del_device:
            {
                String title = getString(R.string.del_device);
                String message = getString(R.string.sure_to_delete_device);
                String ok = getString(R.string.ok);
                // Deletion runs only when the dialog reports isConfirm as true.
                UiUtils.showAlertTips(ActivityDeviceInfo.this,title, message,ok,null,1, 
                        new CommonDialog.DialogCallback() {
                    
                    @Override
                    public void onDialogCallback(boolean isConfirm, boolean isNottip,int Postition) {
                        if(isConfirm){
                            doDelete();
                        }

                    }
                });

            }
        
            break;
            default:
            break;
        }
    }
    /**
     * Picks the SDK call by home type: a non-parent home cancels the share for device_bind_userid,
     * while a parent home unbinds the device. On error each path only shows and logs the message,
     * leaving the screen open so the user can retry.
     */
    private void doDelete(){
        LogUtils.d("unbindUserDevice", " mDeviceId "+mDevice.device_id);
        if(!mHome.isParent){
        MSmartSDK.getInstance().getDeviceManager().cancelShareDevice(mDevice.device_bind_userid, mDevice.device_id, 
               new MSmartListener() {
                   
                   @Override
                   public void onError(int errorCode, String errorMsg) {
                       showErrorMsg(errorCode,errorMsg);
                       LogUtils.d("unbindUserDevice", " errorCode "+errorCode+" errorMsg "+errorMsg);
                       
                   }
                   
                   @Override
                   public void onComplete() {
                       // Removes the first showed-device record whose SN matches this device's
                       // serial. The break right after remove keeps the for-each loop from
                       // advancing over a changed list, which would throw
                       // ConcurrentModificationException.
                       List<BindBroadcastDevice> list = mGlobalUdpUtil.getRecordShowedDevice();
                       for(BindBroadcastDevice device : list){
                           if(device.SN.equals(mDevice.device_sn)){
                               list.remove(device);
                               break;
                           }
                       }
                       // Decrements the shared device counter to match the removal.
                       AppDataSize.getInstanse().addDeviceSize(-1);
                       if(mHome.isParent)
                       AppDataSize.getInstanse().addHomeSize(-1);
                       // Notifies receivers of this action which device changed; the delete paths
                       // send type 1, and the rename screen sends 20.
                       Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                       intent.putExtra("deviceID", mDevice.device_id);
                       intent.putExtra("type", 1);
                       sendBroadcast(intent);
                       showStringMsg(R.string.delete_success);
                       // Returns RESULT_OK with no extras, then closes this screen.
                       Intent resultIntent =new Intent();
                       setResult(RESULT_OK, resultIntent);
                       finish();
                   }
               });
        }else{
            MSmartSDK.getInstance().getDeviceManager().unbindUserDevice(mDevice.device_id, 
                    new MSmartListener() {
                        
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            showErrorMsg(errorCode,errorMsg);
                            LogUtils.d("unbindUserDevice", " errorCode "+errorCode+" errorMsg "+errorMsg);
                            
                        }
                        
                        @Override
                        public void onComplete() {
                            List<BindBroadcastDevice> list = mGlobalUdpUtil.getRecordShowedDevice();
                            for(BindBroadcastDevice device : list){
                                if(device.SN.equals(mDevice.device_sn)){
                                    list.remove(device);
                                    break;
                                }
                            }
                            AppDataSize.getInstanse().addDeviceSize(-1);
                            // On the unbind path the home counter is decremented on every success,
                            // alongside the device counter.
                            AppDataSize.getInstanse().addHomeSize(-1);
                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                            intent.putExtra("deviceID", mDevice.device_id);
                            intent.putExtra("type", 1);
                            sendBroadcast(intent);
                            showStringMsg(R.string.delete_success);
                            Intent resultIntent =new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                           
                        }
                    });
        }
       
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rename is applied, and data carries deviceName from the edit screen.
        // The bean is updated too, so that onBackPressed returns the new name.
        if(requestCode == MODIFY_DEVICE_NAME && resultCode == RESULT_OK){
            isModify=true;
            String deviceName = data.getStringExtra("deviceName");
            mDevice.device_name = deviceName;
            mDeviceNameTv.setText(deviceName);
            mTopbar.setTitle(deviceName);
            
        }
    }
    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so that the caller receives it; with no
        // rename, the caller gets the default result.
        if(isModify){
            Intent intent=new Intent();
            intent.putExtra("deviceName", mDevice.device_name);
            intent.putExtra("isModify", isModify);
            setResult(RESULT_OK,intent);
        }
        super.onBackPressed();

        finish();
    }

}

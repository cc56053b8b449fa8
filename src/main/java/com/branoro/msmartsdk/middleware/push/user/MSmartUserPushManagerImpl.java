/*
 * Takes raw push strings, checks that each one belongs to the logged-in user, and routes it by its
 * numeric push code to a handler. Handlers do one of three things: post an EventBus event, forward
 * the push's response map to the transport manager proxy as a status notification, or update the
 * local user, device, user-device and friend tables. Some table updates happen only after an
 * asynchronous server lookup. The logged-in user id is read from shared preferences on every use,
 * so each handler sees the current login. Failures raised before a handler returns are reported as
 * status 6007 with a message text.
 */
package com.branoro.msmartsdk.middleware.push.user;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserFriend;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserDB;
import com.branoro.msmartsdk.common.content.manager.IUserDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserFriendDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataPush;
import com.branoro.msmartsdk.common.datas.DataPushApplianceActive;
import com.branoro.msmartsdk.common.datas.DataPushApplianceStatusReport;
import com.branoro.msmartsdk.common.datas.DataPushPro2Base;
import com.branoro.msmartsdk.common.datas.DataPushUserLogin;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.PushPro2BaseEvent;
import com.branoro.msmartsdk.common.event.PushUserLoginEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-push state: each push is handled on the calling thread. The only exceptions are the
 * server lookups, whose callbacks write to the database separately from the status notification
 * the handler sends.
 */
public class MSmartUserPushManagerImpl implements MSmartPushManager {
    private static final String TAG = "MSmartPushManagerImpl";
    /**
     * Builds the request bodies for the user-info call and the search-user-by-account calls.
     */
    protected UserRequest mUserRequest;
    protected DeviceRequest mDeviceRequest;
    /**
     * Application context from the SDK, used for every shared-preference read and write of the
     * user id and session id.
     */
    protected Context mContext;

    public MSmartUserPushManagerImpl(){
        // The SDK must already hold an application context; otherwise construction fails with a
        // NullPointerException, so no instance can exist without one.
        mContext = MSmartSDK.getInstance().getAppContext();
        if (mContext == null) {
            throw new NullPointerException("MSmart SDK is not initialized!");
        }
        mUserRequest = new UserRequest();
        mDeviceRequest = new DeviceRequest();
    }

    @Override
    public boolean handlePushMessage(String message) {
        // Becomes true only after handleDataPush returns normally, so any exception thrown by a
        // handler leaves the result false.
        boolean returnValue = false;
        LogUtils.d(TAG , "Receive message: " + message);
        // A null or empty string is rejected with the 3103 message, sent through callOnFailure as
        // status 6007.
        if (TextUtils.isEmpty(message)) {
            LogUtils.e("handle push message failed: message is invalid");
            callOnFailure(Code.getCodeMessage(3103));
            return false;
        }

        try {
            // The outer envelope must be a JSON object whose "message" string carries the real
            // push; malformed JSON throws here and is reported as 4058 by the catch below.
            JSONObject json = new JSONObject(message);
            if (!json.has("message")) {
                LogUtils.e("handle push message failed: message is invalid");
                callOnFailure(Code.getCodeMessage(3103));
                return false;
            }

            String realMessage = json.getString("message");

            // A null parse result means the inner content was not recognised, and it is reported
            // as 4058 rather than 3103.
            DataPush push = DataPush.parse(realMessage);
            if(push != null){
                LogUtils.i("parse push : " +  push.toString());
                // The ids are compared as strings, and getLoginUserId falls back to -1 when no
                // user is stored. For example, with nobody logged in, a push for user "123" is
                // compared with "-1" and rejected with 3104.
                if(!push.mUserId.equals(String.valueOf(getLoginUserId()))){
                    //当前登录用户Id和push包中用户Id不一致
                    LogUtils.e(TAG , "message is not compare with current user :  push user = " + push.mUserId + " | login user = " + getLoginUserId());
                    callOnFailure(Code.getCodeMessage(3104));
                    return false;
                }
                handleDataPush(push);
                returnValue = true;
            }else{
                LogUtils.e("handle push message failed: parse message failed");
                callOnFailure(Code.getCodeMessage(4058));
                return false;
            }
        } catch (Exception e) {
            LogUtils.e("handle push message failed: " + e.toString());
            callOnFailure(Code.getCodeMessage(4058));
            e.printStackTrace();
        }
        return returnValue;
    }

    @Override
    public void release() {
        LogUtils.i(TAG, "MSmartUserPushManagerImpl release");
    }

    private void handleDataPush(DataPush push) {
        // There is no default branch, so an unlisted code does nothing, yet handlePushMessage
        // still returns true for it.
        switch (push.getPushCode()){
            case 6004:{
                handleApplianceReactivate(push);
            }break;
            case 6001:{
                handleApplianceReport(push);
            }break;
            case 6020:{
                handleDeviceOwnerDelete(push);
            }break;
            case 6013:{
                handleCancelShareDevice(push);
            }break;
            case 6018:{
                handleOwnerShareInvitation(push);
            }break;
            case 6019:{
                handleShareInvitationResponse(push);
            }break;
            case 6000:{
                handleUserLogin(push);
            }break;
            case 6002:{
                handleApplianceOnline(push);
            }break;
            case 6003:{
                handleApplianceOffline(push);
            }break;
            case 6014:{
                handleUserAskOwnerShareDevice(push);
            }break;
            case 6015:{
                handleResponseUserAskOwnerShareDevice(push);
            }break;
            case 6005:{
                handleProToBase(push);
            }break;
            // The three homegroup codes share one handler, which forwards the original code
            // unchanged; for example, 6008 is notified as 6008.
            case 6010:
            case 6008:
            case 6009:{
                handleHomegroupPush(push);
            }break;
        }

    }

    private boolean removeDeviceFromSQL(String deviceSN){
        // The && short-circuits: if deleting the device row returns false, the user-device link
        // for the login user is left in place and false is returned.
        return getDeviceDB().deleteDeviceByDeviceSnBySingle(deviceSN) && getUserDeviceDB().deleteDeviceByUserIdAndSN(getLoginUserId() , deviceSN);
    }

    private void handleApplianceReport(DataPush push){
        LogUtils.d(TAG, "handle appliance report : " + push.toString());
        // The cast relies on DataPush.parse having produced the status-report subclass for code
        // 6001; any other subclass throws and is reported as 4058.
        EventBus.getDefault().post(new PushApplianceStatusReportEvent((DataPushApplianceStatusReport) push));
    }

    private void handleApplianceOnline(DataPush push){
        LogUtils.d(TAG, "handle appliance online : " + push.toString());
        // A missing applianceId gives null, and deviceId.equals below then throws, which
        // handlePushMessage reports as 4058.
        String deviceId = (String) push.getResponse().get("applianceId");
        String pushMessage = (String) push.getResponse().get("pushMessage");
        List<DataDevice> listDevice = queryAllDevice();
        DataDevice needSettoOnlineDevice = null;
        // Exact, case-sensitive match against the decimal device id among the login user's
        // devices; the first match wins. A device the user does not have produces no event.
        for(DataDevice device : listDevice){
            if(deviceId.equals(device.getDecDeviceId())){
                needSettoOnlineDevice = device;
                break;
            }
        }
        if(needSettoOnlineDevice != null){
            // The push text is set on the same DataDevice object that is posted, so subscribers
            // read it from the event's device.
            needSettoOnlineDevice.setPushMessage(pushMessage);
            EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(needSettoOnlineDevice));
        }
    }

    /**
     * Uses the same lookup as the online handler; the only difference is that it posts the offline
     * event with its flag set to true.
     */
    private void handleApplianceOffline(DataPush push){
        LogUtils.d(TAG, "handle appliance offline : " + push.toString());
        String deviceId = (String) push.getResponse().get("applianceId");
        String pushMessage = (String) push.getResponse().get("pushMessage");
        List<DataDevice> listDevice = queryAllDevice();
        DataDevice needSettoOnlineDevice = null;
        for(DataDevice device : listDevice){
            if(deviceId.equals(device.getDecDeviceId())){
                needSettoOnlineDevice = device;
                break;
            }
        }
        if(needSettoOnlineDevice != null){
            needSettoOnlineDevice.setPushMessage(pushMessage);
            EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(needSettoOnlineDevice , true));
        }
    }

    private void handleApplianceReactivate(DataPush push){
        LogUtils.d(TAG, "handleApplianceReactivate push:" + push.toString());
        // The cast relies on parse having produced the active-appliance subclass for code 6004.
        DataPushApplianceActive activePush = (DataPushApplianceActive) push;
        String deviceId = activePush.mApplianceId;
        //Calling this interface indicates that some operation on the app is replaced with another user login
        //For example, the original account of the app is A and the B account is swapped in.
        String newUserId = activePush.mNewUserId;
        //Get SQL appliances
        List<DataDevice> listDevice = queryAllDevice();
        DataDevice needRemoveDevice = null;
        // When the new user matches the login user, the device list is not searched and 6004 is
        // forwarded unchanged.
        if(!newUserId.equals(String.valueOf(getLoginUserId()))){
            //ID are not equal, indicating that the user account has been changed
            //Find the corresponding device according to the incoming device ID
            for(DataDevice device : listDevice){
                // Matching here ignores case, unlike the online and offline handlers; if no device
                // matches, nothing is posted or notified.
                if(deviceId.equalsIgnoreCase(device.getDecDeviceId())){
                    needRemoveDevice = device;
                    break;
                }
            }
            if(needRemoveDevice != null){
                //check device from SQL,delete it!
                LogUtils.d(TAG , "find device in SQL,remove : " + needRemoveDevice.toString());
                String removeDeviceSN = needRemoveDevice.getSN();
                // The reactivate event is posted whatever the deletion result, but 6004 is
                // forwarded only when both the device row and the user-device link were deleted.
                boolean isNotifySuccess = removeDeviceFromSQL(removeDeviceSN);
                EventBus.getDefault().post(new MakeApplianceReactivateEvent(needRemoveDevice));
                if(isNotifySuccess){
                    ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                            notifyStatus(6004, push.getResponse());
                }
            }
        }else{
            //ID equals, prove that the user is the same, no handling!
            ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                    notifyStatus(6004, push.getResponse());
        }
    }

    /**
     * handle user login push
     * 1.Request user information from the server
     * 2.On failure, clear the stored sessionID in the shareprefences
     * 3.Post a PushUserLoginEvent to inform the UI
     * @param push the user login push
     */
    private void handleUserLogin(final DataPush push) {
        LogUtils.d(TAG, "handle user login : " + push.toString());
        // onSuccess is empty, so a still-valid session changes nothing. Only a failed user-info
        // request clears the session and posts the login event.
        AsyncClient.post(Urls.command_user_info_get, mUserRequest.getUserInfo(), new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {}.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
            }

            @Override
            public void onFailure(MSmartError error) {
                //after logout , your session has been destroy,remove the old session from sharepreferences.
                SharedPreferencesUtils.setParam(mContext ,  Const.SP_KEY_SESSION_ID , "");
                // Reads back the cleared value for the log; the fallback text appears only if the
                // key is absent altogether.
                LogUtils.d(TAG, "remove session : " + SharedPreferencesUtils.getParam(mContext , Const.SP_KEY_SESSION_ID , "get session invalid"));
                // The cast relies on parse having produced the user-login subclass for code 6000.
                EventBus.getDefault().post(new PushUserLoginEvent((DataPushUserLogin) push));
            }
        });
    }

    private void handleProToBase(DataPush push){
        LogUtils.d(TAG, "handle pro to base : " + push.toString());
        EventBus.getDefault().post(new PushPro2BaseEvent((DataPushPro2Base) push));
    }

    private void handleCancelShareDevice(DataPush push){
        LogUtils.d(TAG, "handle cancel share device response : " + push.toString());
        // The userId field is the other party, compared below with the device's bind user to
        // decide whether the owner or a sharer cancelled.
        String friendUserId = (String) push.getResponse().get("userId");
        String deviceSN = (String) push.getResponse().get("SN");
        //1.Get your SQLite according to userId and deviceSN
        //2.Delete the device from the shared device list, and the device is updated normally.
        DataDevice deviceFromSQL = getDeviceDB().queryDeviceBySnBySingle(deviceSN);
        // If the device is not stored locally, the push is only logged and 6113 is not sent.
        // Otherwise, either the whole device is removed (the owner cancelled) or only that user's
        // link is removed, and then the user row is deleted and 6113 forwarded.
        if(deviceFromSQL == null){
            LogUtils.e(TAG , "hancle cancel share device response failed: device not in local");
        }else{
            //已经获得了自己的设备信息
            //判断当前删除的是否是自己的设备，如果是，即表示设备拥有者取消了现有账号的共享
            if(deviceFromSQL.getBindUserId() != null && friendUserId.equals(String.valueOf(deviceFromSQL.getBindUserId()))){
                //主人取消了设备共享
                this.removeDeviceFromSQL(deviceFromSQL.getSN());
                // Posted after removal; the result of removeDeviceFromSQL is ignored here, unlike
                // in the reactivate handler.
                EventBus.getDefault().post(new MakeApplianceReactivateEvent(deviceFromSQL));
            }else{
                //把当前userId取消共享的设备进行移除
                this.getUserDeviceDB().deleteUserDeviceByUserIdAndSn(Long.valueOf(friendUserId) , deviceFromSQL.getSN());
            }
            //不管如何都会删除好友
            this.getUserDB().deleteUser(Long.valueOf(friendUserId));
            ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                    notifyStatus(6113, push.getResponse());
        }
    }

    private void handleDeviceOwnerDelete(DataPush push){
        LogUtils.d(TAG, "handle device owner delete : " + push.toString());
        String friendUserId = (String) push.getResponse().get("userId");
        String deviceSN = (String) push.getResponse().get("SN");
        // If the device is not stored locally, nothing is removed and 6114 is not sent.
        DataDevice deviceFromSQL = getDeviceDB().queryDeviceBySnBySingle(deviceSN);
        if(deviceFromSQL != null){
            //主人删除了设备后，应该在数据库将此设备的所有信息清除
            this.removeDeviceFromSQL(deviceSN);
            // A non-numeric userId makes Long.valueOf throw after the device has already been
            // removed; the push is then reported as 4058 and 6114 is skipped.
            this.getUserDB().deleteUser(Long.valueOf(friendUserId));
            EventBus.getDefault().post(new MakeApplianceReactivateEvent(deviceFromSQL));
            //通知成功
            ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                    notifyStatus(6114, push.getResponse());
        }
    }

    /**
     * Changes no local data; forwards the response map as 6111 for the app to present the
     * invitation.
     */
    private void handleOwnerShareInvitation(DataPush push){
        LogUtils.d(TAG, "handleOwnerShareInvitation : " + push.toString());
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                notifyStatus(6111, push.getResponse());
    }

    /**
     * Forwards the push code itself rather than a mapped code, unlike the other forwarding
     * handlers.
     */
    private void handleHomegroupPush(DataPush push){
        LogUtils.d(TAG, "handleHomegroupPush : " + push.toString());
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                notifyStatus(push.getPushCode(), push.getResponse());
    }

    /**
     * Changes no local data; forwards the request as 6107.
     */
    private void handleUserAskOwnerShareDevice(DataPush push){
        LogUtils.d(TAG, "handleUserAskOwnerShareDevice : " + push.toString());
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                notifyStatus(6107, push.getResponse());
    }

    private void handleResponseUserAskOwnerShareDevice(final DataPush push){
        LogUtils.d(TAG, "handleResponseUserAskOwnerShareDevice : " + push.toString());
        try{
            // Unboxing throws if "accept" is absent, so a missing field ends in 4058 rather than
            // being treated as a refusal.
            boolean isShare = (Boolean) push.getResponse().get("accept");
            String account = (String) push.getResponse().get("loginAccount");
            // Each cast needs the response map to hold exactly that type. A missing boolean field
            // or a number stored as another type throws, and the catch rethrows it, so
            // handlePushMessage reports failure 4058 instead of the 6108 notification.
            final long otherUserID = (Long) push.getResponse().get("userId");
            // Declared final so the response callback below can read them.
            final String type = (String) push.getResponse().get("applianceType");
            final String subType = (String) push.getResponse().get("modelNumber");
            // Only an accepted response triggers the account lookup. A declined one just forwards
            // 6108, and an accepted one forwards 6108 without waiting for the lookup to finish.
            if(isShare){
                //下面所有的userID均为 别人的Id
                AsyncClient.post(Urls.command_get_userinfo_by_account, mUserRequest.searchUserByAccount(account), new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {}.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                        //1.存储friend
                        getUserDB().insertUser(response.getResult().getUser());
                        //2.存储userFriend
                        UserFriend userFriend = new UserFriend();
                        // The friendship is stored from the login user towards the other user,
                        // whose id comes from the push rather than from the lookup result.
                        userFriend.setUser_id(getLoginUserId());
                        userFriend.setFriend_id(otherUserID);
                        getUserFriendDB().insertUserFriend(userFriend);
                        //3.存储设备
                        Device device = new Device();
                        device.setDevice_sn((String) push.getResponse().get("SN"));
                        device.setDevice_id((String) push.getResponse().get("applianceId"));
                        device.setDevice_name((String) push.getResponse().get("applianceName"));
                        // The type is parsed from the hex text in applianceType. The SSID on the
                        // next line is derived from the SN and this type, so both must be set
                        // before it.
                        device.setDevice_type(Util.hexStringToByte(type));
                        device.setDevice_ssid(Util.getSSIDFromSN(device.getDevice_sn() , device.getDevice_type()));
                        //subType为空
                        device.setDevice_sub_type(Short.valueOf(subType.equals("") ? "0" : subType));
                        //版本为空
                        device.setDevice_protocol_version(Byte.parseByte("0"));
                        // A missing onlineStatus makes this cast throw inside the callback, after
                        // the user and friend rows were already inserted.
                        device.setIs_wan_online((Boolean) push.getResponse().get("onlineStatus"));
                        device.setDevice_description((String) push.getResponse().get("applianceDes"));
                        getDeviceDB().insertDeviceBySingle(device);
                        //4.存储设备绑定描述
                        UserDevice userDevice = new UserDevice();
                        //设备所属用户和绑定ID都为此人的
                        userDevice.setBind_user_id(otherUserID);
                        // The link marks the device as shared: user_id is the login user and
                        // bind_user_id is the other user set just above.
                        userDevice.setDevice_sn(device.getDevice_sn());
                        userDevice.setUser_id(getLoginUserId());
                        getUserDeviceDB().insertUserDevice(userDevice);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.d(TAG, "search userInfo by account failed : code = " + error.getErrorCode() + "|msg = " + error.getErrorMsg());
                    }
                });
            }
            ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                    notifyStatus(6108, push.getResponse());
        }catch (Exception e){
            //找不到字段
            LogUtils.d(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles the response to an invitation sent by the login user, as the owner, to share a
     * device with a friend.
     */
    private void handleShareInvitationResponse(DataPush push){
        LogUtils.d(TAG, "handle invite device to friend response : " + push.toString());
        try{
            boolean isShare = (Boolean) push.getResponse().get("accept");
            //拿到好友账号
            String account = (String) push.getResponse().get("loginAccount");
            //拿到设备SN
            final String deviceSN  = (String) push.getResponse().get("SN");
            //拿到设备Id
            final String deviceId = (String) push.getResponse().get("applianceId");
            // A declined response just forwards 6112. An accepted one starts two independent
            // requests and forwards 6112 at once; their callbacks may complete in either order,
            // and either may fail alone.
            if(isShare){
                AsyncClient.post(Urls.command_get_userinfo_by_account, mUserRequest.searchUserByAccount(account), new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {}.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                        //1.存储userDevice
                        UserDevice userDevice = new UserDevice();
                        // The link is the inverse of the 6015 path: user_id is the friend from the
                        // lookup, and bind_user_id is the login user as owner.
                        userDevice.setUser_id(response.getResult().getId());
                        userDevice.setDevice_sn(deviceSN);
                        userDevice.setBind_user_id(getLoginUserId());
                        getUserDeviceDB().insertUserDevice(userDevice);
                        //2.存储好友
                        getUserDB().insertUser(response.getResult().getUser());
                        //3.存储userFriend
                        UserFriend userFriend = new UserFriend();
                        userFriend.setUser_id(getLoginUserId());
                        userFriend.setFriend_id(response.getResult().getId());
                        // The friend's nickname from the server becomes the stored note name.
                        userFriend.setFriend_note_name(response.getResult().getNickname());
                        getUserFriendDB().insertUserFriend(userFriend);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.d(TAG, "search userInfo by account failed : code = " + error.getErrorCode() + "|msg = " + error.getErrorMsg());
                    }
                });
                //拿到设备详细信息，加载进来
                AsyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(deviceId), new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {}.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
                        LogUtils.i(TAG, "appliance batch info get success");
                        // Device details come from the server rather than from the push; only the
                        // device id is taken from the push.
                        ApplianceInfoGetResult appliance = response.getResult();
                        //insert appliance into the local device database
                        Device device = new Device();
                        device.setDevice_sn(appliance.getSn());
                        device.setDevice_id(deviceId);
                        device.setDevice_name(appliance.getName());
                        // The SSID is derived from the server's SN and type, which are also stored
                        // on the device in the following lines.
                        device.setDevice_ssid(Util.getSSIDFromSN(appliance.getSn() , appliance.getType()));
                        device.setDevice_type(appliance.getType());
                        device.setDevice_protocol_version(Byte.parseByte("0"));
                        // The model number is stored as the sub type directly, where the 6015 path
                        // parses it from a string.
                        device.setDevice_sub_type(appliance.getModelNumber());
                        device.setIs_wan_online(appliance.isOnline());
                        device.setDevice_description(appliance.getDes());
                        getDeviceDB().insertDeviceBySingle(device);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "get device info failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
                    }
                });
            }
            ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                    notifyStatus(6112, push.getResponse());
        }catch (Exception e){
            LogUtils.d("handleShareInvitationResponse failed!");
            throw new RuntimeException(e);
        }
    }

    /**
     * Each accessor asks the DBManager singleton on every call instead of caching a table object.
     */
    private IUserDeviceDB getUserDeviceDB() {return DBManager.getInstance().getUserDeviceDB();}

    private IUserFriendDB getUserFriendDB(){
        return DBManager.getInstance().getUserFriendDB();
    }

    private void callOnFailure(String errorMsg){
        // The map carries only the "msg" key; every validation failure reaches listeners as status
        // 6007 with this text.
        Map<String , Object> response = new HashMap<>();
        response.put("msg" , errorMsg);
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).
                notifyStatus(6007, response);
    }

    private Long getLoginUserId(){
        // The stored value is cast to Long; when no id has been saved the -1 default is returned,
        // and string comparisons then use "-1".
        return (Long) SharedPreferencesUtils.getParam(mContext ,  Const.SP_KEY_USER_ID ,-1L);
    }

    private IUserDB getUserDB(){
        return DBManager.getInstance().getUserDB();
    }

    private IDeviceDB getDeviceDB() {return DBManager.getInstance().getDeviceDB();}

    private List<DataDevice> queryAllDevice(){
        // Lists the devices linked to the current login user id, read fresh from preferences; the
        // online, offline and reactivate handlers search this list.
        return getUserDeviceDB().queryAllDevicesByUeserId(getLoginUserId());
    }
}

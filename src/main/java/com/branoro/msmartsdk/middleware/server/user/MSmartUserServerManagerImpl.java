/*
 * Implements the user-side server API of the SDK: each public method either checks its arguments
 * and posts one asynchronous HTTP request, or passes the call unchanged to a family-side manager.
 * User endpoints get their request bodies from a UserRequest builder and device or catalog
 * endpoints from a DeviceRequest builder. Both builders and the family manager are created in
 * initialize, which needs an app context from the MSmartSDK singleton. Each response handler
 * parses the JSON reply into a BaseResult of the given type, turns any payload into maps or lists
 * of maps through Util, and reports through the listener's onComplete or onError. Invalid input
 * goes straight to the listener as an error code, and no request is sent.
 */
package com.branoro.msmartsdk.middleware.server.user;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AvatorUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.CheckElectronicBookByTypeResult;
import com.branoro.msmartsdk.common.net.http.models.CheckWifiUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.GetRegionsResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.middleware.server.family.MSmartFamilyServerManagerImpl;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户服务器相关接口
 */
public class MSmartUserServerManagerImpl implements MSmartServerManager{
    /**
     * Log tag shared by every success and failure message in this class.
     */
    private static final String TAG = "MSmartUserServerManagerImpl";
    
    /**
     * Read from the SDK singleton when the instance is created, before the constructor body runs
     * initialize, so the SDK must already hold its app context by then.
     */
    private MSmartSDK mSDK = MSmartSDK.getInstance();
    /**
     * Application context taken from the SDK; it is non-null once initialize has returned.
     */
    private Context mContext;
    
    /**
     * Builds the request bodies for the user endpoints: profile change, avatar upload and push
     * token.
     */
    private UserRequest mUserRequest;
    /**
     * Builds the request bodies for device and catalog endpoints such as product code, WiFi update
     * check, regions, manuals, device types and GPS position.
     */
    private DeviceRequest mDeviceRequest;
    /** 客服、令牌、升级确认等请求与家庭版相同，交给家庭版实现 */
    private MSmartServerManager mFamilyServerManager;
    
    // 头像文件最大200KB
    private final long IMAGE_MAX_SIZE = 1024 * 200;

    /**
     * Runs initialize at once, so constructing this class throws a NullPointerException if the SDK
     * has no app context yet.
     */
    public MSmartUserServerManagerImpl() {
        initialize();
    }

    /**
     * Public and callable again; a second call replaces both request builders and the family
     * manager with fresh instances. When the context is missing it throws before creating any of
     * them.
     */
    public void initialize(){
        mContext = mSDK.getAppContext();
        if(mContext == null) throw new NullPointerException("SDK is not initialized!");
        
        mUserRequest = new UserRequest();
        mDeviceRequest = new DeviceRequest();
        // Built only after the context check passes; every delegating method below depends on it.
        mFamilyServerManager = new MSmartFamilyServerManagerImpl();
    }
    
    /**
     *  修改用户信息
     */
    @Override
    public void modifyUserInfo(String nickName, boolean sexIsBoy, String age, String address, String phone, String signature,final MSmartListener listener) {
        // No argument is checked here; all six profile values go to the request builder as given.
        // The handler's TypeToken is the raw BaseResult, so only success or failure matters and no
        // payload is read.
        AsyncClient.post(Urls.command_user_info_modify, mUserRequest.modifyUserInfo(nickName,sexIsBoy,age,address,phone,signature),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>(){}.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult response) {
                // Success carries no data, so onComplete is called with no arguments.
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "modifyUserInfo failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                // Server or transport errors are logged, then passed on with the MSmartError's
                // code and message unchanged.
                listener.onError(error.getErrorCode(),error.getErrorMsg());
            }
        });
    }

    /**
     * 上传用户头像
     * @param pic 本地用户头像文件路径
     * @param listener
     */
    @Override
    public void uploadUserAvatar(String pic, final MSmartMapListener listener) {
        // Checks run in this order: an empty path gives 1002, a missing file gives 3109, then a
        // bad size gives 3108. Each one ends the method without a request, and the listener is
        // told before the method returns.
        if(TextUtils.isEmpty(pic)){
            listener.onError(1002, Code.getCodeMessage(1002));
        }else {
            final File file = new File(pic);
            if (!file.exists()) {
                listener.onError(3109, Code.getCodeMessage(3109));
            }else if(file.length() >= IMAGE_MAX_SIZE || file.length()<=0){
                listener.onError(3108,Code.getCodeMessage(3108));
            }else{
                // The File object, not the path string, is handed to the request builder, which
                // forms the upload body from it.
                AsyncClient.post(Urls.command_user_profile_pic_upload, mUserRequest.uploadUserAvatar(file), new
                        BaseJsonHttpResponseHandler<AvatorUpdateResult>(new TypeToken<BaseResult<AvatorUpdateResult>>(){}.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse,
                                          BaseResult<AvatorUpdateResult> response) {
                        LogUtils.i(TAG, "uploadUserAvatar success! ");
                        
                        // The parsed AvatorUpdateResult is flattened into a map by Util before it
                        // reaches the listener, so callers only ever see a map.
                        listener.onComplete(Util.convertAvatorUpLoadToMap(response.getResult()));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "uploadUserAvatar failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());

                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                   }
                });
            }
        }
    }

    /**
     * 上报商品code
     * @param deviceSn
     * @param productCode
     * @param listener
     */
    @Override
    public void uploadProductCode(String deviceSn, String productCode, final MSmartListener listener) {
        // Both the serial number and the product code must be non-empty; if either is empty the
        // listener gets 1002 and nothing is posted.
        if(TextUtils.isEmpty(deviceSn)||TextUtils.isEmpty(productCode)){
            listener.onError(1002, Code.getCodeMessage(1002));
        }else{
            AsyncClient.post(Urls.command_productcode_upload, mDeviceRequest.uploadProductCode(deviceSn,productCode), new
                    BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>(){}.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            LogUtils.d(TAG, "upload productCode success");
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "update productCode failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());                            
                            listener.onError(error.getErrorCode(),error.getErrorMsg());
                        }
                    });
        }
    }

    // 更新推送标识
    @Override
    public void updatePushToken(String pushToken, final MSmartListener listener) {
        // An empty token is refused with 1002 instead of being sent to the server.
        if(TextUtils.isEmpty(pushToken)){
            listener.onError(1002, Code.getCodeMessage(1002));
        }else{
            AsyncClient.post(Urls.command_user_push_token_update, mUserRequest.updatePushToken(pushToken), new
                    BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>(){}.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            LogUtils.d(TAG, "update push token success");
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "update push tokern failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(),error.getErrorMsg());
                            
                        }
                    });
        }
    }

    // 检查WiFi模组升级
    @Override
    public void checkWifiUpdate(String wifiVersion, final MSmartMapListener listener) {
        // The current WiFi module version is required; without it the listener gets 1002 and no
        // update check is posted.
        if(TextUtils.isEmpty(wifiVersion)){
            listener.onError(1002, Code.getCodeMessage(1002));
        }else{
            AsyncClient.post(Urls.command_appliance_wifi_update_check, mDeviceRequest.checkWifiUpdate(wifiVersion), new
                    BaseJsonHttpResponseHandler<CheckWifiUpdateResult>(new TypeToken<BaseResult<CheckWifiUpdateResult>>(){}.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<CheckWifiUpdateResult> response) {
                            LogUtils.d(TAG, "checkWifiUpdate success");
                            // The map given to the listener is built by Util from the
                            // CheckWifiUpdateResult payload.
                            listener.onComplete(Util.convertCheckWifiUpdateInfoToMap(response.getResult()));
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "checkWifiUpdate failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(),error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 拉取地区信息
     * @param sparentRegId 拉取该地区下的子地区，sclassifyCode为3或4时不能为空
     * @param sclassifyCode 需要获取的地区的类型
     * @param listener
     */
    @Override
    public void getRegions(String sparentRegId, int sclassifyCode, final MSmartListListener listener) {
        // The parent region id is required only for classify codes 3 and 4. For example, code 3
        // with an empty parent fails with 1002, while code 1 with an empty parent is posted as is.
        if( (sclassifyCode==3 || sclassifyCode==4) && TextUtils.isEmpty(sparentRegId)){
            listener.onError(1002, Code.getCodeMessage(1002));
        }else{
            AsyncClient.post(Urls.command_css_get_regions, mDeviceRequest.getRegions(sparentRegId, sclassifyCode), new
                    BaseJsonHttpResponseHandler<GetRegionsResult>(new TypeToken<BaseResult<GetRegionsResult>>(){}.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<GetRegionsResult> response) {
                            LogUtils.d(TAG, "getRegions success");
                            // Despite its name, this holds a list with one map per returned
                            // region.
                            List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
                            // Converts each region container in the order the server sent it, so
                            // the list given to onComplete keeps that order. An empty region list
                            // gives an empty list, not an error. The loop needs the parsed
                            // response to carry a result with a list.
                            for(GetRegionsResult.Container container:response.getResult().getList()){
                                map.add(Util.convertRegionsToMap(container));
                            }
                            listener.onComplete(map);
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "getRegions failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(),error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 根据设备类型请求电子说明书信息
     * @param deviceType 设备类型
     * @param listener
     */
    @Override
    public void checkElectronicBookByDeviceType(String deviceType, final MSmartListListener listener) {
        // An empty device type is refused with 1002 and no request is made.
        if(TextUtils.isEmpty(deviceType)){
            listener.onError(1002, Code.getCodeMessage(1002));
        }else{
            AsyncClient.post(Urls.command_sale_electronicbook_list, mDeviceRequest.checkElectronicBookByType(deviceType), new
                    BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>(){}.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                            LogUtils.d(TAG, "checkElectronicBookByDeviceType success");
                            List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
                            // Same per-container conversion as in getRegions: one map per manual
                            // entry, with the server's order kept.
                            for(CheckElectronicBookByTypeResult.Container container:response.getResult().getList()){
                                map.add(Util.convertCheckBookByTypeToMap(container));
                            }
                            listener.onComplete(map);
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "checkElectronicBookByDeviceType failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                            listener.onError(error.getErrorCode(),error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * This and the following delegating methods forward every argument and the listener unchanged
     * to the family manager, so their checks and replies are the same as the family edition's.
     */
    @Override
    public void getServiceItems(String productTypeId, MSmartListListener listener) {
        mFamilyServerManager.getServiceItems(productTypeId, listener);
    }

    @Override
    public void addServiceInfo(String customerName, String phone, String areaNum, String region, String regionStr, String address, String serviceType, String prodId, String serviceItem, String infoDesc, String pushId, MSmartMapListener listener) {
        mFamilyServerManager.addServiceInfo(customerName, phone, areaNum, region, regionStr, address, serviceType, prodId, serviceItem, infoDesc, pushId, listener);
    }

    @Override
    public void getServiceInfoList(String phoneNum, String status, String pageNumber, String pageSize, MSmartMapListener listener) {
        mFamilyServerManager.getServiceInfoList(phoneNum, status, pageNumber, pageSize, listener);
    }

    @Override
    public void getServiceInfoDetail(String serviceRecordId, MSmartMapListener listener) {
        mFamilyServerManager.getServiceInfoDetail(serviceRecordId, listener);
    }

    @Override
    public void getServiceInfoByPushId(String pushId, String token, MSmartMapListener listener) {
        mFamilyServerManager.getServiceInfoByPushId(pushId, token, listener);
    }

    @Override
    public void getToken(MSmartMapListener listener) {
        mFamilyServerManager.getToken(listener);
    }

    @Override
    public void getProductTypes(String serviceType, MSmartListListener listener) {
        mFamilyServerManager.getProductTypes(serviceType, listener);
    }

    @Override
    public void applianceUpdateConfirm(String applianceId, String newPackVersion, boolean confirm, MSmartListener listener) {
        mFamilyServerManager.applianceUpdateConfirm(applianceId, newPackVersion, confirm, listener);
    }

    @Override
    public void getCode(String mobile, String token, MSmartMapListener listener) {
        mFamilyServerManager.getCode(mobile, token, listener);
    }

    @Override
    public void getDeviceTypePullRefreshBoxList(final MSmartListListener listener) {
        // Takes no input and so does no checking; it posts a fixed request and parses the reply
        // with the CheckElectronicBookByTypeResult model also used for manuals.
        AsyncClient.post(Urls.command_sale_device_type_list, mDeviceRequest.getDeviceTypeByPullRefreshBoxList(),new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>(){}.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                LogUtils.d(TAG, "getDeviceTypePullRefreshBoxList success");
                List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
                for(CheckElectronicBookByTypeResult.Container container:response.getResult().getList()){
                    // Uses a different Util converter from checkElectronicBookByDeviceType, so the
                    // same container type yields a different map shape here.
                    map.add(Util.convertDeviceTypePullRefreshListToMap(container));
                }
                listener.onComplete(map);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "getDeviceTypePullRefreshBoxList failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(),error.getErrorMsg());
            }
        });
    }

    @Override
    public void enableSSIDFormatWithFormartArray(String[] formatArray) {
        // Forwards the format array with no listener; what it changes is decided entirely by the
        // family manager.
        mFamilyServerManager.enableSSIDFormatWithFormartArray(formatArray);
    }

    /**
     * 上报设备经纬度信息（以设备Id区分）
     * @param deviceId 设备 ID
     * @param locationMap  经纬度信息
     * @param listener
     */
    @Override
    public void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> locationMap, final MSmartListener listener) {
    	// Only deviceId is checked; locationMap goes to the request builder as given, even if it
    	// is empty.
    	if(TextUtils.isEmpty(deviceId)){
    		listener.onError(1002, Code.getCodeMessage(1002));
    	}else{
    		AsyncClient.post(Urls.command_appliance_position_info, mDeviceRequest.updateDevicePosition(deviceId,locationMap), new
    				BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>(){}.getType()) {
    					@Override
    					public void onSuccess(String rawJsonResponse,
    							BaseResult<Void> response) {
    						// Unlike most success paths here, nothing is logged before onComplete.
    						listener.onComplete();
    					}

    					@Override
    					public void onFailure(MSmartError error) {
    						LogUtils.e(TAG, "uploadGPSInfoWithDeviceId failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
    						listener.onError(error.getErrorCode(),error.getErrorMsg());
    					}
    				});
    	}
    }
}

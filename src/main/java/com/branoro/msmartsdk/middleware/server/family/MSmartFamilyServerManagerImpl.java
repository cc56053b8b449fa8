/*
 * Serves the SDK's server-side user, device and customer-service calls. Most public methods first
 * check their required string arguments, then build a request body with one of two request
 * builders and post it to a fixed endpoint constant through AsyncClient. Each response arrives at
 * an anonymous BaseJsonHttpResponseHandler built from a Gson TypeToken. Its onSuccess turns the
 * parsed result into a map or a list of maps through Util converters, and its onFailure logs the
 * error and forwards its code and message. The constructor runs initialize, which sets the context
 * and both builders, so the SDK must already hold an application context.
 */
package com.branoro.msmartsdk.middleware.server.family;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AddServiceInfoResult;
import com.branoro.msmartsdk.common.net.http.models.AvatorUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.CheckElectronicBookByTypeResult;
import com.branoro.msmartsdk.common.net.http.models.CheckWifiUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.GetCode;
import com.branoro.msmartsdk.common.net.http.models.GetProductTypeResult;
import com.branoro.msmartsdk.common.net.http.models.GetRegionsResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoByPushId;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoDetailResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoListResult;
import com.branoro.msmartsdk.common.net.http.models.ServiceItemGetResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements MSmartServerManager. Every network method reports back only through the listener it
 * is given, so callers must pass a non-null listener. Argument errors are reported at once, before
 * any request is built.
 */
public class MSmartFamilyServerManagerImpl implements MSmartServerManager {


    /**
     * Log tag used by most success and failure log lines below. The avatar upload logs under the
     * same text written out in place.
     */
    private static final String TAG = "MSmartFamilyServerManagerImpl";

    /**
     * Application context taken from the SDK in initialize. getToken and getCode pass it to the
     * longer AsyncClient.post overload.
     */
    private Context mContext;
    /**
     * Resolved when the field initializer runs, which is before the constructor body, so
     * initialize can read the app context from it.
     */
    private MSmartSDK mSDK = MSmartSDK.getInstance();
    /**
     * Builds request bodies for user-related endpoints: profile changes, avatar upload, push token
     * and verification code.
     */
    private UserRequest mUserRequest;
    /**
     * Builds request bodies for device and service endpoints, including the token request.
     */
    private DeviceRequest mDeviceRequest;
    /**
     * Avatar size limit in bytes: 200 * 1024 = 204800. uploadUserAvatar accepts only files whose
     * length is from 1 up to 204799 bytes.
     */
    private final long IMAGE_MAX_SIZE = 200 * 1024;

    /**
     * Does all setup through initialize, so a failed initialize means no instance is created.
     */
    public MSmartFamilyServerManagerImpl() {
        initialize();
    }

    /**
     * Public, so it can be called again to re-read the SDK context and replace both request
     * builders with new ones.
     */
    public void initialize() {
        mContext = mSDK.getAppContext();
        // Without a context the SDK has not been set up, so this fails fast with an exception
        // rather than leaving later requests to run without a context.
        if (mContext == null) {
            throw new NullPointerException("SDK is not initialized!");
        }
        // Created only after the context check passes, so a live instance always has both
        // builders.
        mUserRequest = new UserRequest();
        mDeviceRequest = new DeviceRequest();
    }

    /**
     * Posts the profile fields unchecked, so empty or null values go to the request builder as
     * they are. Success carries no payload, which is why the handler is given the raw BaseResult
     * type and calls the no-argument onComplete.
     */
    @Override
    public void modifyUserInfo(String nickName, boolean sexIsBoy, String age, String address, String phone, String signature, final MSmartListener listener) {
        AsyncClient.post(Urls.command_user_info_modify, mUserRequest.modifyUserInfo(nickName, sexIsBoy, age, address, phone, signature),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                        // The response body is not read here. Reaching onSuccess is the whole
                        // result.
                        listener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "modifyUserInfo failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        // Passes the server or transport error through unchanged, so callers see
                        // the same code and message that were logged.
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
        );
    }

    /**
     * Runs three local checks before any upload, each reported with its own code: an empty path, a
     * path with no file behind it, and a file size outside the allowed range.
     */
    @Override
    public void uploadUserAvatar(String pic, final MSmartMapListener listener) {
        if (TextUtils.isEmpty(pic)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Only a File handle is made here. Nothing is read until the request builder gets the
            // file.
            File file = new File(pic);
            // Rejects a path that does not resolve to an existing file before any size check.
            if (!file.exists()) {
                listener.onError(3109, Code.getCodeMessage(3109));
            } else {
                // Both ends are rejected. For example, a 0-byte file fails the "<= 0" test, a
                // 204800-byte file fails the ">= IMAGE_MAX_SIZE" test, and a 204799-byte file goes
                // on to be uploaded.
                if (file.length() >= IMAGE_MAX_SIZE || file.length() <= 0) {
                    listener.onError(3108, Code.getCodeMessage(3108));
                } else {
                    // Posts the File itself through the user request builder. The typed token lets
                    // the handler hand over an AvatorUpdateResult.
                    AsyncClient.post(Urls.command_user_profile_pic_upload, mUserRequest.uploadUserAvatar(file),
                            new BaseJsonHttpResponseHandler<AvatorUpdateResult>(new TypeToken<BaseResult<AvatorUpdateResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<AvatorUpdateResult> response) {
                                    LogUtils.i("MSmartFamilyServerManagerImpl", "uploadUserAvatar success! ");
                                    // Converts the upload result into a map for MSmartMapListener
                                    // callers.
                                    listener.onComplete(Util.convertAvatorUpLoadToMap(response.getResult()));
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    LogUtils.e("MSmartFamilyServerManagerImpl",
                                            "uploadUserAvatar failed : code = "
                                                    + error.getErrorCode()
                                                    + " | msg= "
                                                    + error.getErrorMsg()
                                    );

                                    // Forwards the failure unchanged after logging both its code
                                    // and message.
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                }
                            }
                    );
                }

            }

        }
    }

    /**
     * Both the device serial and the product code are required. If either is empty, code 1002 is
     * reported and nothing is sent.
     */
    @Override
    public void uploadProductCode(String deviceSn, String productCode, final MSmartListener listener) {
        if (TextUtils.isEmpty(deviceSn) || TextUtils.isEmpty(productCode)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The product-code request is built by the device builder, not the user builder.
            AsyncClient.post(Urls.command_productcode_upload, mDeviceRequest.uploadProductCode(deviceSn, productCode),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            LogUtils.d(TAG, "upload productCode success");
                            // No result data is passed on. Success alone completes the call.
                            listener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "update productCode failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    }
            );
        }
    }

    /**
     * Rejects an empty or null push token with code 1002 before any request is made.
     */
    @Override
    public void updatePushToken(String pushToken, final MSmartListener listener) {
        if (TextUtils.isEmpty(pushToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Uses the one-line form of the same post-with-handler pattern. The raw BaseResult
            // token means no payload is expected.
            AsyncClient.post(Urls.command_user_push_token_update, mUserRequest.updatePushToken(pushToken), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    LogUtils.d(TAG, "update push token success");
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError error) {
                    LogUtils.e(TAG, "update push tokern failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            });
        }
    }

    /**
     * Requires the current Wi-Fi version string. The server's reply on any available update is
     * handed back as a map.
     */
    @Override
    public void checkWifiUpdate(String wifiVersion, final MSmartMapListener listener) {
        if (TextUtils.isEmpty(wifiVersion)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The typed token gives onSuccess a CheckWifiUpdateResult to convert.
            AsyncClient.post(Urls.command_appliance_wifi_update_check, mDeviceRequest.checkWifiUpdate(wifiVersion), new BaseJsonHttpResponseHandler<CheckWifiUpdateResult>(new TypeToken<BaseResult<CheckWifiUpdateResult>>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<CheckWifiUpdateResult> response) {
                    LogUtils.d(TAG, "checkWifiUpdate success");
                    // Util decides which fields of the check result appear in the map.
                    listener.onComplete(Util.convertCheckWifiUpdateInfoToMap(response.getResult()));
                }

                @Override
                public void onFailure(MSmartError error) {
                    LogUtils.e(TAG, "checkWifiUpdate failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            });
        }
    }

    /**
     * serviceType is posted without a local check, so validation of it is left to the server.
     */
    @Override
    public void getProductTypes(String serviceType, final MSmartListListener listener) {
        // Returns a list of maps, one per product type container in the reply.
        AsyncClient.post(Urls.command_css_get_product_type, mDeviceRequest.getProductTypes(serviceType),
                new BaseJsonHttpResponseHandler<GetProductTypeResult>(new TypeToken<BaseResult<GetProductTypeResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<GetProductTypeResult> response) {
                        // The converted list keeps the server's order. An empty container list
                        // gives an empty list to onComplete.
                        List<GetProductTypeResult.Container> list = response.getResult().getList();
                        List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();

                        LogUtils.d(TAG, "get product type success");

                        // Each container is converted on its own, so the output list has exactly
                        // as many entries as the input list.
                        for (GetProductTypeResult.Container container : list) {
                            map.add(Util.convertProductTypeToMap(container));
                        }

                        // Hands back the converted list built above, not the raw result.
                        listener.onComplete(map);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "cget product type failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }

    /**
     * Only the classify code decides whether a parent region id is required. For example, code 3
     * with an empty parent id is rejected with 1002, while code 1 with an empty parent id is
     * posted as it is.
     */
    @Override
    public void getRegions(String sparentRegId, int sclassifyCode, final MSmartListListener listener) {
        // classify codes 3 and 4 require a parent region id
        if ((sclassifyCode == 3 || sclassifyCode == 4) && TextUtils.isEmpty(sparentRegId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The parent id and classify code are passed straight to the request builder,
            // including an empty parent id when the code allows one.
            AsyncClient.post(Urls.command_css_get_regions, mDeviceRequest.getRegions(sparentRegId, sclassifyCode),
                    new BaseJsonHttpResponseHandler<GetRegionsResult>(new TypeToken<BaseResult<GetRegionsResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<GetRegionsResult> response) {

                            LogUtils.d(TAG, "getRegions success");

                            // Same list-to-maps pattern as getProductTypes, using the region
                            // converter.
                            List<GetRegionsResult.Container> list = response.getResult().getList();
                            List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
                            for (GetRegionsResult.Container container : list) {
                                map.add(Util.convertRegionsToMap(container));
                            }

                            listener.onComplete(map);
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "getRegions failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }

    }

    /**
     * Requires a device type. Each returned container becomes one map built by the check-book
     * converter.
     */
    @Override
    public void checkElectronicBookByDeviceType(String deviceType, final MSmartListListener listener) {
        if (TextUtils.isEmpty(deviceType)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Posts to the electronic book list endpoint with a body built from the device type
            // alone.
            AsyncClient.post(Urls.command_sale_electronicbook_list, mDeviceRequest.checkElectronicBookByType(deviceType),
                    new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                            LogUtils.d(TAG, "checkElectronicBookByDeviceType success");
                            // Builds one map per container, in reply order.
                            List<CheckElectronicBookByTypeResult.Container> list = response.getResult().getList();
                            List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
                            for (CheckElectronicBookByTypeResult.Container container : list) {
                                map.add(Util.convertCheckBookByTypeToMap(container));
                            }

                            listener.onComplete(map);
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "checkElectronicBookByDeviceType failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Takes no arguments and does no local check. It shares the CheckElectronicBookByTypeResult
     * model with checkElectronicBookByDeviceType but posts to a different endpoint.
     */
    @Override
    public void getDeviceTypePullRefreshBoxList(final MSmartListListener listener) {
        // The request body comes from a builder method that takes no parameters.
        AsyncClient.post(Urls.command_sale_device_type_list, mDeviceRequest.getDeviceTypeByPullRefreshBoxList(),
                new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                        LogUtils.d(TAG, "getDeviceTypePullRefreshBoxList success");
                        // The result type matches the electronic-book call, but a different
                        // converter shapes each entry below.
                        List<CheckElectronicBookByTypeResult.Container> list = response.getResult().getList();
                        List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
                        for (CheckElectronicBookByTypeResult.Container container : list) {
                            // Uses the pull-refresh converter, so these maps may carry different
                            // keys from those made by convertCheckBookByTypeToMap for the same
                            // container type.
                            map.add(Util.convertDeviceTypePullRefreshListToMap(container));
                        }
                        listener.onComplete(map);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "getDeviceTypePullRefreshBoxList failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });

    }

    /**
     * Needs a product type id, for example one taken from a getProductTypes result, and lists the
     * service items for it.
     */
    @Override
    public void getServiceItems(String productTypeId, final MSmartListListener listener) {
        if (TextUtils.isEmpty(productTypeId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The id is the only field in the request body.
            AsyncClient.post(Urls.command_css_get_service_items, mDeviceRequest.getServiceItems(productTypeId),
                    new BaseJsonHttpResponseHandler<ServiceItemGetResult>(new TypeToken<BaseResult<ServiceItemGetResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<ServiceItemGetResult> response) {
                            LogUtils.d(TAG, "get service items success");
                            List<ServiceItemGetResult.Container> list = response.getResult().getList();
                            List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();

                            // Each service item container becomes one map, in reply order.
                            for (ServiceItemGetResult.Container container : list) {
                                map.add(Util.convertServiceItemToMap(container));
                            }

                            listener.onComplete(map);
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "get service items failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Ten fields are required and checked here. pushId is the only argument not checked, so it may
     * be empty or null and is still passed to the request builder.
     */
    @Override
    public void addServiceInfo(String customerName, String phone, String areaNum, String region, String regionStr, String address, String serviceType, String prodId, String serviceItem, String infoDesc, String pushId, final MSmartMapListener listener) {
        // If any one of the ten required strings is empty or null, the whole call is rejected with
        // 1002 before a request is built.
        if (TextUtils.isEmpty(customerName) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(areaNum) || TextUtils.isEmpty(region)
                || TextUtils.isEmpty(regionStr) || TextUtils.isEmpty(address) || TextUtils.isEmpty(serviceType) || TextUtils.isEmpty(prodId)
                || TextUtils.isEmpty(serviceItem) || TextUtils.isEmpty(infoDesc)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // All eleven fields, pushId included, go to the device builder in the same order as
            // this method's parameters.
            AsyncClient.post(Urls.command_css_add,
                    mDeviceRequest.addServiceInfo(customerName, phone, areaNum, region, regionStr, address, serviceType, prodId, serviceItem, infoDesc, pushId),
                    new BaseJsonHttpResponseHandler<AddServiceInfoResult>(new TypeToken<BaseResult<AddServiceInfoResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<AddServiceInfoResult> response) {
                            LogUtils.d(TAG, "add service info success");
                            // The add result is converted into a single map, not a list.
                            listener.onComplete(Util.convertAddServiceInfoToMap(response.getResult()));
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "add service info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * All four arguments are strings and each must be non-empty. The page number and page size are
     * not parsed or range-checked here, so their meaning is left to the server.
     */
    @Override
    public void getServiceInfoList(String phoneNum, String status, String pageNumber, String pageSize, final MSmartMapListener listener) {
        // An empty value in any one of the four fields rejects the call with 1002.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(status) || TextUtils.isEmpty(pageNumber) || TextUtils.isEmpty(pageSize)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Posts the query and expects one GetServiceInfoListResult that holds the whole page.
            AsyncClient.post(Urls.command_css_list, mDeviceRequest.getServiceInfoList(phoneNum, status, pageNumber, pageSize),
                    new BaseJsonHttpResponseHandler<GetServiceInfoListResult>(new TypeToken<BaseResult<GetServiceInfoListResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<GetServiceInfoListResult> response) {
                            // The whole result, paging data included, becomes one map, unlike the
                            // other list calls here, which return lists of maps.
                            listener.onComplete(Util.convertServiceInfoListToMap(response.getResult()));
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "get service info list failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Looks up a single service record by its id. An empty id is rejected with 1002.
     */
    @Override
    public void getServiceInfoDetail(String serviceRecordId, final MSmartMapListener listener) {
        if (TextUtils.isEmpty(serviceRecordId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            AsyncClient.post(Urls.command_css_detail, mDeviceRequest.getServiceInfoDetail(serviceRecordId),
                    new BaseJsonHttpResponseHandler<GetServiceInfoDetailResult>(new TypeToken<BaseResult<GetServiceInfoDetailResult>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<GetServiceInfoDetailResult> response) {
                            // Converts the detail result into one map. Nothing is logged on
                            // success.
                            listener.onComplete(Util.convertServiceInfoDetailToMap(response.getResult()));
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "get service info detail failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Both the push id and the token must be present, or the call fails with 1002.
     */
    @Override
    public void getServiceInfoByPushId(String pushId, String token, final MSmartMapListener listener) {
        if (TextUtils.isEmpty(pushId) || TextUtils.isEmpty(token)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Sends both values to the push-info endpoint, where they select the service record.
            AsyncClient.post(Urls.command_css_get_push_info, mDeviceRequest.getServiceInfoByPushId(pushId, token),
                    new BaseJsonHttpResponseHandler<GetServiceInfoByPushId>(new TypeToken<BaseResult<GetServiceInfoByPushId>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<GetServiceInfoByPushId> response) {
                            // Converts the GetServiceInfoByPushId result into a map for the
                            // listener.
                            listener.onComplete(Util.convertServiceInfoByPushIdToMap(response.getResult()));

                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "get service info by pushId failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Unlike most calls, this one uses the longer AsyncClient.post form, which takes the context,
     * a boolean flag, a host, a port and a version segment, and it checks no arguments.
     */
    @Override
    public void getToken(final MSmartMapListener listener) {
        // The host, port and version strings are fixed here, so this request does not go through
        // the short post form that most calls here use.
        AsyncClient.post(mContext, false, "service.example", "8090", "v1", Urls.command_access_get_token, mDeviceRequest.getToken(),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                        LogUtils.i(TAG, "get token success!");
                        // The whole BaseResult is passed to the converter, not
                        // response.getResult(), because the handler has no typed result payload.
                        listener.onComplete(Util.convertGetTokenResultToMap(response));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "get token failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
        );
    }

    /**
     * Posts the appliance id, new pack version and confirm flag unchecked. Success carries no data
     * and only triggers onComplete.
     */
    @Override
    public void applianceUpdateConfirm(String applianceId, String newPackVersion, boolean confirm, final MSmartListener listener) {
        // The device builder packs all three values into one confirmation request.
        AsyncClient.post(Urls.command_appliance_pack_update_confirm,
                mDeviceRequest.getAppliancePackUpdateConfirm(applianceId, newPackVersion, confirm),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()
                ) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                        LogUtils.e(TAG, "applianceUpdateConfirm : success = " + rawJsonResponse);
                        listener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "applianceUpdateConfirm : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                }
        );
    }

    /**
     * Uses the same explicit host, port and version form as getToken. mobile and token are not
     * checked locally.
     */
    @Override
    public void getCode(String mobile, String token, final MSmartMapListener listener) {
        // The code request body is built by the user builder from the mobile number and the token.
        AsyncClient.post(mContext, false, "service.example", "8090", "v1", Urls.command_user_get_code, mUserRequest.getCode(mobile, token),
                new BaseJsonHttpResponseHandler<GetCode>(new TypeToken<BaseResult<GetCode>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<GetCode> response) {
                        LogUtils.e(TAG, "applianceUpdateConfirm : success = " + rawJsonResponse);
                        // Only response.getResult() is converted here, unlike getToken, which
                        // converts the whole response.
                        listener.onComplete(Util.convertGetCodeResultToMap(response.getResult()));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "get token failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());

                    }
                }
        );
    }

    /**
     * Requires a device id. locationMap is passed on as it is, with no check on its keys, values
     * or nullness.
     */
    @Override
    public void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> locationMap, final MSmartListener listener) {
        // Only the device id is validated, and an empty one is reported as 1002.
        if (TextUtils.isEmpty(deviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The device builder turns the device id and the location map into the position update
            // body.
            AsyncClient.post(Urls.command_appliance_position_info, mDeviceRequest.updateDevicePosition(deviceId, locationMap),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            // Completes without data once the server accepts the update.
                            listener.onComplete();

                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "uploadGPSInfoWithDeviceId failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Makes no request and calls no listener. It only hands the array to Util, so any later code
     * that reads the SSID formats from Util sees the new array.
     */
    @Override
    public void enableSSIDFormatWithFormartArray(String[] formatArray) {
        Util.setFormatSsidArr(formatArray);
    }
}

/*
 * Fetches device-type names and plugin update information through the SDK, and requests device
 * update data over HTTP, reporting each outcome to a ModelCallback. The public methods wrap a type
 * code and callback in ModelParams and hand them to the inherited call; doInBackground and
 * callOnUiThread then switch on that code. Type-name and version results are built into JSON
 * strings or beans inside asynchronous listeners, so callers see results only through onFinish or
 * onError. One lazily created instance is shared through getInstance.
 */
package com.branoro.ai.b2b.models;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.datas.DataHttpDeviceUpdate;
import com.branoro.ai.b2b.datas.DataUpdateVersion;
import com.branoro.ai.b2b.datas.TableVersion;
import com.branoro.ai.b2b.fragments.card.bean.RemoteVersionBean;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 设备类型和设备名称管理器
 *
 *      设备类型和设备名称管理器
 *
 */
public class ModelVersionManager extends ModelBaseManager  implements IModleResult {

    // update
    private static final int DEVICE_UPDATE       = 2;
    // get type name
    private static final int DEVICE_GET_TYPENAME = 3;


    //升级版本检测
    private static final int CHECK_VERSION_UPDATE = 10;


    /**
     * Private so that instances come only from getInstance.
     */
    private ModelVersionManager() {

    }

    /**
     * Filled on the first getInstance call and reused for every later request.
     */
    private static ModelVersionManager sInstance;
    /**
     * Returns the shared instance, creating it on first use.
     */
    public  static ModelVersionManager getInstance() {
        if(sInstance == null) {
            sInstance = new ModelVersionManager();
        }

        return sInstance;
    }

    /**
     * Handles DEVICE_UPDATE and DEVICE_GET_TYPENAME; any other type code, CHECK_VERSION_UPDATE
     * included, falls to the default branch and does nothing here.
     */
    @Override
    protected void doInBackground(final ModelParams params) {
        switch (params.type) {
            case DEVICE_UPDATE:
                // HTTP请求下载表版本
                final DataHttpDeviceUpdate HttpDeviceUpdate = new DataHttpDeviceUpdate();
                // For this type params.data must hold an UpdateResultBean, otherwise the cast
                // throws ClassCastException.
                final UpdateResultBean version = (UpdateResultBean)params.data;
                HttpDeviceUpdate.appType = version.appType;
                // Concatenating with the empty string turns versionCode into the String form the
                // request object carries.
                HttpDeviceUpdate.versionCode = ""+version.versionCode;
                HelperLog.i("FragmentLoadingCard","HttpDeviceUpdate "+HttpDeviceUpdate.appType+" HttpDeviceUpdate.versionCode "+HttpDeviceUpdate.versionCode);
                HttpDeviceUpdate.request(MainApplication.getApplicationInstance(), new DataHttp.HttpResopnseListener() {
                    @Override
                    public void onSuccess() {
                        // A zero error code counts as success and delivers the parsed bean with
                        // status 0; any other code goes to onError even though the HTTP call
                        // itself completed.
                        if (HttpDeviceUpdate.mErrorCode == 0) {
                            if (params.mCallback != null) {
                                params.mCallback.onFinish(new ModelData<>(HttpDeviceUpdate.bean, 0));
                            }
                        } else {
                            if (params.mCallback != null) {
                                params.mCallback.onError(HttpDeviceUpdate.mErrorCode,HttpDeviceUpdate.mErrorMsg);
                            }
                        }
                    }
                    // On a failed request the request object's own error code and message are
                    // forwarded as they stand.
                    @Override
                    public void onError() {
                        //错误
                        if (params.mCallback != null) {
                            params.mCallback.onError(HttpDeviceUpdate.mErrorCode,HttpDeviceUpdate.mErrorMsg);
                        }
                    }
                });
                break;
            // Asks the SDK for the device type list and turns it into a JSON array string for the
            // callback.
            case DEVICE_GET_TYPENAME:
                MSmartSDK.getInstance().getDeviceManager().getDeviceTypeName("0xFF", new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> infoMap) {
                        JSONArray jArray = new JSONArray();
                        // Ids start at 1 and rise by one per entry, so with two SDK entries they
                        // get ids "1" and "2" and the appended entry gets "3".
                        int m = 1;
                        Iterator iterator = infoMap.iterator();
                        while(iterator.hasNext()) {
                            Map typeInfo = (Map)iterator.next();
                            JSONObject jObj = new JSONObject();

                            try {
                                jObj.put("id", Integer.toString(m));
                                // m advances right after the id is stored, so an entry whose later
                                // put throws still uses up its id and the next entry skips a
                                // number.
                                ++m;
                                // In org.json a null value removes the key, so an SDK entry
                                // without "chs" ends up with no des or name field.
                                jObj.put("des",typeInfo.get("chs"));
                                jObj.put("enName",typeInfo.get("eng"));
                                jObj.put("name",typeInfo.get("chs"));
                                jObj.put("type",typeInfo.get("deviceType"));
                                jArray.put(jObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 追加类型0x00的条目
                        JSONObject jObj = new JSONObject();
                        try {
                            jObj.put("id", Integer.toString(m));
                            ++m;
                            jObj.put("des",mContext.getString(R.string.midea_main));
                            jObj.put("enName",mContext.getString(R.string.midea_main));
                            jObj.put("name", mContext.getString(R.string.midea_main));
                            jObj.put("type","0x00");
                            jArray.put(jObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HelperLog.i("getDeviceTypeName","get type complete3:"+jArray.toString());
                        // The callback is optional; when present it gets the JSON text with status
                        // 0.
                        if(params.mCallback != null) {
                            params.mCallback.onFinish(new ModelData<String>(jArray.toString(), 0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.i("getDeviceTypeName","get type error:"+errorCode+"msg:"+errorMsg);
                        if(params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Handles DEVICE_GET_TYPENAME and CHECK_VERSION_UPDATE; DEVICE_UPDATE and any other code fall
     * to the default branch.
     */
    @Override
    protected void callOnUiThread(final ModelParams params) {
        switch (params.type) {
            case DEVICE_GET_TYPENAME:
                // Same request and JSON layout as the doInBackground branch, with an extra log
                // line per entry; a change to the entry format has to be made in both places.
                MSmartSDK.getInstance().getDeviceManager().getDeviceTypeName("0xFF", new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> infoMap) {
                        JSONArray jArray = new JSONArray();
                        int m = 1;
                        Iterator iterator = infoMap.iterator();
                        while(iterator.hasNext()) {
                            Map typeInfo = (Map)iterator.next();
                            JSONObject jObj = new JSONObject();

                            try {
                                jObj.put("id", Integer.toString(m));
                                ++m;
                                jObj.put("des",typeInfo.get("chs"));
                                jObj.put("enName",typeInfo.get("eng"));
                                jObj.put("name",typeInfo.get("chs"));
                                jObj.put("type",typeInfo.get("deviceType"));
                                jArray.put(jObj);
                                HelperLog.i("getDeviceTypeName","type:"+ typeInfo.get("deviceType")+" name:"+typeInfo.get("chs"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 追加类型0x00的条目
                        JSONObject jObj = new JSONObject();
                        try {
                            jObj.put("id", Integer.toString(m));
                            ++m;
                            jObj.put("des",mContext.getString(R.string.midea_main));
                            jObj.put("enName",mContext.getString(R.string.midea_main));
                            jObj.put("name", mContext.getString(R.string.midea_main));
                            jObj.put("type","0x00");
                            jArray.put(jObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HelperLog.i("getDeviceTypeName","get type complete:"+jArray.toString());
                        if(params.mCallback != null) {
                            params.mCallback.onFinish(new ModelData<String>(jArray.toString(), 0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.i("getDeviceTypeName","get type error:"+errorCode+"msg:"+errorMsg);
                        if(params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });
                break;
            case CHECK_VERSION_UPDATE:
                String cardTypes = "";
                HelperLog.i("FragmentCardUpdate", "getUpdateVersions " + "CHECK_VERSION_UPDATE");
                // The update query is always sent with the empty cardTypes string built just
                // above.
                MSmartSDK.getInstance().getUserManager().queryThirdPluginUpdateInfo(cardTypes, new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> infoMap) {
                        // Keyed by device type, so a later entry with the same type replaces the
                        // earlier one in the map while the JSON array keeps both.
                        HashMap<String, UpdateResultBean> remoteVersionList = new HashMap<String, UpdateResultBean>();

                        JSONArray jArray = new JSONArray();
                        String versioncode;
                        Map typeInfo;
                        Iterator iterator = infoMap.iterator();
                        while (iterator.hasNext()) {
                            typeInfo = (Map) iterator.next();
                            // valueOrEmpty turns a missing versionCode into "", and such entries
                            // are skipped completely, appearing in neither the map nor the array.
                            versioncode = valueOrEmpty(typeInfo.get("versionCode"));
                            if (!TextUtils.isEmpty(versioncode)) {
                                String deviceType = (String) typeInfo.get("deviceType");
                                // "T0x17" is normalised to "0x17"; for example an entry with
                                // deviceType "T0x17" and versionCode "5" is stored under key
                                // "0x17" and written to the array with appType "0x17".
                                if (StringUtil.equals(deviceType, "T0x17")) {
                                    deviceType = "0x17";
                                }
                                HelperLog.i("FragmentCardUpdate", "deviceTypedeviceType   " + deviceType);
                                // Unlike the other fields, url is cast directly rather than passed
                                // through valueOrEmpty, so a missing url stays null on the bean.
                                String url = (String) typeInfo.get("url");

                                UpdateResultBean bean = new UpdateResultBean(deviceType, versioncode);
                                bean.packageSize = valueOrEmpty(typeInfo.get("packageSize"));
                                bean.des = valueOrEmpty(typeInfo.get("des"));
                                bean.configPurge = valueOrEmpty(typeInfo.get("configPurge"));
                                bean.imposed = valueOrEmpty(typeInfo.get("imposed"));
                                // The SDK's updateTime value is stored in the bean's uploadTime
                                // field.
                                bean.uploadTime = valueOrEmpty(typeInfo.get("updateTime"));
                                bean.appType = deviceType;
                                bean.versionCode = versioncode;
                                bean.url = url;
                                remoteVersionList.put(deviceType, bean);
                                try {
                                    JSONObject jObj = new JSONObject();
                                    // The JSON summary carries only type and version; imposed and
                                    // configPurge are written as "0" whatever the SDK reported for
                                    // the bean.
                                    jObj.put("imposed", "0");
                                    jObj.put("appType", deviceType);
                                    jObj.put("versionCode", versioncode);
                                    jObj.put("configPurge", "0");
                                    jArray.put(jObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The bean map and the JSON summary text go back together in one
                        // RemoteVersionBean with status 0.
                        ModelData<RemoteVersionBean> data = new ModelData<>(new RemoteVersionBean(remoteVersionList, jArray.toString()), 0);
                        params.mCallback.onFinish(data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // SDK failures are forwarded with their code and message unchanged.
                        params.mCallback.onError(errorCode, errorMsg);
                    }
                });
                break;
            default:
                break;
        }

    }

    /********************************************************
     *
     *      设备类型列表
     *
     ********************************************************/

    public void getUpdateVersions( ModelCallback callback) {
        // Queues a CHECK_VERSION_UPDATE request; its result arrives as ModelData holding a
        // RemoteVersionBean.
        call(new ModelParams(CHECK_VERSION_UPDATE, callback));
    }

    public void getAllCardName(String type, ModelCallback callback) {
        // Queues a DEVICE_GET_TYPENAME request; the result arrives as ModelData holding the JSON
        // array string of type entries.
        ModelParams params = new ModelParams(DEVICE_GET_TYPENAME, callback);
        params.data = type;
        call(params);
    }


    /**
     * 获取本地的版本号
     */

    private ArrayList<DataUpdateVersion> getLocalVersions() {
        ContentResolver cr = MainApplication.getApplicationInstance().getContentResolver();
        cr.query(TableVersion.URI_Version, null, "", null, null);
        return null;
    }

    /**
     * Maps null to "" and anything else to its toString, so numeric SDK values become their text
     * form and a missing key reads as empty.
     */
    private static String valueOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }
}

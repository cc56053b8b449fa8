/*
 * Compares the devices that the SDK reports as configured with a map of update results, and
 * reports the outcome through a ModelCallback. getUpdateList wraps the map in ModelParams with
 * type 1 and passes it to the inherited execute. doInBackground handles type 1 by requesting the
 * configured device list and, on completion, passing the context, the map and the list to
 * CardManagerDao.CompareToCard.
 */
package com.branoro.ai.b2b.models;

import android.content.Context;

import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.fragments.card.dao.CardManagerDao;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ModelUpdateManager extends ModelBaseManager {

    private MSmartDeviceManager mDeviceManager;
    private Context mContext;
    /**
     * The only assignment is this initializer, so a successful comparison always reports
     * ModelData(0).
     */
    private int STATUS =0;

    public ModelUpdateManager(Context context) {
        mContext = context;
        mDeviceManager = MSmartSDK.getInstance().getDeviceManager();
    }

    @Override
    protected void doInBackground(ModelParams params) {

        // Only type 1 is handled; any other type returns without calling the callback.
        switch (params.type) {
            case 1:
                HelperLog.i("test_check_update", "DO_UPDATED_CARD doInBackground!");
                final HashMap<String,UpdateResultBean> updateMap = (HashMap<String,UpdateResultBean>) params.data;
                mDeviceManager.getConfiguredDeviceList(new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> list) {
                        HelperLog.i("test_check_update", "获取SLK中已添加的设备列表 ： " + list.size());
                        HelperLog.d("CardManagerDao", "获取SLK中已添加的设备列表 ： " + list.size());
                        // A JSONException from the comparison reports -1 with the exception
                        // message and returns early, so the callback gets either onError or
                        // onFinish, never both.
                        try {
                            CardManagerDao.getInstance().CompareToCard(mContext,updateMap,list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            params.mCallback.onError(-1, e.getMessage());
                            return;
                        }
                        params.mCallback.onFinish(new ModelData(STATUS));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.d("CardManagerDao", "获取SLK中已添加的设备列表 失败： " + errorMsg);
                        // The SDK's error code and message are passed on unchanged.
                        params.mCallback.onError(errorCode,errorMsg);
                    }
                });
                break;
        }
    }

    @Override
    protected void callOnUiThread(ModelParams params) {
    }

    /**
     * The type value 1 must match the case in doInBackground; changing one without the other
     * leaves the request unhandled.
     */
    public void getUpdateList( HashMap<String,UpdateResultBean> updateMap,ModelCallback callback){
        ModelParams params = new ModelParams(1,updateMap, callback);
        execute(params);
    }

}

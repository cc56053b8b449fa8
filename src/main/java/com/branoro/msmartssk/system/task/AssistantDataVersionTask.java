package com.branoro.msmartssk.system.task;

import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.openapi.mode.SceneModeManager;
import com.branoro.msmartssk.system.thread.GetAssistantDataVersionThread;

import java.util.Map;

/**
 * 获取数据版本号,版本更新时从服务端获取最新数据
 *
 */
public class AssistantDataVersionTask extends BaseTask {

    public static final String NAME = "AssistantDataVersionTask";

    private GetAssistantDataVersionThread versionThread;

    /**
     * The no-arg Handler binds to the looper of the creating thread. Built from
     * TaskService.onCreate, handleMessage runs on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetAssistantDataVersionThread.DATA_VERSION_UPDATE:
                    updateAssistantData();
                    break;

            }

        }

    };

    public AssistantDataVersionTask() {
        name = NAME;
    }

    /**
     * 更新数据
     */
    private void updateAssistantData() {
        // Reads the family id again at update time, so it may differ from the id the thread
        // polled. It is 0 when none is stored. The result is ignored; an error clears the version
        // the thread saved for this id, so the next poll asks for the data again.
        long currentId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, 0L);
        SceneModeManager.getInstance().updateAllAssistantData(currentId, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> result) {

            }

            @Override
            public void onError(int arg, String msg) {
                Util.saveObject(MsmartSSK.getInstance().getAppContext(), "livingnow.pref", "dataVersion" + currentId, 0);
            }
        });
    }

    @Override
    public void startTask() {
        long currentId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, 0L);
        // A new thread is made per start. homeId is set before start, so the thread sees it.
        versionThread = new GetAssistantDataVersionThread(mHandler, null);
        versionThread.homeId = currentId;
        versionThread.start();
    }

    @Override
    public void stopTask() {
        // Requires a prior startTask. The thread is interrupted and the reference dropped.
        versionThread.stopThread();
        versionThread = null;
    }


}

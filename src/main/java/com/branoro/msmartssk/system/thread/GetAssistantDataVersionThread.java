/*
 * Background thread that polls the server for the assistant data version of one home and notifies
 * the handler when it has grown. run sleeps a random one to three minutes between polls;
 * getDataVersion compares the server version with the one stored under a per-home key, saves the
 * new one and posts DATA_VERSION_UPDATE with the version in msg.obj. homeId is read on each poll,
 * so it should be set before start.
 */
package com.branoro.msmartssk.system.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.common.datas.mode.DataVersion;
import com.branoro.msmartssk.common.httpresult.ExBaseResult;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.openapi.mode.ModeAPI;

import java.util.Random;

/**
 * 定时获取助手数据版本号
 *
 */
public class GetAssistantDataVersionThread extends BaseThread {

    public static final String NAME = "GetADataVersionThread";

    private boolean isStopped = false;
    /**
     * Message what value the handler receives when a newer version is found.
     */
    public static final int DATA_VERSION_UPDATE = 0;
    // 当前选中的家庭
    public long homeId = 0l;

    public GetAssistantDataVersionThread() {

    }

    public GetAssistantDataVersionThread(Handler handler, Bundle bundle) {
        super(handler, bundle);
    }

    private void getDataVersion() {
        try {
            ModeAPI api = new ModeAPI();
            ExBaseResult<DataVersion> result = api.getAssistantDataVersion(homeId);
            if (result != null && result.isSucceed()) {
                int newVersion = Integer.valueOf(result.getResult().versionNo);

                int oldVersion = 0;
                // Stored versions live in the livingnow.pref store under dataVersion plus the home
                // id; a missing entry counts as version 0.
                Object obj = Util.readObject(MsmartSSK.getInstance().getAppContext(), "livingnow.pref",
                        "dataVersion" + homeId);
                if (obj != null) {
                    oldVersion = (Integer) obj;
                }
                LogUtils.i(NAME, "getDataVersion() oldVersion:" + oldVersion
                        + ",newVersion:" + newVersion);
                // Only a positive version above the stored one triggers. It is saved before
                // notifying, so the same version never triggers twice unless its update fails
                // (AssistantDataVersionTask then clears it). For example, stored 3 and server 5
                // saves 5 and sends; a later 5 is not greater than 5.
                if (newVersion > 0 && newVersion > oldVersion) {
                    Util.saveObject(MsmartSSK.getInstance().getAppContext(), "livingnow.pref",
                            "dataVersion" + homeId, newVersion);
                    // 发送通知更新数据
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(DATA_VERSION_UPDATE);
                        msg.obj = newVersion;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } catch (MSmartError e) {
            LogUtils.e(NAME, "error,code=" + e.getErrorCode() + ",msg:" + e.getErrorMsg());
        }
    }

    @Override
    public void run() {
        super.run();
        while (!isStopped && !this.isInterrupted()) {
            try {
                // nextInt(120000) yields 0 to 119999 ms, plus 60000, so each wait lasts 60000 to
                // 179999 ms and the first poll comes at least one minute after start.
                sleep((new Random().nextInt(1000*60*2))+1000*60*1);
                getDataVersion();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // 恢复中断标志,使循环退出
                interrupt();
            }
        }
    }

}

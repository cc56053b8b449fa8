package com.branoro.ai.airconditioner.yb200;

import com.branoro.ai.airconditioner.yb200.datas.FileInfo;

import java.util.List;

/**
 * Events the video screen relays to the recordings screen: the camera's file list and the
 * progress, end or abort of the running download.
 */
public interface IntentListener {
    void getList(List<FileInfo> list);

    void downLoadFile(String file, int totalBytes, int receivedBytes);

    void sendDownLoadAbort();

    void downLoadAbort();

    void downLoadFinish();
}

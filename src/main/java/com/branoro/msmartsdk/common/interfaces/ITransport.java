/*
 * Callback contract that reports send success, send failure and status codes, each with a
 * key-value map payload.
 */
package com.branoro.msmartsdk.common.interfaces;

import java.util.Map;

/**
 * 数据发送结果及 SDK 状态的通知
 */
public interface ITransport {
    void notifySendDataSuccess(Map<String, Object> map);

    void notifySendDataFail(Map<String, Object> map);

    void notifyStatus(int statusCode, Map<String, Object> map);
}

package com.branoro.msmartsdk.middleware.push;

/**
 * 推送消息处理接口
 */
public interface MSmartPushManager {

    /**
     * 处理一条推送消息
     *
     * @param message 推送的 json，其 "message" 字段为推送内容
     * @return 是否已处理
     */
    boolean handlePushMessage(String message);

    void release();
}

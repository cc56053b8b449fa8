/*
 * Base for pushes that carry a text message and a raw push string; every subclass response map
 * exposes the raw string as pushMessage.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 带提示文字的推送
 */
public abstract class DataPushMsg extends DataPush {
    //提示文字
    public String mMsg;
    //推送原文：parse 放入整条推送，子类可在 parseBody 中改为报文体
    protected String pushMessage;

    @Override
    public String toString() {
        return "DataPushMsg{mMsg=" + mMsg + ", " + super.toString() + "}";
    }
}

package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyBytesAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

/**
 * 消息体的解析与打包
 */
public class BodyManager {
    private static final String TAG = "BodyManager";

    /**
     * Turns the raw body of a received message into the body class of its message type: the net
     * bodies registered in DataBodyNetAppliances, or the A0 information reply for device data. A
     * body that cannot be parsed stays raw.
     */
    public void parse(DataMessageAppliances msg) {
        if (msg == null || !(msg.mDataBody instanceof DataBodyBytesAppliances)) {
            return;
        }
        byte[] bytes = ((DataBodyBytesAppliances) msg.mDataBody).mBytes;
        DataBodyAppliances body = DataBodyNetAppliances.getBody(msg.mMessageType);
        if (body == null && bytes != null && bytes.length > 0
                && bytes[0] == DataBodyDevGetInformationRequest.COMMAND) {
            body = new DataBodyDevGetInformationResponse();
        }
        if (body != null) {
            DataBodyAppliances parsed = body.toObject(bytes);
            if (parsed != null) {
                msg.mDataBody = parsed;
            } else {
                LogUtils.e(TAG, "parse body failed : messageType = " + msg.mMessageType);
            }
        }
    }

    /**
     * @return 消息体的字节，没有消息体时为空数组
     */
    public byte[] parcel(DataMessageAppliances msg) {
        if (msg == null || msg.mDataBody == null || msg.mDataBody.toBytes() == null) {
            return new byte[0];
        }
        return msg.mDataBody.toBytes();
    }
}

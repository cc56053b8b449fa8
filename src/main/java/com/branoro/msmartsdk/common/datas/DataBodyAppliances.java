/*
 * Base type for a message body that converts between an object and its byte form; toString prints
 * those bytes as space-separated hex for logging.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;

/**
 * 家电消息的消息体
 */
public abstract class DataBodyAppliances implements Serializable {

    /**
     * @return 消息体的字节
     */
    public abstract byte[] toBytes();

    /**
     * 由收到的字节填充本对象
     *
     * @return 本对象；数据无效时为 null
     */
    public abstract DataBodyAppliances toObject(byte[] data);

    @Override
    public String toString() {
        byte[] bytes = toBytes();
        return bytes == null ? "null" : Util.bytesToSpaceHexString(bytes);
    }
}

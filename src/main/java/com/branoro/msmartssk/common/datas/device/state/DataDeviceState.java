/*
 * Base state type shared by the device classes. It holds the message data-type codes, the compare
 * result flags and the full or partial request codes, plus identity and message fields with plain
 * accessors. Its behaviour methods are neutral defaults for subclasses to override: no bytes, no
 * UART assembly, no parsing and an unknown comparison.
 */
package com.branoro.msmartssk.common.datas.device.state;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 设备状态对象
 */

public class DataDeviceState implements Serializable {
    /**
     * 控制应答
     */
    public static final int DATA_TYPE_CONTROL_RESPONSE = 2;
    /**
     * 异常提醒(报警)
     */
    public static final int DATA_TYPE_EXCEPTION_REPORT = 5;
    /**
     * 请求
     */
    public static final int DATA_TYPE_REQUEST = 21;
    /**
     * 查询应答
     */
    public static final int DATA_TYPE_QUERY_RESPONSE = 3;
    /**
     * 主动上报
     */
    public static final int DATA_TYPE_AUTO_REPORT = 4;

    /**
     * 状态对比-返回状态相同
     */
    public static final int FLAG_COMPARE_FIT = 0;

    /**
     * 状态对比-返回状态对比后不同
     */
    public static final int FLAG_COMPARE_UNFIT = 1;

    /**
     * 状态对比-返回无法对比状态
     */
    public static final int FLAG_COMPARE_UNKNOWN = 2;

    /**
     * 请求状态-全量
     */
    public static final int REQUEST_TYPE_FULL = 100;

    /**
     * 请求状态-局部
     */
    public static final int REQUEST_TYPE_SINGLE = 101;

    /**
     * 唯一标识
     */
    protected String deviceId;

    /**
     * 设备类型
     */
    protected byte deviceType;
    protected int dataType;

    protected int messageId;
    /**
     * Has no setter here; a subclass assigns it in its constructor, as the fan state sets
     * REQUEST_TYPE_FULL.
     */
    protected int requestType;
    private boolean cache;

    public DataDeviceState() {
    }

    //-----------------静态方法--------------------
    public static byte[] getQueryMessage() {
        // Being static, it is not picked by the state object's type. Callers name a state class,
        // and that class returns this one-byte array unless it declares its own.
        return new byte[1];
    }

    /**
     * 组装为串口数据格式的byte[]
     */
    public byte[] assemblyUart(List<Map<String, Object>> localData) {
        // The default returns null, so a caller must handle a missing result.
        return null;
    }

    /**
     * 比较状态差异
     */
    public int compare(DataDeviceState param) {
        // The default cannot compare, so it reports FLAG_COMPARE_UNKNOWN whatever param is,
        // including null.
        return FLAG_COMPARE_UNKNOWN;
    }

    public void fromBytes(byte[] bytes, int offset) {
    }

    /**
     * 获取byte[]
     */
    public byte[] getBytes() {
        // Returns null here, and the device setters index straight into this array, so any state
        // they use must override it.
        return null;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}

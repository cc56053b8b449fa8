package com.branoro.msmartsdk.common.datas;

/**
 * 设备（家电）协议的消息体，消息类型 0x20 及其回复
 */
public abstract class DataBodyDevAppliances extends DataBodyAppliances {
}

package com.branoro.msmartsdk.common.datas;

/**
 * 查询Wi-Fi模块固件版本（0x87），消息体无数据
 */
public class DataBodyNetWifiFirmwareVersionRequest extends DataBodyNetAppliances {
}

package com.branoro.msmartsdk.common.datas;

/**
 * 局域网升级Wi-Fi模块固件（0x88），消息体无数据
 */
public class DataBodyNetLanWifiFirmwareUpgradeRequest extends DataBodyNetAppliances {
}

package com.branoro.msmartsdk.common.datas;

/**
 * 重启Wi-Fi模块（0x82），消息体无数据
 */
public class DataBodyNetWifiFirmwareRebootRequest extends DataBodyNetAppliances {
}

package com.branoro.msmartsdk.common.datas;

/**
 * 切换 Wi-Fi 模式（0x81）：[模式]，2 为 STA 模式
 */
public class DataBodyNetSwitchWifiModeRequest extends DataBodyNetAppliances {
    public byte mode;

    @Override
    public byte[] toBytes() {
        return new byte[]{mode};
    }
}

/*
 * Common base for the device-specific voice disposers: it holds the device type and declares the
 * completion and UART-assembly steps that each subclass must implement. It also supplies the
 * full-state text for "ALL" queries, and subclasses fall back to per-field text whenever that
 * returns UNKNOWN.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;

public abstract class IntentDisposer {

    /**
     * Marker returned when no full-state text applies; subclasses compare against it.
     */
    public static final String UNKNOWN = "未知";

    // 设备不支持的命令组合
    public static final int ERR_COMMAND_NOT_SUPPORTED = -100;

    // 命令未通过合理性检查
    public static final int ERR_COMMAND_SANITY_CHECK_FAILED = -101;

    // 设备类型
    protected byte mDeviceType;

    /**
     * Implementations resolve an operand of 0 on the command before the other methods read it.
     */
    protected abstract void autoComplete(Command cmd);

    public abstract byte[] assemblyUart(DataDeviceState srcState, Command cmd);

    /**
     * 獲得某條語意對應的完整狀態文字
     *
     * @param cmd 解析數據後的語意
     * @param srcState 設備狀態
     * @return 完整狀態文字, 指定查詢時為 UNKNOWN
     */
    public String getStateText(Command cmd, DataDeviceState srcState) {
        if (cmd == null || srcState == null)
            return UNKNOWN;

        // 指定查询结果
        if (!"ALL".equals(cmd.getOperandText()) && cmd.getValue().getInt("query", 0) != 19001
                || cmd.getOperand() != 0 && cmd.getOperand() != 2011
                || !"ALL".equals(cmd.getOperandText())
                || cmd.getValue().getInt("unit", 0) != 0) {
            return UNKNOWN;
        } else {
            // Reached only when the operand text is "ALL", the operand is 0 or 2011, and the unit
            // extra is 0 or missing.
            return DataUtil.getDeviceStateText(srcState);
        }
    }
}

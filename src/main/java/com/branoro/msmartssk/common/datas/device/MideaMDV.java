/*
 * Device model whose type byte is fixed at 0xCC, with a fresh MideaMDVState, with or without a
 * parameter map.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaMDVState;

import java.util.Map;

/**
 * 中央空调
 */
public class MideaMDV extends ExDataDevice {
    public MideaMDV() {
        this.state = new MideaMDVState();
        this.deviceType = (byte) 0xCC;
    }

    public MideaMDV(Map<String, Object> params) {
        super(params);
        // Set after super(params), so both fields end up with these values.
        this.deviceType = (byte) 0xCC;
        this.state = new MideaMDVState();
    }
}

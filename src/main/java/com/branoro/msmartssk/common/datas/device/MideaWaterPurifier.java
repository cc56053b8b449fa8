/*
 * Device model whose type byte is fixed at 0xED, with a fresh MideaWaterPurifierState, with or
 * without a parameter map.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaWaterPurifierState;

import java.util.Map;

/**
 * 净饮机
 */
public class MideaWaterPurifier extends ExDataDevice {
    public MideaWaterPurifier() {
        this.state = new MideaWaterPurifierState();
        this.deviceType = (byte) 0xED;
    }

    public MideaWaterPurifier(Map<String, Object> params) {
        super(params);
        // Set after super(params), so these values override whatever that constructor set.
        this.deviceType = (byte) 0xED;
        this.state = new MideaWaterPurifierState();
    }
}

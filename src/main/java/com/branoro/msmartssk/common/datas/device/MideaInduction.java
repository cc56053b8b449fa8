/*
 * Device model whose type byte is fixed at 0xB9, with a fresh MideaInductionState, with or without
 * a parameter map.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaInductionState;

import java.util.Map;

/**
 * 多头炉
 */
public class MideaInduction extends ExDataDevice {
    public MideaInduction() {
        this.state = new MideaInductionState();
        this.deviceType = (byte) 0xB9;
    }

    public MideaInduction(Map<String, Object> params) {
        super(params);
        // Assigned after super(params), so these values replace whatever that constructor left in
        // either field.
        this.deviceType = (byte) 0xB9;
        this.state = new MideaInductionState();
    }
}

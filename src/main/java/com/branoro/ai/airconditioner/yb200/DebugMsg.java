package com.branoro.ai.airconditioner.yb200;

/**
 * A debug-message log of bounded size; the video screens only create it.
 */
public class DebugMsg {
    private final int capacity;

    public DebugMsg(int capacity) {
        this.capacity = capacity;
    }
}

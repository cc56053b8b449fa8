package com.branoro.ai.airconditioner.yb200;

import java.util.LinkedList;

/**
 * The last few debug messages, oldest dropped first once the capacity is reached.
 */
public class DebugMsg {
    private final int capacity;
    private final LinkedList<String> messages = new LinkedList<String>();

    public DebugMsg(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(String msg) {
        if (messages.size() >= capacity) {
            messages.removeFirst();
        }
        messages.addLast(msg);
    }
}

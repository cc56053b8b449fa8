/*
 * Thread base class that carries a handler for posting results, an argument bundle, and stop and
 * pause flags for subclasses to check.
 */
package com.branoro.msmartssk.system.thread;

import android.os.Bundle;
import android.os.Handler;

public class BaseThread extends Thread {

    public static final String NAME = "BaseThread";
    protected boolean isStopped = false;
    protected boolean isPaused = false;
    protected Handler mHandler;
    protected String name;

    protected Bundle argBundle;


    public BaseThread() {
    }

    public BaseThread(Handler handler, Bundle args) {
        this.mHandler = handler;
        this.name = NAME;
        argBundle = args;
    }


    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Only sets the flag; a subclass must read isPaused for it to have any effect.
     */
    public void pause() {
        isPaused = true;
    }

    public void reSume() {
        isPaused = false;
    }

    public void stopThread() {
        isStopped = true;
        // Interrupting wakes a thread blocked in sleep or wait so it can see the stop request.
        interrupt();
    }


}

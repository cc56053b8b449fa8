/*
 * Runs work on a shared cached thread pool: either a Runnable given to the constructor, run once,
 * or this object's own loop, which calls process() repeatedly while mRun is set. start() launches
 * a task only while mRun is clear, over() clears mRun and wakes a sleeping loop, and
 * sleep()/wake() park and release the loop when process() returns RESULT_MIS.
 */
package com.branoro.ai.b2b.common;

import com.branoro.ai.b2b.utility.HelperLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 运行基类
 */
public class Runner implements Runnable, IResult {
    private final static String TAG = "Runner";
    /**
     * Static, so every Runner shares one pool, which reuses idle threads and creates new ones when
     * none are free.
     */
    private static ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();
    private volatile boolean mRun = false;
    private boolean mSleep = false;
    /**
     * Records a wake() that arrives while the loop is not sleeping, so the next sleep() returns at
     * once instead of waiting.
     */
    private boolean mWoken = false;
    Runnable mRunnable = null;

    public Runner() {
    }

    public Runner(Runnable r) {
        this.mRunnable = r;
    }

    /**
     * Returning RESULT_END ends the loop after one call; a subclass overrides this to do one step
     * of work per call.
     */
    protected int process() {
        return RESULT_END;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Runner").append("<");
        sb.append(",mRun:").append(mRun);
        sb.append(",mSleep:").append(mSleep);
        sb.append(super.toString());
        sb.append(">");
        return sb.toString();
    }

    @Override
    public void run() {
        // Any result other than RESULT_MIS or RESULT_END calls process() again at once, and a
        // thrown exception is treated the same way.
        while (mRun) {
            try {
                int ret = process();
                if (ret == RESULT_MIS) {
                    sleep();
                } else if (ret == RESULT_END) {
                    break;
                }
            } catch (Exception e) {
                // ignored: keep looping while mRun is set
            }
        }
        HelperLog.log(TAG, "run", "over " + "mRun:" + mRun + " " + "this:" + this);
        // Also cleared after a RESULT_END break, so a later start() can launch the loop again.
        mRun = false;
    }

    public void start() {
        if (mRun == false) {
            mRun = true;
            final Runnable r = mRunnable;
            mCachedThreadPool.execute((r != null) ? new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // The finally block clears mRun even if the Runnable throws, so start()
                        // can run it again.
                        mRun = false;
                    }
                }
            } : this);
        }
    }

    public void over() {
        HelperLog.log(TAG, "over", "mRun:" + mRun + " " + "this:" + this);
        mRun = false;
        wake();
    }

    protected synchronized void wake() {
        mWoken = true;
        notify();
        mSleep = false;
    }

    /**
     * Blocks on this object's monitor until wake() notifies it, unless wake() or over() already
     * came since the last sleep. Only one waiting thread is released per wake().
     */
    protected synchronized void sleep() {
        try {
            if (mRun && !mWoken) {
                mSleep = true;
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mSleep = false;
            mWoken = false;
        }
    }
}

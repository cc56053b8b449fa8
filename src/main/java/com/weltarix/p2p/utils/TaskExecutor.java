/*
 * Wraps a one-thread ScheduledThreadPoolExecutor so tasks given to execute and executeDelayed all
 * run one at a time on a single daemon thread. start builds the pool once, and its thread factory
 * records the worker so isExecutorThread can tell a caller whether it already runs on that thread.
 */
package com.weltarix.p2p.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs posted tasks in order, now or after a delay. Nothing runs before
 * start().
 */
public class TaskExecutor {
    private ScheduledExecutorService executor;
    /**
     * Set by the pool's worker inside newThread and read from any caller thread, so it is
     * volatile; it stays null until the pool makes its thread.
     */
    private volatile Thread thread;

    public TaskExecutor() {
    }

    public synchronized void start() {
        // A second start returns at once, so the pool and its worker thread are made only once.
        if (executor != null) {
            return;
        }
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                thread = new Thread(r, "TaskExecutor");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void executeDelayed(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public boolean isExecutorThread() {
        return Thread.currentThread() == thread;
    }

    /**
     * Same answer as isExecutorThread; it only delegates.
     */
    public boolean isOnExecutorThread() {
        return isExecutorThread();
    }
}

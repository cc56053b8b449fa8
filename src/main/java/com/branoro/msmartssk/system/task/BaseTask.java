/*
 * Abstract task holding a protected name, with start and stop hooks that each subclass implements.
 */
package com.branoro.msmartssk.system.task;

/**
 * 后台任务，由 TaskService 启动和停止
 */
public abstract class BaseTask {

    protected String name;

    public abstract void startTask();

    public abstract void stopTask();
}

/*
 * Runs InternalRequest tasks on an executor and keeps, per Context, a list of InternalHandle
 * objects so callers can cancel the tasks tied to one Context or all of them. execute submits the
 * request, wraps it in a handle and files the handle under its Context in a synchronized
 * WeakHashMap, pruning handles that report shouldBeGarbageCollected. cancelRequests(Context)
 * removes that Context's list and cancels its handles, off the calling thread when a cancel pool
 * exists or when called on the main looper. cancelAllRequests does the same for every list under
 * the map lock. release shuts the pools down, after which submitting a task is rejected.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Looper;

import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description: 维护请求线程池和context
 * 1、维护线程池：缓冲线程池/单线程，并对外提供开始一个任务
 * 2、context与request映射 key: context value : request list
 */
public class InternalClient implements IRelease {

    private static final String TAG = "InternalClient";

    /**
     * Runs submitted requests: one worker in single-thread mode, otherwise a cached pool that
     * grows as needed. When there is no cancel pool, it also takes cancellation off the main
     * thread.
     */
    private ExecutorService mExecuteThreadPool;
    /**
     * Created only in single-thread mode, so cancel work does not queue behind the single worker
     * that may be busy with the very request being cancelled; null otherwise.
     */
    private ExecutorService mCancelThreadPool;
    /**
     * Weak keys let a Context be collected without an explicit cancel. The wrapper synchronizes
     * single calls, but compound steps and iteration lock the map itself.
     */
    private final Map<Context, List<InternalHandle>> requestMap;
    /**
     * This flag is static and holds the mode passed to the most recently built instance;
     * cancelRequests(Context) chooses its branch from this instance's own cancel pool.
     */
    private static boolean isSingleThread = false;

    public InternalClient(boolean isSingleThread) {
        InternalClient.isSingleThread = isSingleThread;
        /**
         * 初始化线程池
         */
        mExecuteThreadPool = isSingleThread ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
        mCancelThreadPool = isSingleThread ? Executors.newCachedThreadPool() : null;

        /**
         * 初始化context与request映射
         */
        requestMap = Collections.synchronizedMap(new WeakHashMap<>());
    }

    /**
     * 非阻塞函数，从map中移除，并停止所有相关线程
     *
     * @param context
     */
    public void cancelRequests(final Context context) {
        /**
         * context为空时记录错误并返回
         */
        if (context == null) {
            LogUtils.e("InternalClient", "Passed null Context to cancelRequests");
            return;
        }
        // The list is captured before the entry is removed, so its handles can still be cancelled
        // once the Context no longer maps to it.
        final List<InternalHandle> requestList = requestMap.get(context);
        synchronized (requestMap) {
            requestMap.remove(context);
        }
        // With a cancel pool the work always goes there; otherwise the calling thread decides.
        if (mCancelThreadPool != null) {
            mCancelThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    cancelRequests(requestList);
                }
            });
        } else {
            /**
             * 主线程时取消请求
              */
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Cancelling may block, so on the main thread it is handed to the execute pool; on
                // any other thread it runs inline.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        cancelRequests(requestList);
                    }
                };
                mExecuteThreadPool.submit(r);
            } else {
                cancelRequests(requestList);
            }
        }
    }

    /**
     * 阻塞函数，取消所有请求, 注意：不能放到主线程中操作
     *
     */
    private void cancelRequests(List<InternalHandle> requestList) {
        // A null list means nothing was filed under the Context, or its entry was already removed.
        if (requestList != null) {
            // Iterating a synchronized list needs its lock; execute's pruning loop takes the same
            // lock.
            synchronized (requestList) {
                for (InternalHandle requestHandle : requestList) {
                    requestHandle.cancel();
                }
            }
        }
    }

    /**
     * 非阻塞函数，取消所有请求
     */
    public void cancelAllRequests() {
        // Iterating values() of a synchronized map requires holding its lock. clear() runs while
        // the lock is still held.
        synchronized (requestMap) {
            for (List<InternalHandle> requestList : requestMap.values()) {
                /**
                 * 取消当前context下所有请求
                 */
                if (requestList != null) {
                    synchronized (requestList) {
                        for (InternalHandle requestHandle : requestList) {
                            requestHandle.cancel();
                        }
                    }
                }
            }
            requestMap.clear();
        }
    }

    /**
     * 执行提交一个任务
     *
     * @param context context用于管理请求，可以为空
     * @param request 请求
     * @return handle 请求句柄
     */
    public InternalHandle execute(Context context, InternalRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        // The request is queued before its handle is filed, so it may already be running or
        // finished when the handle is recorded.
        mExecuteThreadPool.submit(request);
        InternalHandle requestHandle = new InternalHandle(request);
        if (context != null) {
            List<InternalHandle> requestList;
            // Get-or-create is done under the map lock so that two threads cannot each create a
            // list for the same Context and lose one of them.
            synchronized (requestMap) {
                requestList = requestMap.get(context);
                if (requestList == null) {
                    requestList = Collections.synchronizedList(new LinkedList<InternalHandle>());
                    requestMap.put(context, requestList);
                }
            }
            // No explicit lock is needed here because the list wrapper synchronizes single calls.
            requestList.add(requestHandle);

            synchronized (requestList) {
                // Each execute drops handles whose shouldBeGarbageCollected returns true, which
                // keeps a long-lived Context's list from growing without bound.
                for (Iterator<InternalHandle> it = requestList.iterator(); it.hasNext(); ) {
                    InternalHandle currentHandle = it.next();
                    if (currentHandle.shouldBeGarbageCollected()) {
                        it.remove();
                    }
                }
            }
        }
        return requestHandle;
    }

    @Override
    public void release() {
        // shutdown lets queued tasks finish but rejects new ones, so execute must not be called
        // after release.
        if (mCancelThreadPool != null) {
            mCancelThreadPool.shutdown();
        }
        mExecuteThreadPool.shutdown();
        LogUtils.v("release");
    }


}

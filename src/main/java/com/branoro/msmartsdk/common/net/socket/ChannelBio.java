/*
 * Blocking channel base that keeps the address and receiver and starts at most one daemon reader
 * thread. The thread calls the subclass's receive with a one-second timeout while isOk holds, and
 * sleeps 20 ms between checks otherwise. Subclasses supply isOk, send and receive.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * 阻塞式通道基类：保存地址与接收者，并在init后由读线程循环调用receive，收到的数据交给接收者
 */
public abstract class ChannelBio implements Channel {
    private static final int RECEIVE_TIMEOUT = 1000;
    protected String mHost;
    protected int mPort;
    protected IReceiver mReceiver;
    private volatile Thread mReadThread;

    @Override
    public int init(String host, int port) {
        mHost = host;
        mPort = port;
        // 每个通道只有一个读线程，重复init不再创建
        synchronized (this) {
            if (mReadThread == null) {
                mReadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop();
                    }
                }, "ChannelBio-" + host + ":" + port);
                mReadThread.setDaemon(true);
                mReadThread.start();
            }
        }
        return 0;
    }

    private void readLoop() {
        // The loop runs only while this thread is still the registered one, so after uninit or
        // reinit an old thread stops at its next check even if a new one has started.
        while (mReadThread == Thread.currentThread()) {
            if (isOk()) {
                receive(RECEIVE_TIMEOUT);
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public int uninit() {
        // 读线程在下一次循环时退出
        mReadThread = null;
        return 0;
    }

    @Override
    public int reinit() {
        // Clearing the field first lets init create a fresh reader thread; the old one exits after
        // its current receive returns.
        uninit();
        return init(mHost, mPort);
    }

    @Override
    public boolean match(String host, int port) {
        return host != null && host.equals(mHost) && port == mPort;
    }

    @Override
    public void setReceiver(IReceiver receiver) {
        mReceiver = receiver;
    }

    @Override
    public String toString() {
        return "mHost:" + mHost + ",mPort:" + mPort;
    }
}

/*
 * Host:port transport contract; incoming data is handed to the IReceiver set by setReceiver.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * 通道接口，返回值0为成功
 */
public interface Channel {
    int init(String host, int port);

    int uninit();

    int reinit();

    boolean match(String host, int port);

    boolean isOk();

    int send(byte[] bytes);

    int receive(int timeoutMillis);

    void setReceiver(IReceiver receiver);
}

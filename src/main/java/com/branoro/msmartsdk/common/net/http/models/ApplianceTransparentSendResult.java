/*
 * Holds the reply string of a transparent send command, which getReply returns unchanged.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 透传指令的应答：reply 为加密的家电消息
 */
public class ApplianceTransparentSendResult implements Serializable {
    private String reply;

    public String getReply() {
        return reply;
    }
}

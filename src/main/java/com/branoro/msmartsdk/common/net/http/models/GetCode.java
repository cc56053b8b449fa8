/*
 * Holds the single code string from a consume-code reply.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 消费码（consume/getCode）
 */
public class GetCode implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}

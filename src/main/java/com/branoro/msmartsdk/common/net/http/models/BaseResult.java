package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * Envelope of a cloud reply: {"errorCode": .., "msg": .., "result": {..}}; errorCode 0 is success.
 */
public class BaseResult<T> implements Serializable {

    /**
     * Starts at -1 so a reply without an errorCode is not counted as succeeded.
     */
    private int errorCode = -1;
    private String msg;
    private T result;

    public BaseResult() {
    }

    public BaseResult(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public boolean isSucceed() {
        return errorCode == 0;
    }
}

/*
 * Generic response envelope holding an error code, a message and a typed result payload; isSucceed
 * treats only code 0 as success.
 */
package com.branoro.msmartssk.common.httpresult;

import java.io.Serializable;

public class ExBaseResult<T> implements Serializable {

    /**
     * Defaults to -1, so a freshly built instance reports failure until setErrorCode(0) is called.
     */
    private int code = -1;
    private String msg ;
    private T result;

    public ExBaseResult() {

    }

    public ExBaseResult(int errorCode, String msg) {
        this.code = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public boolean isSucceed() {
        return code == 0;
    }

    public void setErrorCode(int errorCode) {
        this.code = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(T result) {
        this.result = result;
    }

}

/*
 * Serializable error value with a code and a message, delivered through
 * MsmartSynthesisListener.onError.
 */
package com.branoro.msmartssk.common.exception;

import java.io.Serializable;

/**
 * 语音合成错误，code 见 ExCode
 */
public class SynthesisError implements Serializable {
    public int code;
    public String msg;

    public SynthesisError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

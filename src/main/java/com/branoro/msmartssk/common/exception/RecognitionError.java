/*
 * Serializable error value handed to MsmartRecognizerListener.onError. The constructor leaves
 * deviceType at 0, so it has to be set separately.
 */
package com.branoro.msmartssk.common.exception;

import java.io.Serializable;

/**
 * 语音识别错误，code 见 ExCode
 */
public class RecognitionError implements Serializable {
    public int code;
    public String msg;
    public String deviceId;
    public byte deviceType;

    public RecognitionError(int code, String msg, String deviceId) {
        this.code = code;
        this.msg = msg;
        this.deviceId = deviceId;
    }
}

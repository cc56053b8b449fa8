package com.branoro.msmartsdk.common.exception;

/**
 * Error of an SDK call: a code and its message (by default the one Code gives for the code).
 */
public class MSmartError extends RuntimeException {

    private final int mErrorCode;
    private final String mErrorMsg;

    public MSmartError(int errorCode) {
        this(errorCode, Code.getCodeMessage(errorCode));
    }

    public MSmartError(int errorCode, String errorMsg) {
        super(errorMsg);
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return "MSmartError{errorCode=" + mErrorCode + ", errorMsg=" + mErrorMsg + "}";
    }
}

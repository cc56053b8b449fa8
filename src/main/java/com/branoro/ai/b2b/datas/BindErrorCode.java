/*
 * Lists binding results, each pairing a numeric code with a readable message, and maps a raw code
 * back to its constant.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;

public enum BindErrorCode implements Serializable {
    /**
     * OK carries code 0 and the text "0" rather than a message.
     */
    OK(0, "0"),
    FIND_AP_FAILED(100, "寻找热点失败"),
    MSC_CONFIGURE_FAILED(101, "配置快连设备失败"),
    JD_CODE_WITH_AP_DEVICE(102, "二维码与家电不匹配"),
    GET_QRCODE_FAIL(103,"获取二维码信息失败");

    private int mErrorCode;

    private String mContent;

    BindErrorCode(int errorCode, String content) {
        this.mErrorCode = errorCode;
        this.mContent = content;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, or
     * null if none does. For example, 103 gives GET_QRCODE_FAIL and 999 gives null.
     */
    public static BindErrorCode getBindErrorCodeEntity(int errorCode) {
        BindErrorCode entity = null;
        BindErrorCode[] errorCodes = BindErrorCode.values();
        for (BindErrorCode errorCodeTemp : errorCodes) {
            if (errorCodeTemp.getErrorCode() == errorCode) {
                entity = errorCodeTemp;
                break;
            }
        }
        return entity;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "errorCode=" + mErrorCode + ", content='" + mContent + "'}";
    }
}

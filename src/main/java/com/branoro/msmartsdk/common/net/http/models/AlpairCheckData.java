/*
 * Plain holder for the two top-level reply fields, read directly instead of through BaseResult's
 * errorCode and msg.
 */
package com.branoro.msmartsdk.common.net.http.models;

/**
 * 合作方空气设备查询的应答（不使用 BaseResult 的应答格式）：{"errcode":..,"errmsg":..}
 */
public class AlpairCheckData {
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}

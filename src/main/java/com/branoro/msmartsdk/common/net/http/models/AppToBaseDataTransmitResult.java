/*
 * Holds the returnData string from an app-to-base data transmission reply.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class AppToBaseDataTransmitResult implements Serializable {
    private String returnData;

    public String getReturnData() {
        return returnData;
    }
}

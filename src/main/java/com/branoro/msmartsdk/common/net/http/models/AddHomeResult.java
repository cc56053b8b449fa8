/*
 * Holds the add-family reply: the new family's number, and its id returned as a Long.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class AddHomeResult implements Serializable {
    private String homegroupId;
    private String number;

    public Long getHomeId() {
        // A missing or non-numeric homegroupId makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(homegroupId);
    }

    public String getNumber() {
        return number;
    }
}

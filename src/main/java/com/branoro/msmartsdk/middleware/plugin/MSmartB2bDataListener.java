/*
 * Callback pair that reports B2B request results, tagged with the caller's cmdID.
 */
package com.branoro.msmartsdk.middleware.plugin;

public interface MSmartB2bDataListener {
    void onSuccess(int cmdID, String msg);
    void onFailure(int cmdID, String msg);
}

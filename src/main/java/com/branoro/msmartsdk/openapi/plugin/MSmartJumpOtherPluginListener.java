package com.branoro.msmartsdk.openapi.plugin;

/**
 * Asks the app to open another plug-in; data comes from the plug-in page.
 */
public interface MSmartJumpOtherPluginListener {
    void JumpOtherPlugin(String data);
}

/*
 * A single callback that hands over the created CardWebView.
 */
package com.branoro.msmartsdk.middleware.plugin;

/**
 * 插件页面的 WebView 建好后回调
 */
public interface CardFragmentEventCallback {

    void onViewCreated(CardWebView webView);
}

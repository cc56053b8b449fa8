/*
 * WebView set up for card pages, with JavaScript and DOM storage on, zoom off, and network images
 * held back until a page finishes. It accepts only its own inner client classes and throws for any
 * other WebViewClient or WebChromeClient. URL loads are offered first to an optional callback, and
 * load time is logged per page. A load error stops and blanks the page and reports the URL to an
 * optional error listener.
 */
package com.branoro.ai.b2b.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.ai.b2b.utility.HelperLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CardWebView extends WebView {
    private final static String TAG = "CardWebView";

    private CallBackInterface callBackInterfaceListener;
    private PageErrorInterface pageErrorInterfaceListener;
    private Context mContext;
    private long startTimeMillis = 0;
    /**
     * Last vertical scroll offset reported by onScrollChanged, or -1 until the first scroll.
     */
    public int top = -1;

    /**
     * The superclass gets the application context, while mContext keeps the one passed in.
     */
    public CardWebView(Context context) {
        super(context.getApplicationContext());
        mContext = context;
        initUI();
    }

    public CardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public CardWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI();
    }

    private void initUI() {
        setWebViewClient(new MideaWebViewClient());
        setWebChromeClient(new MideaWebChromeClient());
        initSettings();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    public void setWebViewClient(MideaWebViewClient client) {
        super.setWebViewClient(client);
    }

    public void setWebChromeClient(MideaWebChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * Runs a page-side bridge call, drops the URL callback, clears the cache and child views, then
     * destroys the view. The error listener stays set, and the view must not be used afterwards.
     */
    public void release() {
        this.loadUrl("javascript:"+"mdSmartios.bridge.setAndroidGoBack()");
        this.callBackInterfaceListener = null;
        this.clearCache(true);
        this.removeAllViews();
        this.destroy();
    }

    /**
     * The cast selects the narrower overload at compile time, which calls the superclass, so this
     * does not recurse.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof MideaWebViewClient) {
            setWebViewClient((MideaWebViewClient) client);
            return;
        }
        throw new IllegalArgumentException("please use MideaWebViewClient");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof MideaWebChromeClient) {
            setWebChromeClient((MideaWebChromeClient) client);
            return;
        }
        throw new IllegalArgumentException("please use MideaWebChromeClient");

    }

    /**
     * Images stay blocked until onPageFinished lifts the block, so text can render first. Access
     * from file URLs is turned off on API 16 and later, where these settings exist.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initSettings() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    public interface CallBackInterface {
        boolean callFunction(String url);
    }

    public interface PageErrorInterface{
        void pageError(String url);
    }

    public class MideaWebViewClient extends WebViewClient {

        /**
         * Any certificate error cancels the load instead of continuing it.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /**
         * With a callback set, its return value decides the outcome: false lets the WebView load
         * the URL, true stops it. Without a callback, every URL loads in place.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != callBackInterfaceListener) {
                return callBackInterfaceListener.callFunction(url);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startTimeMillis = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Zero means onPageStarted has not run, so no duration is logged. For example, a start
            // at 1000 ms and a finish at 1350 ms logs 350 ms.
            if (startTimeMillis != 0) {
                HelperLog.i(TAG, "[" + url + "], WebViewLoadTime: " + (System
                        .currentTimeMillis()
                        - startTimeMillis) + " ms");
            }

            super.onPageFinished(view, url);
            // Lifts the image block set in initSettings, after every finished page and not only
            // the first.
            getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            // Stops and blanks the failed page before passing the failing URL to the error
            // listener.
            super.onReceivedError(view, 0, null, null);
            view.stopLoading();
            view.clearView();
            if(pageErrorInterfaceListener != null){
                pageErrorInterfaceListener.pageError(failingUrl);
            }
        }
    }

    /**
     * Ignores progress updates.
     */
    public static class MideaWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
    }


    public void setCallBackInterface(CallBackInterface callBackInterface) {
        this.callBackInterfaceListener = callBackInterface;
    }

    public void setPageErrorInterfaceListener(PageErrorInterface pageErrorInterfaceListener) {
        this.pageErrorInterfaceListener = pageErrorInterfaceListener;
    }
    /**
     * Any failure, such as the field being absent, is printed and otherwise ignored.
     */
    public void enablecrossdomain(){
        // Registers http and https as local schemes through the hidden WebViewCore
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field.setAccessible(true);
            Object webviewcore = field.get(this);
            Method method = webviewcore.getClass().getDeclaredMethod("nativeRegisterURLSchemeAsLocal",new Class[]{String.class});
            method.setAccessible(true);
            method.invoke(webviewcore,"http");
            method.invoke(webviewcore,"https");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}

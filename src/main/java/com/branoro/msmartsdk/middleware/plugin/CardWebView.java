/*
 * A WebView subclass that configures itself when built, accepts only its own nested client types,
 * and reports navigation and page completion to an optional listener. Each constructor stores the
 * context, then installs both clients and the settings. Page loads run in order: onPageStarted
 * records a start time, and onPageFinished logs the elapsed time, turns network images back on and
 * tells the listener once progress is 100. Tel links and one other scheme go to an external app
 * through a view intent. Other URLs are reported to the listener and loaded in place. A nested
 * bridge class keeps string key-value pairs in a private SharedPreferences file.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView APIs
 */
public class CardWebView extends WebView {

    /**
     * Instance field rather than static, so the nested client reads it through the enclosing
     * instance.
     */
    private final String TAG = "CardWebView";
    /**
     * Must be assigned before initUI runs, because initSettings reads the cache directory from it.
     */
    private Context mContext;
    // JS回调接口
    private JsCallInterface mJsCallInterface;
    //页面加载时间
    private long startTimeMillis = 0;
    /**
     * Optional listener. While it is null, shouldOverrideUrlLoading returns false for every URL
     * and page-finish events are not forwarded.
     */
    private CallBackInterface callBackInterfaceListener;

    /**
     * Each constructor sets mContext before calling initUI. Swapping the two lines would throw a
     * NullPointerException in initSettings.
     */
    public CardWebView(Context context) {
        super(context);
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

    /**
     * Sets up both clients, then the settings. initSettings also creates the JS bridge object that
     * getJsCallInterface returns.
     */
    private void initUI() {
        setWebViewClient(new MideaWebViewClient());
        setWebChromeClient(new MideaWebChromeClient());
        initSettings();
    }

    /**
     * 获取WebView的JS回调对象
     */
    public JsCallInterface getJsCallInterface() {
        // Returns null until initSettings has run. After that it returns the same instance every
        // time.
        return mJsCallInterface;
    }

    /**
     * Typed overload that the generic override below forwards to after its type check. Only this
     * overload calls the framework setter.
     */
    public void setWebViewClient(MideaWebViewClient client) {
        super.setWebViewClient(client);
    }

    public void setWebChromeClient(MideaWebChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * 释放WebView
     */
    public void release() {
        // Clears child views before destroying the WebView. The view must not be used after this
        // call.
        removeAllViews();
        destroy();
    }

    /**
     * Any client that is not the nested view client type throws IllegalArgumentException.
     * Otherwise the cast selects the typed overload, which hands the client to the framework.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof MideaWebViewClient) setWebViewClient((MideaWebViewClient) client);
        else throw new IllegalArgumentException("please use MideaWebViewClient");
    }

    /**
     * Same gate as setWebViewClient: only the nested chrome client type is accepted, and anything
     * else throws.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof MideaWebChromeClient) setWebChromeClient((MideaWebChromeClient) client);
        else throw new IllegalArgumentException("please use MideaWebChromeClient");
    }


    /**
     * WebView的配置
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void initSettings() {
        // Version checks below use raw API levels: 11, 16 and 19.
        WebSettings webSettings = getSettings();
        //远程调试
        if (Build.VERSION.SDK_INT >= 19) {
            // Static call, so it enables remote debugging for every WebView in the process, not
            // just this one.
            setWebContentsDebuggingEnabled(true);
        }
        // 运行Javascript
        webSettings.setJavaScriptEnabled(true);
        //支持js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缩放
        webSettings.setSupportZoom(false);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);

        // Network images are blocked here and unblocked in onPageFinished. Text can render before
        // images are fetched.
        webSettings.setAllowFileAccess(true);
        // Network images stay blocked until the page has finished loading
        webSettings.setBlockNetworkImage(true);

        webSettings.setSavePassword(false);

        //启用应用缓存
        webSettings.setAppCacheEnabled(true);
        // The app cache is kept in the app's own cache directory.
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        //开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启database storage API功能
        webSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19 the database path is set explicitly to a private app directory named
            // database.
            String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dir);
        }

        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Remove unused interfaces
        removeJavascriptInterface("accessibility");
        // Removes the named JavaScript interfaces so page script cannot reach them.
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
        //init JSInterface
        mJsCallInterface = new JsCallInterface(mContext);
    }

    /**
     * Replaces any earlier listener. Passing null turns off URL interception and finish callbacks.
     */
    public void setCallBackInterface(CallBackInterface callBackInterface) {
        callBackInterfaceListener = callBackInterface;
    }

    public interface CallBackInterface {
        /**
         * Called with each intercepted URL that is not handed to an external app. The WebView then
         * loads that URL itself.
         */
        void callFunction(final String url);

        /**
         * Called from onPageFinished only when the view reports progress 100.
         */
        void callPageFinish();
    }

    public static class MideaWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //do nothing
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs level, source, line and message under the tag [WebView]. The base class decides
            // the return value.
            String message = consoleMessage.message();
            int lineNumber = consoleMessage.lineNumber();
            String sourceID = consoleMessage.sourceId();
            ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
            Log.i("[WebView]", String.format("[%s] sourceID: %s lineNumber: %d message: %s", messageLevel, sourceID, lineNumber, message));
            return super.onConsoleMessage(consoleMessage);
        }
    }


    public class MideaWebViewClient extends WebViewClient {

        /**
         * @param view WebView
         * @param url  TheUrl
         * @return true if the URL was handed to an external app
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // URLs containing the marker string are not intercepted and load normally. The scheme
            // is the text before the first colon, compared case-insensitively. For example,
            // TEL:123 gives TEL, which matches tel.
            if ((callBackInterfaceListener != null) && !url.contains("logToIOS")) {
                if (((url.indexOf(":") != -1) && url.substring(0, url.indexOf(":")).equalsIgnoreCase("tel"))) {
                    try {
                        // Any exception from starting the activity, such as no app handling the
                        // scheme, is dropped. The method still returns true, so the WebView never
                        // loads the URL.
                        webStartActivity(url);
                    } catch (Exception e) {
                        // no app can handle the URL
                    }
                    return true;
                } else if (((url.indexOf(":") != -1) && url.substring(0, url.indexOf(":")).equalsIgnoreCase("mqqwpa"))) {
                    try {
                        webStartActivity(url);
                    } catch (Exception e) {
                        // no app can handle the URL
                    }
                    return true;
                }

                callBackInterfaceListener.callFunction(url);

                return false;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only ever overwritten, never reset. A later finish event measures from the most
            // recent start.
            startTimeMillis = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Zero means no page has started yet, so no load time is logged.
            if(startTimeMillis != 0){
                LogUtils.i(TAG, "["+url+"], WebViewLoadTime: "+(System.currentTimeMillis()-startTimeMillis)+" ms");
            }
            super.onPageFinished(view, url);
            LogUtils.d(TAG, "callPageFinish: " + view.getProgress());
            // Lifts the image block set in initSettings. Every finish event does this, whatever
            // the progress.
            getSettings().setBlockNetworkImage(false);

            if ((callBackInterfaceListener != null) && (view.getProgress() == 100))
                callBackInterfaceListener.callPageFinish();
        }
    }

    /**
     * @brief The JavaScript calls the interfaces provided by the interface class.
     */
    class JsCallInterface {
        /**
         * Name of the private SharedPreferences file that all bridge methods read and write.
         */
        private static final String CACHE_FILE_NAME = "web_cache";
        private Context mContext;

        public JsCallInterface(Context context) {
            mContext = context;
        }

        /**
         * @param key  Data key
         * @param data Data content
         */
        @JavascriptInterface
        public void saveJsData(String key, String data) {
            // An empty or null key or value is rejected without writing. Use removeJsData to
            // delete a key.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
                LogUtils.i("save js data err: [%s  %s]", key, data);
                return;
            }
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, data);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read straight after sees the new value.
            editor.apply();
        }

        /**
         * @param key   Data key
         * @param value Default value, when can not find the corresponding data, this value will be returned.
         * @return Corresponding value
         */
        @JavascriptInterface
        public String getJsData(String key, String value) {
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            // Returns the given default when the key is absent.
            return sp.getString(key, value);
        }

        /**
         * @param key The key of the data that needs to be removed
         * @brief Remove cache data
         */
        @JavascriptInterface
        public void removeJsData(String key) {
            // An empty or null key is logged and ignored.
            if (TextUtils.isEmpty(key)) {
                LogUtils.i("save js data err: null key value!");
                return;
            }
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }

        /**
         * @brief Get all cached data
         * @return A copy of the original data (support empty)
         */
        @JavascriptInterface
        public Map<String, String> getAllJsData() {
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            Map<String, ?> map = sp.getAll();
            // Each stored value is turned into a string with toString, so the result is a fresh
            // map of strings. An empty file gives an empty map.
            Map<String, String> jsMap = new HashMap<String, String>(map.size());
            for (String key : map.keySet()) {
                jsMap.put(key, map.get(key).toString());
            }
            return jsMap;
        }
    }

    // Registers http and https as local URL schemes through the hidden WebViewCore.
    public void enablecrossdomain() {
        // Reads a private field by reflection, then calls a method on that object for http and
        // https. If the field or method is missing, the exception is caught and printed, and
        // nothing changes.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field.setAccessible(true);
            Object webviewcore = field.get(this);
            Method method = webviewcore.getClass().getDeclaredMethod("nativeRegisterURLSchemeAsLocal", String.class);
            method.setAccessible(true);
            method.invoke(webviewcore, "http");
            method.invoke(webviewcore, "https");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open the URL with an external app.
    private void webStartActivity(String url) {
        // Returns without doing anything for a null context or an empty URL. An exception from
        // startActivity reaches the caller, which catches it.
        if (mContext == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        mContext.startActivity(intent);
    }
}

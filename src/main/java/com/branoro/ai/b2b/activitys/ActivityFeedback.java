/*
 * Hosts a web forum feedback page in a WebView and keeps the page's forum session in step with the
 * app account. A signed-out user is sent to ActivityLogin first, and onActivityResult then logs
 * the page in or closes the screen. beforeState records the last account state seen, and onResume
 * compares it with the current state so it reloads only on a change. The WebViewClient redirects
 * one page to the new-thread form and, when a feedback form finishes loading, pushes phone and app
 * details into the page's JavaScript bridge.
 */
package com.branoro.ai.b2b.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.MiscUtils;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedback extends ActivityMBase{

    private WebView mWebView;
    private CommonTopBar mTopBar;
    public final static String TYPE = "type";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String URL = "url";
    private LinearLayout mMainLayout;

    private ProgressBar mProgressBar;
    private View mErrorView;
    private String token;
    private String pushId;
    private View reload;
    private int mType;
    /**
     * Set in onPageStarted and read in onPageFinished to log load time; 0 means no page has
     * started yet.
     */
    private long startTimeMillis = 0;//是否获取加载时间
    public final static String BBS_BASE_URL = "http://forum.example/";
    /**
     * Values for beforeState. LOGIN_RETURN marks a return from the login screen, so the next
     * onResume only records the state and does not load.
     */
    private static final int NONE = 10;
    private static final int LOGIN = 11;
    private static final int LOGOUT = 12;
    private static final int LOGIN_RETURN = 13;
    private int beforeState = NONE;

    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        getCommonTopBar().setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                finish();
            }
        });

        mErrorView = findViewById(R.id.loading_error);
        reload = findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                mErrorView.setVisibility(View.GONE);
            }
        });
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        mMainLayout = (LinearLayout) findViewById(R.id.main_container);
        mTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }
        });

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Sets an 8 MB app cache (1024 * 1024 * 8 = 8388608 bytes), kept in the app's cache
        // directory.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HelperLog.i("ActivityBind","type="+mType+"DID="+token+"get URL:"+url);
                // Any URL containing mmsmart.php is swapped for the new-thread form URL, which
                // carries &feedback=yes; returning true cancels the original load.
                if(url.indexOf("mmsmart.php") != -1){
                    String urlFormatted = BBS_BASE_URL+"forum.php?mod=post&action=newthread&fid=40&typeid=3&mtype=1&mobile=2&feedback=yes&ftype=1";
                    mWebView.loadUrl(urlFormatted);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(startTimeMillis != 0){
                    LogUtils.i(ActivityMBase.class.getSimpleName(), "[" + url + "], WebViewLoadTime: " + (System.currentTimeMillis() - startTimeMillis) + " ms");
                }
                super.onPageFinished(view, url);
                // Only pages whose URL contains &feedback=yes receive the device details, passed
                // as one JSON string argument to bridge.getPhoneInfo.
                if (url.indexOf("&feedback=yes") != -1) {
                    JSONObject deviceParam = new JSONObject();
                    try {
                        deviceParam.put("phoneBrand", MiscUtils.getBrand());
                        deviceParam.put("phoneType", MiscUtils.getModel());
                        deviceParam.put("osVersion", MiscUtils.getRelease());
                        deviceParam.put("AppVersion", MiscUtils.getAppVersion(MainApplication.getApplicationInstance()));
                        mWebView.loadUrl("javascript:bridge.getPhoneInfo('" + deviceParam.toString() + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startTimeMillis =  System.currentTimeMillis();
                super.onPageStarted(view, url, favicon);
            }

            // Stops and blanks the page and shows the error view; its reload button reloads the
            // page and hides the view again.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, 0, null, null);
                view.stopLoading();
                view.clearView();
                mErrorView.setVisibility(View.VISIBLE);
            }

        });
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar is hidden at 100 and shown for any other value, so each new load brings
                // it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // When signed out, loading waits for the login screen to return. When signed in, the
        // profile page opens; a third-party account uses the nickname form when its user info is
        // found and the account-based URL otherwise.
        if (!MainApplication.isAccountLogined()){
            Intent intent=new Intent(this, ActivityLogin.class);
            startActivityForResult(intent, USER_FOR_LOGIN);
        } else {
            String url = null;
            // Uri.encode leaves @ unescaped, so an email-style account name keeps its @ in the
            // query.
            url = BBS_BASE_URL + "home.php?mod=space&mjuid=" + MainApplication.getAccountId() + "&username=" + Uri.encode(MainApplication.getAccountName(), "@") + "&do=profile&mycenter=1&mobile=2&mtype=1";
            if (MainApplication.isThirdLogin()){
                DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
                if (user != null)
                    url = String.format("%shome.php?mod=space&username=%s&do=profile&mycenter=1&mobile=2&mtype=1&usertype=3", BBS_BASE_URL, Uri.encode(user.mNickName));
            }
            mWebView.loadUrl(url);
        }
        mTopBar.setTitle("问题反馈");
        HelperLog.i("ActivityBind", "type="+mType+"DID="+token+"get URL:");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Example: signed in at start, NONE becomes LOGIN and the login URL loads. If the account
        // signs out and the screen resumes, LOGIN with no account loads the logout URL and stores
        // LOGOUT. After a return from the login screen, the state is only recorded, because
        // onActivityResult has already loaded the page or closed the screen.
        if (beforeState == LOGIN_RETURN) {
            beforeState = MainApplication.isAccountLogined() ? LOGIN : LOGOUT;
        } else if (beforeState == NONE){
            beforeState = MainApplication.isAccountLogined() ? LOGIN : LOGOUT;
            loadData(false);
        } else if (beforeState == LOGIN && !MainApplication.isAccountLogined()){
            loadData(true);
            beforeState = LOGOUT;
        } else if (beforeState == LOGOUT && MainApplication.isAccountLogined()){
            loadData(false);
            beforeState = LOGIN;
        }
    }
    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before it is destroyed, and the reference is
        // dropped.
        mMainLayout.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }
    /**
     * Back closes the screen instead of stepping through the web history.
     */
    @Override public void onBackPressed(){
        finish();
    }
    private void loadUrl(){
        if (beforeState == NONE
                || beforeState == LOGIN_RETURN
                || (MainApplication.isAccountLogined() && beforeState == LOGOUT)
                || (!MainApplication.isAccountLogined() && beforeState == LOGIN))
            loadData(!MainApplication.isAccountLogined() && beforeState == LOGIN);

    }

    /**
     * Clears history, then picks the URL. When signed in, it builds the forum login URL from the
     * account, or the userid and nickname form for a third-party account with known user info.
     * When signed out, cleanLogin selects the logout URL and otherwise the mmsmart.php page; each
     * signed-out URL gets a random number as its r parameter.
     */
    private void loadData(boolean cleanLogin){
        mWebView.clearHistory();
        if (MainApplication.isAccountLogined()){
            String acount = MainApplication.getAccountName();
            String acountPsw = MainApplication.getAccountPwd();
            String url = BBS_BASE_URL + "member.php?mod=logging&action=login&mj_login=1&type=1&mjuid=" + MainApplication.getAccountId() + "&" + "username=" + Uri.encode(acount, "@") + "&password=" + Uri.encode(acountPsw);
            if (MainApplication.isThirdLogin()){
                DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
                if (user != null)
                    url = String.format("%smember.php?mod=logging&action=login&mj_login=1&type=1&userid=%s&username=%s&usertype=3&nickname=%s", BBS_BASE_URL, MainApplication.getUserId_2(), Uri.encode(MainApplication.getAccountName(), "@"), Uri.encode(user.mNickName));
            }
            // the login url carries the password, so it is not logged
            HelperLog.i(ActivityMBase.class.getSimpleName(), "loadUrl");
            mWebView.loadUrl(url);
        }else{
            if (cleanLogin){
                mWebView.loadUrl(BBS_BASE_URL + "member.php?mod=logging&action=logout&mtype=1&r=" + new Random().nextDouble());
            } else {
                mWebView.loadUrl(BBS_BASE_URL + "mmsmart.php?mtype=1&r=" + new Random().nextDouble());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from login sets LOGIN_RETURN, so the next onResume does not load again; a
        // login that does not return RESULT_OK closes this screen.
        if (requestCode == USER_FOR_LOGIN) {
            beforeState = LOGIN_RETURN;
            if (resultCode == RESULT_OK) {
                HelperLog.e(ActivityMBase.class.getSimpleName(), "login success.");
                mWebView.clearHistory();
                showStringMsg(R.string.login_success);
                loadData(false);
            } else {
                finish();
            }
        }
    }
}

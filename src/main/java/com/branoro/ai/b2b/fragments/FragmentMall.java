/*
 * Hosts the mall web pages in a WebView and steers every link, login request and page event the
 * pages raise. Clicked URLs are sorted in shouldOverrideUrlLoading: share pages load in place,
 * some links go to outside apps or the dialer, and login links start either the login screen or a
 * signed auto-login. autoLoginTmall asks the SDK server manager for a token, then a code, and
 * posts a signed form to the mall auth endpoint inside the WebView. A broadcast receiver,
 * registered from onCreate to onDestroy on the top-level mall only, triggers that auto-login or a
 * cookie-clearing logout. isChildMall and getUrl are the hooks that switch between the top-level
 * tab and a nested mall screen.
 */
package com.branoro.ai.b2b.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityBindMobile;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.UpdateUtil;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class FragmentMall extends FragmentMBase {

    /**
     * Everything after "callbackurl=" in an intercepted login link; autoLoginTmall reads the copy
     * kept in MainApplication, not this field.
     */
    private String mLurl;
    /**
     * Values of the "type" extra in the receiver's broadcast; any other value, including the
     * default 0, is ignored.
     */
    public static final int RURL_TMALL = 8;
    public static final int OUTLOGIN_TMALL = 9;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Set in onPageStarted; onPageFinished logs the elapsed time only while it is non-zero.
     */
    private long startTimeMillis = 0;
    /**
     * Appended to the inner MD5 hash when building the auto-login sign.
     */
    private static final String SALT = "YOUR_SIGN_SALT";
    private CommonTopBar mTopbar;
    private MSmartServerManager mSmartServerManager;
    /**
     * Target taken from an intercepted login page; while it is non-null, further login-page links
     * are swallowed, and onActivityResult clears it.
     */
    private String mReloadUrl = null;
    private static final String TAG = FragmentMall.class.getSimpleName();
    private View mErrorView;
    private View reload;
    protected String mTitle = null;
    private static final String LOGIN_TAG = "action=login";
    /**
     * Makes the auto-login in onSelected run only on the first selection of this tab.
     */
    private boolean isFirstSelect = false;
    /**
     * Set by the logout broadcast so the page that finishes after the logout call is followed by
     * the mall home page.
     */
    private boolean mLoadMallAfterLogout = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_infos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTopbar = (CommonTopBar)view.findViewById(R.id.common_top_bar);
        mSmartServerManager = MSmartSDK.getInstance().getServerManager();
        if (mTitle == null) {
            mTopbar.setTitle(R.string.main_title_mall);
        } else {
            mTopbar.setTitle(mTitle);
        }
        mTopbar.showRightBut(View.GONE);
        mTopbar.showTmpBut(View.GONE);
        mErrorView = view.findViewById(R.id.loading_error);
        reload = view.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nested mall retries its current page, while the top-level mall restarts from
                // its fixed entry URL.
                if (isChildMall()) {
                    mWebView.reload();
                } else {
                    mWebView.loadUrl("http://mall.example/?&mtag=10017.2.1");
                }
                mErrorView.setVisibility(View.GONE);
            }
        });
        mTopbar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            @Override
            public void leftClick() {
                // Back walks the WebView history first; only a nested mall closes its activity
                // once the history is empty.
                if (mWebView.canGoBack()) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.goBack();
                } else {
                    if (isChildMall()){
                        finishActivity();
                    }
                }
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        String ua = mWebView.getSettings().getUserAgentString() ;
        // Appends the app version name to the user agent, so every page request carries it.
        mWebView.getSettings().setUserAgentString(ua+" meiju/"+ UpdateUtil.getVersionName(getActivity()));
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.requestFocus();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                HelperLog.d("kis","rul0  "+url);
                HelperLog.d("kis","rul1  "+mWebView.getUrl());
                // Logs at most the first 50 characters of the URL.
                HelperLog.i("share_test", "load Url="+url.substring(0,url.length()>50?50:url.length()-1));
                // These share hosts return false so the WebView loads them itself; any other URL
                // is handled here and returns true.
                if (url.contains("share.baidu.com")) {
                    HelperLog.i("share_test", "share Url1="+url.substring(0,url.length()>50?50:url.length()-1));
                    return false;
                } else if (url.contains("share.v.t.qq.com") || url.contains("qq.com/share/share.php")) {
                    HelperLog.i("share_test", "share Url2="+url.substring(0,url.length()>50?50:url.length()-1));
                    return false;
                } else if (url.contains("service.weibo.com/share/")) {
                    HelperLog.i("share_test", "share Url3="+url.substring(0,url.length()>50?50:url.length()-1));
                    return false;
                } else if (url.contains("sinaweibo://browser?") || url.contains("weibo.com/widget/public/login.php")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url.toString());
                    intent.setData(uri);
                    Activity act = getActivity();
                    if(act != null && !act.isFinishing()) {
                        act.startActivity(intent);
                    }
                    view.goBack();
                    return true;
                } else if (url.contains(LOGIN_TAG)) {
                    if (!MainApplication.isAccountLogined()) {
                        String[] strs = url.split("callbackurl=");
                        if (strs.length > 1) {
                            mLurl = url.split("callbackurl=")[1];
                            MainApplication.setmLurl(mLurl);
                            Intent intent = new Intent(getActivity(), ActivityLogin.class);
                            intent.putExtra("is_mall_auto_login", true);
                            // The host activity is finished after the login screen starts, so the
                            // mall is rebuilt after login.
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else {
                            UiUtils.showShortToast(getActivity(), getResources().getString(R.string.web_warn));
                        }
                    } else {
                        autoLoginTmall(false);
                    }
                    return true;
                }
                HelperLog.d("kis","rul2  "+MainApplication.getmLurl());
                if (url.indexOf(":") != -1 && url.contains("Login.html?type=userAppLogin")) {
                    if (mReloadUrl != null) {
                        return true;
                    }
                    // keep the "url" parameter of the login page to reload it after logging in
                    int urlstart = url.indexOf("&url=");
                    mReloadUrl = null;
                    if(urlstart > 0) {
                        mReloadUrl = url.substring(urlstart + 5);
                    }
                    urlstart = mReloadUrl != null ? mReloadUrl.indexOf("&") : -1;
                    if (urlstart > 0) {
                        mReloadUrl = mReloadUrl.substring(0, urlstart);
                    }
                    startLoginActivity();
                    return true;
                } else if (url.indexOf(":") != -1 && url.substring(0,url.indexOf(":")).equalsIgnoreCase("tel")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // no app can handle the URL
                    }
                    return true;
                } else {
                    // The top-level mall keeps only its bare home URL in place and opens every
                    // other link on a new mall screen, while a nested mall follows links itself.
                    if (isChildMall() || StringUtil.equals(url, "http://mall.example/?")) {
                        view.loadUrl(url);
                    } else {
                        startActivity(MangerFrgamentActivity.actionMallFrgament(getActivity(), url, null));
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // The flag is cleared before loading home, so that page's own finish event goes
                // through the normal path instead of looping.
                if (mLoadMallAfterLogout) {
                    mLoadMallAfterLogout = false;
                    view.loadUrl("http://mall.example");
                    return;
                }
                Activity act = getActivity();
                // Skips top-bar updates once the fragment is detached or its activity is
                // finishing.
                if(act != null && !act.isFinishing()) {
                    if (startTimeMillis != 0L) {
                        HelperLog.i(TAG, "[" + url + "], WebViewLoadTime: " + (System.currentTimeMillis() - startTimeMillis) + " ms");
                    }
                    super.onPageFinished(view, url);
                    // A nested mall always shows back and refresh, plus a close button once it has
                    // history. The top-level mall shows back and refresh only when there is
                    // history.
                    if (isChildMall()) {
                        if (mWebView.canGoBack()) {
                            mTopbar.setLeftSecond(getString(R.string.close), closeListener);
                        } else {
                            mTopbar.setLeftSecond(null, null);
                        }
                        mTopbar.showLeftBut(View.VISIBLE);
                        showRefreshButton();
                    } else {
                        if (mWebView.canGoBack()) {
                            showRefreshButton();
                            mTopbar.showLeftBut(View.VISIBLE);
                        } else {
                            hideRefreshButton();
                            mTopbar.showLeftBut(View.GONE);
                        }
                    }
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Starts the timer that onPageFinished reports for this load.
                startTimeMillis = System.currentTimeMillis();
                if (!TextUtils.isEmpty(url)) {
                    // These two page paths override the top-bar title and show refresh as soon as
                    // they start loading.
                    if (url.contains("customerService/html/Schedule.html")) {
                        mTopbar.setTitle(getString(R.string.schedule_query));
                        showRefreshButton();
                    } else if (url.contains("consumptive/")) {
                        mTopbar.setTitle(getString(R.string.discover_supplies_manager));
                        showRefreshButton();
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, 0, null, null);
                view.stopLoading();
                view.clearView();
                // Covers the page with the error view; the reload button hides it again.
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again on any lower value, so it reappears for
                // each new load.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getUrl());
    }

    /**
     * The first page loaded in onViewCreated.
     */
    protected String getUrl() {
        return "http://mall.example/?&mtag=10017.2.1";
    }

    /**
     * Returning true makes links stay in place and adds the close button, and skips the broadcast
     * receiver.
     */
    protected boolean isChildMall(){
        return false;
    }

    /**
     * Attached as the second left button only while a nested mall has back history.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishActivity();
        }
    };

    public String getmLurl() {
        return mLurl;
    }

    public void setmLurl(String mLurl) {
        this.mLurl = mLurl;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public View getmErrorView() {
        return mErrorView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration depends on isChildMall, and onDestroy tests the same condition so each
        // register is paired with an unregister.
        if(!isChildMall()) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.branoro.ai.b2b.fragments.tmall");
            getActivity().registerReceiver(myReceiver, intentfilter);
        }
    }

    /**
     * Returns false before the view is created, when there is no WebView yet.
     */
    public boolean canBack(){
        return mWebView!=null?mWebView.canGoBack():false;
    }

    public void onBackPressed(){
        if (mWebView.canGoBack()) {
             mErrorView.setVisibility(View.GONE);
             mWebView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!isChildMall()) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }
    
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if(type == RURL_TMALL) {
                autoLoginTmall(false);
            } else if(type == OUTLOGIN_TMALL) {
                FileUtils.clearCookies(getActivity());
                mLoadMallAfterLogout = true;
                // Clears cookies first, then calls the logout endpoint; mLoadMallAfterLogout
                // reloads the mall home when that call finishes.
                mWebView.loadUrl("https://mall.example/api/user_auth/logout");
            }
        }
    };
    @Override
    public void onSelected(int position) {
        super.onSelected(position);
        if (!isFirstSelect) {
            isFirstSelect = true;
            // Passing true keeps a user without a mobile number on this tab instead of sending
            // them to the bind screen.
            if (MainApplication.isAccountLogined()) {
                autoLoginTmall(true);
            }
        }
        UMEvent.onEvent(getActivity(), "pageView", "[tab]商城");
    }
    
    /**
     * Does nothing when there is no user record. With a mobile number it runs getToken, then
     * getCode, then posts the signed form; otherwise it opens the bind-mobile screen unless the
     * call came from tab selection.
     */
    public void autoLoginTmall(boolean isSelectAutoLogin) {
    	DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
    	if(user != null) {
	    	final String mobile = user.mMobile;
	        if(!StringUtil.isNullOrEmpty(mobile)) {
	            mSmartServerManager.getToken(new MSmartMapListener(){
					@Override
                    public void onError(int code, String msg) {
                        // A token failure is only logged, so the user gets no message and no page
                        // loads.
                        HelperLog.d("kis","onError111  "+code+"ssss "+msg);
					}
	
					@Override
					public void onComplete(Map<String, Object> result) {
						mSmartServerManager.getCode(mobile,(String) result.get("token"), new MSmartMapListener(){
							@Override
							public void onError(int code, String msg) {
                                HelperLog.d("kis","onError  "+msg);
								UiUtils.showShortToast(getActivity(), msg);
							}

							@Override
							public void onComplete(Map<String, Object> result) {
					            HelperLog.d("kis","mLurl onComplete "+MainApplication.getmLurl());
								String code = (String) result.get("code");
								long timestamp = System.currentTimeMillis();
								// sign = MD5(MD5(mobile + code + timestamp) + SALT), joined with
								// no separators and using the same millisecond timestamp sent in
								// the form.
								String sign = MD5Encoder.encode32(MD5Encoder.encode32(mobile+code+timestamp) + SALT);
								HelperLog.d("kis","mLurl mLurl "+MainApplication.getmLurl());
								String rurl;
                                // Without a stored callback, the current page URL is encoded and
                                // used as rurl. A stored callback is sent as it was cut from the
                                // link.
                                if (StringUtil.isNullOrEmpty(MainApplication.getmLurl())) {
									rurl = Uri.encode(mWebView.getUrl());
								} else {
									rurl = MainApplication.getmLurl();
								}
								String postData = "mobile=" + mobile + "&code=" + code + "&timestamp=" + timestamp + "&sign=" + sign + "&rurl=" + rurl;
								String url = "https://mall.example/api/user_auth";
								mWebView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
							}
						});
					}
				});
	        } else {
	        	if (getActivity() != null && !isSelectAutoLogin) {
                    // Records the bind tip as clicked for this account before leaving for the
                    // bind-mobile screen, which the host activity is finished behind.
                    SharedPreferencesUtils.setParam(getActivity(), MainApplication.getAccountName()+"_email_bind_tip_click",true);
                    Intent intent = new Intent(getActivity(), ActivityBindMobile.class);
                    intent.putExtra("is_mall_auto_login", true);
                    startActivity(intent);
                    getActivity().finish();
                }	
	        }
    	}
    }

    public void startLoginActivity() {
        Activity act = getActivity();
        if(act != null && !act.isFinishing()) {
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            // Started from the host activity, so the result reaches this fragment only if that
            // activity passes it on.
            act.startActivityForResult(intent, USER_FOR_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity act = getActivity();
        if(act != null && !act.isFinishing()) {
            // Any result code, including cancel, restarts ActivityMain over a cleared stack and
            // re-arms login-page interception.
            if (requestCode == USER_FOR_LOGIN) {
                Intent intent = new Intent(getActivity(), ActivityMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mReloadUrl = null;
            }
        }
    }

    private void showRefreshButton() {
        mTopbar.showRightBut(View.VISIBLE);
        mTopbar.setRightButText(R.string.refresh_txt);
        // A new right-button listener replaces the previous one on each call, and it always
        // reloads the current page.
        mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                mWebView.reload();
            }
        });
    }

    private void hideRefreshButton() {
        mTopbar.showRightBut(View.GONE);
    }
}

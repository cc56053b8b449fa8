/*
 * Shows a web page, or for one type an image, chosen by the integer TYPE extra of the launching
 * intent, inside a WebView with a top bar, progress bar and error panel. onCreate reads token and
 * pushId from the extras and sets up the WebView and its two clients. It then loads a URL per
 * type, some built from the stored user profile or from values the SDK returns. The WebViewClient
 * intercepts every navigation to dial numbers, open external links, run coupon and score hooks, or
 * start a login. A login request stores a return URL and raises mLoginAsked; initData then uses
 * both after the activity resumes to fetch a new token and reload. Callbacks test mWebView against
 * null because onDestroy destroys the view and clears the field.
 */
package com.branoro.ai.b2b.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.ext.MideaImageLoader;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DataPushInfo;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.UMengSharedUtil;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Each TYPE_* constant picks the page loaded in onCreate, and several also change how navigations,
 * the back button and initData behave.
 */
public class ActivityWebView extends ActivityMBase {

    // 社区
    public static final int TYPE_MIDEA_COMMUNITY = 0;
    // 上门安装与维修
    public static final int TYPE_INSTALL_REPAIR = 1;
    // 进度查询
    public static final int TYPE_SCHEDULE_QUERY = 2;
    // 服务网点
    public static final int TYPE_SERVICE_NETWORK = 3;
    // 功能介绍
    public static final int TYPE_INTRODUCTION = 4;
    // 帮助列表
    public static final int TYPE_HELP_LIST = 5;
    // 配置时无法连接设备 或 完成配置后无法控制设备
    public static final int TYPE_CONFIGURE_APPLIANCES = 6;
    // 扫描不成功
    public static final int TYPE_CANNOT_FIND_QRCODE = 7;
    // 搜索不到网络
    public static final int TYPE_NETWORK_INVALID = 8;
    // 重置方法
    public static final int TYPE_RESET_DEVICE = 9;
    // 搜索不到设备
    public static final int TYPE_CANNOT_FIND_DEVICE = 10;
    //指定定制
    public static final int TYPE_CUSTOMIZE = 11;
    //生活社区
    public static final int TYPE_MSMART_COMMUNITY = 12;
    //图鉴
    public static final int TYPE_MIDEA_SHOP = 13;
    //服务与网点
    public static final int TYPE_SERVICE_BX = 14;
    //优惠劵
    public static final int TYPE_COUPON = 15;
    //服务与网点页面 - 上门安装与维修
    public static final int TYPE_SERVICE_BX_REPAIR = 16;
    //指定定制（图片）
    public static final int TYPE_CUSTOMIZE_SHOWIMAGE = 17;
    //耗材管理
    public static final int TYPE_SUPPLIES_MANAGER = 18;
    //用户体验优化打分
    public static final int TYPE_CONFIG_SCORE = 19;

    /**
     * Set in onPageStarted and read in onPageFinished to log the load time; zero means no page has
     * started yet, so nothing is logged.
     */
    private long startTimeMillis = 0;

    private WebView mWebView;
    private View mErrorView;
    private CommonTopBar mTopBar;
    private ImageView imageView;
    private ProgressBar mProgressBar;
    private LinearLayout mMainLayout;
    /**
     * Read once from the TYPE extra in onCreate, defaulting to TYPE_MIDEA_COMMUNITY when the extra
     * is absent.
     */
    private int mType;
    /**
     * Return URL taken from a login request: the value of its "&url=" parameter, cut at the next
     * "&", and kept only if isServiceHostUrl accepts it; otherwise null.
     */
    private String mReloadUrl = null;
    // initData runs on every resume; it reloads the page only after a login this page asked for
    private boolean mLoginAsked;

    /**
     * Tapping this view reloads the current page and hides the error panel that onReceivedError
     * shows.
     */
    private View reload;

    //DID
    private String token;
    /**
     * Like token, filled only when the extras contain the key, so it stays null otherwise;
     * TYPE_SERVICE_BX_REPAIR passes it to the service lookup and puts it in the page URL.
     */
    private String pushId;
    /**
     * Filled by a successful coupon fetch and later written into the push record when the page
     * navigates to a prizeType URL; it is still null if that happens before any coupon arrived.
     */
    private String couponMsg;

    /**
     * Extra keys declared here; the other extras ("token", "pushId", "t", "acount", the timing
     * values) are read by their literal names.
     */
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String CONTENT = "content";

    //当页面刷新时，是否需要清空页面之前的链接
    private boolean needClearHistory = false;

    /**
     * Base for the customer-service pages; TYPE_SERVICE_BX appends a page name to it, and its host
     * is the only host isServiceHostUrl accepts.
     */
    private static final String SERVICE_HTML_BASE = "http://qrcode.vendor.example/activity/customerService/html/";

    private static boolean isServiceHostUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && Uri.parse(SERVICE_HTML_BASE).getHost().equalsIgnoreCase(uri.getHost());
    }


    /**
     * Sets up the views and WebView, reads the extras, then loads the page for mType. The reload
     * and back listeners use mWebView, which is assigned further down, but they can only fire
     * after onCreate returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        getCommonTopBar().setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                ActivityWebView.this.finish();
            }
        });

        // Hidden again by the reload button, the top bar's reload button and back navigation.
        mErrorView = findViewById(R.id.loading_error);
        reload = findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                mErrorView.setVisibility(View.GONE);
            }
        });
        imageView = (ImageView) findViewById(R.id.imageview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mMainLayout = (LinearLayout) findViewById(R.id.main_container);
        mTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            @Override
            public void leftClick() {
                ActivityWebView.this.onBackPressed();
            }
        });

        // The right button on mTopBar reloads the page and hides the error panel, like the reload
        // view.
        mTopBar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                mWebView.reload();
                mErrorView.setVisibility(View.GONE);
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setSavePassword(false); //关闭密码保存提醒功能
        // Both values are read only when the extras exist and contain the key, so a missing key
        // leaves the field null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("token")) {
            token = getIntent().getExtras().getString("token");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pushId")) {
            pushId = getIntent().getExtras().getString("pushId");
        }

        // DOM storage and an application cache limited to 8 * 1024 * 1024 = 8,388,608 bytes, kept
        // in the app's cache directory.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // shouldOverrideUrlLoading returns true on every path, so the WebView never follows a link
        // by itself. Each URL is either passed to another app or activity, handled natively, or
        // loaded again through view.loadUrl.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HelperLog.i("ActivityBind", "type=" + mType + "DID=" + token + "get URL:" + url);
                // Any page whose URL contains the schedule page path retitles the bar, whatever
                // type opened the activity.
                if (!TextUtils.isEmpty(url) && url.contains("customerService/html/Schedule.html")) {
                    mTopBar.setTitle(getString(R.string.schedule_query));
                }

                // The scheme is the text before the first colon, compared ignoring case. For
                // "tel:12345" the prefix is "tel", so the dialer is opened with the whole URL. If
                // no app can take it, the exception is swallowed and the WebView stays put.
                if (url.indexOf(":") != -1 && url.substring(0, url.indexOf(":")).equalsIgnoreCase("tel")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // no app can handle the URL
                    }
                } else if (url.indexOf(":") != -1 && url.substring(0, url.indexOf(":")).equalsIgnoreCase("openUrl")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(url.indexOf(":") + 1)));
                    startActivity(intent);
                } else if (url.indexOf(":") != -1 && url.contains("Login.html?type=userAppLogin")) {
                    // For "...Login.html?type=userAppLogin&url=A&b=1", urlstart points at "&url=".
                    // Adding 5, its length, gives "A&b=1", and the cut at the next "&" leaves "A".
                    // The value is not URL-decoded. mReloadUrl is reset first so a request without
                    // "&url=" cannot reuse an older value.
                    int urlstart = url.indexOf("&url=");
                    mReloadUrl = null;
                    if (urlstart > 0) {
                        mReloadUrl = url.substring(urlstart + 5);
                    }
                    int urlEnd = mReloadUrl != null ? mReloadUrl.indexOf("&") : -1;
                    if (urlEnd > 0) {
                        mReloadUrl = mReloadUrl.substring(0, urlEnd);
                    }
                    // A return URL outside the service host is dropped. initData then finishes the
                    // activity instead of reloading.
                    if (mReloadUrl != null && !isServiceHostUrl(mReloadUrl)) {
                        mReloadUrl = null;
                    }
                    // The flag must be set before the login screen opens, because initData checks
                    // it when this activity resumes.
                    mLoginAsked = true;
                    startLoginActivity();
                } else {
                    // Coupon pages use two hooks. getPrizeInfo fetches a coupon and pushes its
                    // text back into the page. prizeType saves that text as a push record and then
                    // leaves this screen.
                    if (mType == TYPE_COUPON) {
                        HelperLog.i("ActivityBind", "DID=" + token + "get URL:" + url);
                        if (url.indexOf(":") != -1 && url.contains("getPrizeInfo")) {
                            HelperLog.i("ActivityBind", " MSmartSDK.getInstance().getCouponManager().getCoupon did=" + token);
                            // The fetch is asynchronous, and the method returns true at once; the
                            // page gets the answer later through nativePrize or pageReload.
                            MSmartSDK.getInstance().getCouponManager().getCoupon(token
                                    , new MSmartMapListener() {
                                        @Override
                                        public void onComplete(Map<String, Object> result) {
                                            // The callback can arrive after onDestroy has
                                            // destroyed the view and cleared the field, so it
                                            // returns without touching it.
                                            if (mWebView == null) {
                                                return;
                                            }
                                            // Kept in couponMsg, unescaped, for the later
                                            // prizeType step; the escaped copy below is only for
                                            // the script call.
                                            couponMsg = result.get("couponMsg").toString();
                                            HelperLog.i("ActivityBind", " MSmartSDK.getInstance().getCouponManager().getCoupon.onComplete did=" + token);
                                            // escape the message so it stays inside the JS string literal
                                            String prizeExplain = couponMsg.replace("\\", "\\\\").replace("'", "\\'")
                                                    .replace("\n", "\\n").replace("\r", "\\r");
                                            // Example: a message of it's becomes it\'s, so the
                                            // page receives nativePrize({'prizeExplain':'it\'s'})
                                            // with the quote intact.
                                            mWebView.loadUrl("javascript:nativePrize({'prizeExplain':'" + prizeExplain + "'});");
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            HelperLog.i("ActivityBind", " MSmartSDK.getInstance().getCouponManager().getCoupon.onError did=" + token);
                                            if (mWebView == null) {
                                                return;
                                            }
                                            // On failure the page is asked to reload itself
                                            // through its own pageReload function.
                                            mWebView.loadUrl("javascript:pageReload();");
                                        }
                                    });
                            return true;
                        } else if (url.indexOf(":") != -1 && url.contains("prizeType")) {
                            // The record holds the current time twice: as millis, and as text in
                            // the pattern "yyyy-MM-dd   HH:mm:ss", which has three spaces. Its
                            // content reads "default;;{'tips':'<couponMsg>'};<time text>", and its
                            // push type is 1.
                            long wTime = System.currentTimeMillis();
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
                            String timeStr = sDateFormat.format(wTime);

                            String wContent = "default" + ";;" + "{'tips':'" + couponMsg + "'};" + timeStr;

                            DataPushInfo pushData = new DataPushInfo(wContent, wTime);
                            pushData.pushType = 1;
                            PushManager.insertSingleItem(pushData);

                            // "prizeType?type=0" opens a fragment screen with a fixed forum page.
                            // Any other prizeType clears the stored message count to 0 and opens
                            // the message center. Either way this activity finishes.
                            if (url.contains("prizeType?type=0")) {
                                Intent intent = null;
                                intent = new Intent(ActivityWebView.this, ActivityMain.class);
                                startActivity(MangerFrgamentActivity.actioBBSFrgament(ActivityWebView.this, "http://smartbbs.vendor.example//plugin.php?id=msmart_mall:index&mobile=2&nav=4"));
                            } else {
                                AppDataSize.getInstanse().setMessageSize(0);
                                Intent intent = new Intent(ActivityWebView.this, ActivityMessageCenter.class);
                                startActivity(intent);
                            }
                            finish();
                            return true;
                        }
                    } else if (mType == TYPE_CONFIG_SCORE) {
                        // Each time extra defaults to 20 when absent, so with no extras the share
                        // receives a total of 20 + 20 + 20 = 60, followed by 20, 20 and 20 for the
                        // three parts.
                        if (url.indexOf(":") != -1 && url.contains("score.html?type=shareTime")) {
                            int configueTime = getIntent().getIntExtra("configueTime", 20);
                            int scanTime = getIntent().getIntExtra("scanTime", 20);
                            int connectApplianceAPTime = getIntent().getIntExtra("connectApplianceAPTime", 20);

                            UMengSharedUtil.openConfigShare(ActivityWebView.this
                                    , configueTime + scanTime + connectApplianceAPTime
                                    , scanTime
                                    , configueTime
                                    , connectApplianceAPTime
                            );
                            return true;
                        }
                    }
                    // Reached for every URL no branch above claimed, including coupon and score
                    // pages whose hooks did not match; the page loads in this same WebView.
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Example: a start at 1,000 ms and a finish at 1,450 ms logs "WebViewLoadTime: 450
                // ms".
                if (startTimeMillis != 0) {
                    LogUtils.i("ActivityMBase", "[" + url + "], WebViewLoadTime: " + (System.currentTimeMillis() - startTimeMillis) + " ms");
                }

                super.onPageFinished(view, url);
                // Clearing history after the page has finished makes the page loaded after login
                // the first entry, so back does not return to the login flow. The flag is reset so
                // later pages keep their history. showIndex then updates the close button.
                if (needClearHistory) {
                    mWebView.clearHistory();
                    needClearHistory = false;
                }
                showIndex(mWebView.canGoBack());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at each start, so a redirect or new page restarts the timer.
                startTimeMillis = System.currentTimeMillis();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, 0, null, null);
                view.stopLoading();
                view.clearView();
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.getSettings().setDomStorageEnabled(true);
        // The bar shows the load percentage and hides only at 100, appearing again once a new load
        // reports less.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                // The page's alert text is shown in a native dialog. result.cancel() returns
                // control to the page straight away, so the script does not wait for the dialog to
                // be dismissed.
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityWebView.this).setTitle(R.string.app_name_main).setMessage(message).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.show();
                result.cancel();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The prompt shows the requesting origin and cannot be dismissed without a choice.
                // Either button answers the callback, with retain set to false so the choice is
                // not stored.
                new AlertDialog.Builder(ActivityWebView.this).setTitle(R.string.app_name_main).setMessage(origin)
                        .setCancelable(false)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).show();
            }
        });

        // A missing TYPE extra selects TYPE_MIDEA_COMMUNITY; an unknown value matches the empty
        // default branch and loads nothing.
        mType = getIntent().getIntExtra(TYPE, TYPE_MIDEA_COMMUNITY);
        switch (mType) {
            case TYPE_MIDEA_COMMUNITY:
                mWebView.loadUrl("http://bbs.vendor.example");
                mTopBar.setTitle(getString(R.string.midea_commutity));
                break;
            case TYPE_INSTALL_REPAIR:
                mWebView.loadUrl("http://w.vendor.example/my/warranty/addwarranty");
                mTopBar.setTitle(getString(R.string.install_repair));
                break;
            case TYPE_SCHEDULE_QUERY:
                mWebView.loadUrl("http://www.vendor.example/cn/h5/process_query.shtml");
                mTopBar.setTitle(getString(R.string.schedule_query));
                break;
            case TYPE_SERVICE_NETWORK:
                mWebView.loadUrl("http://w.vendor.example/service/search/network?source=wx&type=menu");
                mTopBar.setTitle(getString(R.string.service_network));
                break;
            case TYPE_INTRODUCTION:
                mWebView.loadUrl("http://qrcode.vendor.example/meijustatic/function.html");
                mTopBar.setTitle(getString(R.string.introduce));
                break;
            case TYPE_HELP_LIST:
                mWebView.loadUrl("http://qrcode.vendor.example/b2bhelp/help.html");
                mTopBar.setTitle(getString(R.string.help));
                break;
            case TYPE_CONFIGURE_APPLIANCES:
                mWebView.loadUrl("http://qrcode.vendor.example/meijustatic-v3/help-detail.html?target=device/cannotAddDevice");
                mTopBar.setTitle(getString(R.string.help));
                break;
            case TYPE_CANNOT_FIND_QRCODE:
                mWebView.loadUrl("http://qrcode.vendor.example/b2bhelp/help1.html");
                mTopBar.setTitle(getString(R.string.help));
                break;
            case TYPE_NETWORK_INVALID:
                mWebView.loadUrl("http://qrcode.vendor.example/meijustatic-v3/help-detail.html?target=device/cannotAddDevice");
                mTopBar.setTitle(getString(R.string.help));
                break;
            case TYPE_RESET_DEVICE:
                mWebView.loadUrl("http://qrcode.vendor.example/meijustatic-v3/help-detail.html?target=device/apmoshi");
                mTopBar.setTitle(getString(R.string.help));
                break;
            case TYPE_CANNOT_FIND_DEVICE:
                mWebView.loadUrl("http://qrcode.vendor.example/meijustatic-v3/help-detail.html?target=device/cannotFindDevice");
                mTopBar.setTitle(getString(R.string.help));
                break;
            case TYPE_CUSTOMIZE:
                // A URL containing "Selectionofgoods.html" is handed to the mall fragment screen
                // with the TITLE extra, and this activity finishes. The return also skips the
                // closing log line. Other URLs load here with the TITLE extra as the bar title.
                final String url = getIntent().getStringExtra(URL);
                if (url != null && url.contains("Selectionofgoods.html")) {
                    startActivity(MangerFrgamentActivity.actionMallFrgament(this, url, getIntent().getStringExtra(TITLE)));
                    finish();
                    return;
                }
                mWebView.loadUrl(getIntent().getStringExtra(URL));
                mTopBar.setTitle(getIntent().getStringExtra(TITLE));
                break;

            case TYPE_MSMART_COMMUNITY:
                String acount = getIntent().getStringExtra("acount");
                String acountPsw = getIntent().getStringExtra("acountPsw");
                // Uri.encode escapes both values for the query string; for the account, "@" is
                // passed as an allowed character, so "a@b" stays "a@b".
                String urls = "http://smartbbs.vendor.example/member.php?mod=logging&action=login&mj_login=1&type=1&username=" + Uri.encode(acount, "@") + "&password=" + Uri.encode(acountPsw);
                mWebView.loadUrl(urls);
                mTopBar.setTitle(getString(R.string.msmart_commutity));
                break;
            case TYPE_MIDEA_SHOP:
                mWebView.loadUrl("http://qrcode.vendor.example/activity/moreapp/index.html");
                mTopBar.setTitle(getString(R.string.discover_midea_shop));
                break;

            case TYPE_SERVICE_BX_REPAIR:
                // The title is set right away, but the page loads only once the SDK returns
                // service info for pushId and token. On error showErrorMsg runs and the WebView
                // stays empty. The built URL uses the stored user's nickname, URL-encoded, and
                // mobile number, with empty strings when no user is found.
                MSmartSDK.getInstance().getServerManager().getServiceInfoByPushId(pushId, token, new MSmartMapListener() {
                    @Override
                    public void onComplete(Map<String, Object> result) {
                        HelperLog.d("ActivityMBase", "getServiceInfoByPushId onComplete:" + result);
                        if (mWebView == null) {
                            return;
                        }
                        String userId = MainApplication.getUserId_2();
                        DataUser user = UserManager.getUserInfo(userId);
                        String url = "http://qrcode.vendor.example/activity/customerService/html/" + "InstallRepair" + ".html?token=" + token +
                                "&customerName=" + (user != null ? Uri.encode(user.mNickName) : "")
                                + "&phone=" + ((user != null) ? user.mMobile : "") + "&areaNum=&region=&regionStr="
                                + "&serviceType=" + ("B") + "&prodId=" + ("2") + "&serviceItem=" + ("BX120A044") + "&pushId=" + pushId + "&attribute1=&infoDesc=" + result.get("infoRecordId");

                        HelperLog.d("ActivityMBase", url);
                        mWebView.loadUrl(url);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showErrorMsg(errorCode, errorMsg);
                    }
                });
                mTopBar.setTitle(getString(R.string.install_repair));
                break;

            case TYPE_CUSTOMIZE_SHOWIMAGE:
                // Only the image view is shown. For content "a/b/x y.png", start is 3 and end is
                // 7, so the name "x y" is encoded as "x+y", giving "a/b/x+y.png". If the last "."
                // comes before the last "/", as in "a.b/c", end becomes the length and the whole
                // "c" is encoded. With no "/", start is -1 and the name starts at index 0.
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                String content = getIntent().getStringExtra(CONTENT);
                if (!TextUtils.isEmpty(content)) {
                    int start = content.lastIndexOf("/");
                    int end = content.lastIndexOf(".");
                    end = end > start ? end : content.length();
                    String name = content.substring(start + 1, end);
                    content = content.substring(0, start + 1) + URLEncoder.encode(name) + content.substring(end);
                }
                MideaImageLoader.getInstanse(this).setImageSrc(imageView, content);
                mTopBar.setTitle(getIntent().getStringExtra(TITLE));
                break;
            case TYPE_SUPPLIES_MANAGER:
                // Opens the mall fragment screen with an empty URL and no title, then finishes
                // this activity.
                String url_supplies = "";
                startActivity(MangerFrgamentActivity.actionMallFrgament(this, url_supplies, null));
                finish();
                break;
            case TYPE_CONFIG_SCORE:
                // The three timing extras each default to 20 and are passed as query values to the
                // score page; the navigation hook reads them again for sharing.
                int configueTime = getIntent().getIntExtra("configueTime", 20);
                int scanTime = getIntent().getIntExtra("scanTime", 20);
                int connectApplianceAPTime = getIntent().getIntExtra("connectApplianceAPTime", 20);

                String scoreUrl = "http://qrcode.vendor.example/share/score.html?configueTime=" + configueTime + "&scanTime=" + scanTime + "&connectApplianceAPTime=" + connectApplianceAPTime;

                HelperLog.d("ActivityMBase", scoreUrl);
                mWebView.loadUrl(scoreUrl);
                mTopBar.setTitle(getIntent().getExtras().getString("title"));
                break;
            // The "t" extra selects the page: 1 gives Schedule, 2 gives Instructions with zoom
            // enabled and the on-screen zoom buttons hidden, and any other value or a missing key
            // gives InstallRepair.
            case TYPE_SERVICE_BX:
                String userId = MainApplication.getUserId_2();
                DataUser user = UserManager.getUserInfo(userId);
                int t = 0;
                if (getIntent().getExtras().containsKey("t")) {
                    t = getIntent().getExtras().getInt("t");
                }
                String htmlName = "";
                if (t == 1) {
                    htmlName = "Schedule";
                } else if (t == 2) {
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setBuiltInZoomControls(true);
                    mWebView.getSettings().setDisplayZoomControls(false);
                    htmlName = "Instructions";
                } else {
                    htmlName = "InstallRepair";
                }
                String host = SERVICE_HTML_BASE;
                String phone = "";
                String nickName = "";
                // All spaces are removed from the phone and nickname, so "138 0000" becomes
                // "1380000". Empty or missing values stay "".
                if (user != null) {
                    if (!TextUtils.isEmpty(user.mMobile))
                        phone = user.mMobile.replaceAll(" ", "").trim();
                    if (!TextUtils.isEmpty(user.mNickName))
                        nickName = user.mNickName.replaceAll(" ", "").trim();
                }
                String url_ = host + htmlName + ".html?token=" + token +
                        "&customerName=" + URLEncoder.encode(nickName)
                        + "&phone=" + phone + "&areaNum=&region=&regionStr="
                        + "&serviceType=&prodId=&serviceItem=&pushId=&attribute1=&infoDesc=";

                HelperLog.d("ActivityMBase", url_);
                mWebView.loadUrl(url_);
                mTopBar.setTitle(getIntent().getExtras().getString("title"));
                break;
            default:
                break;
        }

        // Runs after every type except the TYPE_CUSTOMIZE redirect, which returns early.
        HelperLog.i("ActivityBind", "type=" + mType + "DID=" + token + "get URL:");
    }

    /**
     * Finishes the activity at once, skipping the page history that the back button would walk
     * through.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            ActivityWebView.this.finish();
        }
    };

    /**
     * Shows the second left button, labelled close, only while the WebView has history to go back
     * through; otherwise it is cleared.
     */
    public void showIndex(boolean canGoBack) {
        if (canGoBack) {
            mTopBar.setLeftSecond(getString(R.string.close), listener);
        } else {
            mTopBar.setLeftSecond(null, null);
        }
    }

    /**
     * The WebView is taken out of its layout before destroy(). The field is then cleared, which
     * the async callbacks check before using the view.
     */
    @Override
    protected void onDestroy() {

        mMainLayout.removeView(mWebView);
        mWebView.getSettings().setBuiltInZoomControls(true); //显示放大缩小 controler
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    /**
     * Back steps through page history first and hides the error panel. The Chinese comment's four
     * network-help types report RESULT_OK when there is no more history; every other type just
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mErrorView.setVisibility(View.GONE);
            mWebView.goBack();
        } else if (mType == TYPE_NETWORK_INVALID || mType == TYPE_CANNOT_FIND_QRCODE || mType == TYPE_RESET_DEVICE || mType == TYPE_CANNOT_FIND_DEVICE) {//配网修，回到配网界面
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Returns null once onDestroy has run.
     */
    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Acts only for TYPE_SERVICE_BX when mLoginAsked is set, and clears the flag first so a later
     * resume does nothing. An empty or rejected mReloadUrl finishes the activity. Otherwise a
     * fresh token is fetched asynchronously, and the page is rebuilt from mReloadUrl with the same
     * query fields as onCreate.
     */
    @Override
    protected void initData() {
        if (mType == ActivityWebView.TYPE_SERVICE_BX && mLoginAsked) {
            mLoginAsked = false;
            if (TextUtils.isEmpty(mReloadUrl)) {
                finish();
                return;
            }
            MSmartSDK.getInstance().getServerManager().getToken(new MSmartMapListener() {
                @Override
                public void onComplete(Map<String, Object> result) {
                    HelperLog.d("ActivityMBase", "getToken onComplete");
                    // Runs on both outcomes, before the null check, so it is called even when the
                    // activity is already gone.
                    dimissDialog();
                    if (mWebView == null) {
                        return;
                    }
                    token = (String) result.get("token");
                    String userId = MainApplication.getUserId_2();
                    DataUser user = UserManager.getUserInfo(userId);
                    String phone = "";
                    String nickName = "";
                    if (user != null) {
                        if (!TextUtils.isEmpty(user.mMobile))
                            phone = user.mMobile.replaceAll(" ", "").trim();
                        if (!TextUtils.isEmpty(user.mNickName))
                            nickName = user.mNickName.replaceAll(" ", "").trim();
                    }
                    // The query starts with "?", so mReloadUrl is used as a plain page address;
                    // any "&" parts of it were already cut off when it was captured.
                    String url = mReloadUrl + "?token=" + token +
                            "&customerName=" + URLEncoder.encode(nickName)
                            + "&phone=" + phone + "&areaNum=&region=&regionStr="
                            + "&serviceType=&prodId=&serviceItem=&pushId=&attribute1=&infoDesc=";
                    HelperLog.d("ActivityMBase", url);
                    //需要在登录后清空页面历史链接
                    needClearHistory = true;
                    mWebView.loadUrl(url);
                    // Relies on the intent having extras, as the TYPE_SERVICE_BX branch of
                    // onCreate does.
                    mTopBar.setTitle(getIntent().getExtras().getString("title"));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    dimissDialog();
                    // On failure the error is shown and the current page stays; mLoginAsked is
                    // already cleared, so the next resume does not retry.
                    showErrorMsg(errorCode, errorMsg);
                }
            });
        }
    }
}

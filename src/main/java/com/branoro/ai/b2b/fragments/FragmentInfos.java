/*
 * Hosts the forum web pages in a WebView and keeps them in step with the app's account state.
 * onResume compares the login state remembered in beforeState with MainApplication's current one
 * and calls loadData, which builds a login, logout or home URL. EventBus user events and login
 * results take the same reload path. Links go through the WebViewClient, page file inputs through
 * the WebChromeClient and onActivityResult, and the page can call login and logout through the
 * jsObject bridge. Top-bar buttons and the back methods step through WebView history or finish the
 * activity.
 */
package com.branoro.ai.b2b.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.datas.event.AutoLoginEvent;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.MiscUtils;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.views.CommonTopBar;
import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInfos extends FragmentMBase {
	private static final String TAG = "FragmentInfos";

	public static final String BBS_BASE_URL = "http://bbs.example/";
	private static final int NONE = 10; 		// APP初始化。
	private static final int LOGIN = 11; 		// 已登录。
	private static final int LOGOUT = 12; 		// 没有登录。
	private static final int LOGIN_RETURN = 13; // 从登录界面返回
	private boolean mIsExtUrl = false;
	/**
	 * Holds one of NONE, LOGIN, LOGOUT or LOGIN_RETURN. onResume reloads only when this differs
	 * from the current login state, so switching tabs without a login change keeps the page.
	 */
	private int beforeState = NONE;

	protected WebView mWebView;

	private ProgressBar mProgressBar;//加载进度条
	private CommonTopBar mTopbar;// 标题栏
	protected View mErrorView; // 错误界面。
	protected View reload;	   //重新加载界面

	private long startTimeMillis = 0;
	/**
	 * Set in onActivityResult and reset to -1 by loadUrlToView. onResume reads it so that coming
	 * back from a file chooser does not reload the external URL over the page that is uploading.
	 */
	private int currentRequestCode = -1;
	private String mustLoginUrl = null;  // 强制必须登录的URL，登录成功后才能访问

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView; the onEventMainThread methods below only
		// receive events between the two.
		EventBus.getDefault().register(this);
		return inflater.inflate(R.layout.fragment_infos, container, false);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mTopbar = (CommonTopBar) view.findViewById(R.id.common_top_bar);
		mErrorView = view.findViewById(R.id.loading_error);
		mWebView = (WebView) view.findViewById(R.id.webview);
		reload = view.findViewById(R.id.reload);
		reload.setOnClickListener(reloadClickListener);
		mTopbar.setButtonRightClickListener(topBarRightClickListener);
		mTopbar.setButtonTmpClickListener(topBarTemClickListener);
		mTopbar.setButtonLeftClickListener(topBarLeftClickListener);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);//开启 DOM storage 功能，Web Storage中的Local Storage
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setSavePassword(false);// 不保存密码
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);// 关闭应用程序缓存
        webSettings.setAllowContentAccess(true);// 允许访问内容

		mWebView.requestFocus();
		mWebView.setWebViewClient(webViewClient4LoadCallback);
		mWebView.setWebChromeClient(webChromeClient4Progress);
		mWebView.addJavascriptInterface(new JsObject(), "jsObject");
	}

	@Override
	public void onResume() {
		super.onResume();
		HelperLog.i(TAG, "============onResume and beforeState : " + beforeState);
		if(beforeState == LOGIN_RETURN) {		//登录返回
			beforeState = MainApplication.isAccountLogined() ? LOGIN : LOGOUT;
			HelperLog.i(TAG, " beforeState is LOGIN_RETURN  and NOT load url to webview");
		} else {
			if(beforeState == NONE) {       //初次打开
				beforeState = MainApplication.isAccountLogined() ? LOGIN : LOGOUT;
				// First open: loadData(false) picks the login URL if an account is logged in,
				// otherwise the forum home page.
				loadData(false);
			} else if(beforeState == LOGIN && !MainApplication.isAccountLogined()) {    //已退出登录
				// Passing true makes loadData open the forum logout URL, because the account is no
				// longer logged in.
				loadData(true);
				beforeState = LOGOUT;
			} else if(beforeState == LOGOUT && MainApplication.isAccountLogined()) {    //已登陆的情况
				loadData(false);
				beforeState = LOGIN;
			}

			// Runs after any loadData above, so an external url argument replaces the page
			// loadData just started.
			if(getArguments() != null && getArguments().containsKey("url")) {    //传入参数包含url
				mIsExtUrl = true;
				mTopbar.showLeftBut(View.VISIBLE);
				if(!getArguments().containsKey("urlmustlogin") &&
						currentRequestCode != FILECHOOSER_RESULTCODE &&
						currentRequestCode != FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
					// With urlmustlogin the URL is not opened here; it is stored in mustLoginUrl
					// and opened by onPageFinished once an account is logged in.
					loadUrlToView(getArguments().getString("url"));
				}
				if(getArguments().containsKey("urlmustlogin")) {    // 强制必须登录的URL，登录成功后才能访问
					mustLoginUrl = getArguments().getString("url");
				}
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		currentRequestCode = requestCode;
		if (requestCode == USER_FOR_LOGIN) { // 登录界面返回
			// Marks the next onResume to skip its reload, since this method already loads the
			// page. Because the state is set before the check below, a RESULT_OK login always
			// reaches loadData with logout false.
			beforeState = LOGIN_RETURN;
			if (resultCode == Activity.RESULT_OK) {
				HelperLog.e(TAG, "login success.");
				if (beforeState == NONE || beforeState == LOGIN_RETURN
						|| (MainApplication.isAccountLogined() && beforeState == LOGOUT)
						|| (!MainApplication.isAccountLogined() && beforeState == LOGIN)) {
					boolean logout = !MainApplication.isAccountLogined() && beforeState == LOGIN;
					loadData(logout);
				}
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage != null) {// Android3.0 +
				// A cancelled pick or missing data sends null, which completes the page's pending
				// file request.
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
			if (mUploadMessageForAndroid5 != null) {// Android5.0 +
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
				if (result != null) {
					mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
				} else {
					// Delivers an empty array rather than null when nothing was picked.
					mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
				}
				mUploadMessageForAndroid5 = null;
			}
		} else if (requestCode == FOR_WEBVIEW_REFLUSH) {
			mWebView.reload();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 根据登录状态加载论坛页面
	 */
	private void loadData(boolean logout) {
		mWebView.clearHistory();

		String url = null;
		if (MainApplication.isAccountLogined()) {
			String acount = MainApplication.getAccountName();
			String acountPsw = MainApplication.getAccountPwd();
			if(MainApplication.isThirdLogin()) {
				DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
				if (user != null) {
					url = String.format("%smember.php?mod=logging&action=login&mj_login=1&type=1&userid=%s&username=%s&usertype=3&nickname=%s", BBS_BASE_URL, MainApplication.getUserId_2(),
							Uri.encode(MainApplication.getAccountName(), "@"), Uri.encode(user.mNickName));
				}
			}else{
				url = BBS_BASE_URL + "member.php?mod=logging&action=login&mj_login=1&type=1&" + "mjuid="
						+ MainApplication.getAccountId() + "&username=" + Uri.encode(acount, "@") + "&password=" + Uri.encode(acountPsw);
			}
		} else {
			if (logout) {
				url = getLogoutUrl4Bbs();
			} else {
				url = getDefaultMainUrl();
			}
		}
		loadUrlToView(url);
	}

	private void loadUrlToView(String url){
		// Any explicit load ends the file-chooser exemption that onResume checks.
		currentRequestCode = -1;
		// 日志中隐藏密码
		HelperLog.i(TAG, "loadUrlToView : " + (url == null ? null : url.replaceAll("password=[^&]*", "password=***")));
		if(TextUtils.isEmpty(url)){
			url = getDefaultMainUrl();
			HelperLog.i(TAG,"url is empty,so load default url : " + url);
		}
		mWebView.loadUrl(url);
	}

	public ValueCallback<Uri> mUploadMessage;
	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	}

	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // A still-pending callback is completed with null before being replaced, so the earlier
        // page request is not left waiting.
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
        mUploadMessageForAndroid5 = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		Intent intentChooser = new Intent(Intent.ACTION_CHOOSER);
		intentChooser.putExtra(Intent.EXTRA_INTENT, intent);
		intentChooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		getActivity().startActivityForResult(intentChooser, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	//返回到论坛首页链接
	private String getDefaultMainUrl() {
		StringBuilder strBuilder = new StringBuilder();
		// The random double makes every home-page URL distinct, e.g.
		// "...mmsmart.php?mtype=1&r=0.42...&mobile=yes".
		strBuilder.append(BBS_BASE_URL).append("mmsmart.php?mtype=1&r=").append(new Random().nextDouble())
				.append("&mobile=yes");
		return strBuilder.toString();
	}
	//退出返回的url
	private String getLogoutUrl4Bbs() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(BBS_BASE_URL).append("member.php?mod=logging&action=logout&mtype=1&r=").append(new Random().nextDouble());
		return strBuilder.toString();
	}

	public boolean canBack() {
		// True in external-URL mode, or when there is history and the current page is neither the
		// home page (its URL contains "mobile=yes") nor a page with "nav=0".
		return mIsExtUrl || (mWebView.canGoBack() && mWebView.getUrl().indexOf("mobile=yes") == -1 && mWebView.getUrl().indexOf("nav=0") == -1);
	}

	public void onBackPressed() {
		// Leaving external-URL mode drops the external page and reloads the account-based forum
		// page instead of stepping back in history.
		if (mIsExtUrl) {
			mIsExtUrl = false;
			loadData(false);
		} else {
			mErrorView.setVisibility(View.GONE);
			mWebView.goBack();
		}
	}

	/**
	 * 当登出，登录，登陆过期三种状态时重新加载webview
	 * @param event
     */
	public void onEventMainThread(UserEvent event) {
		if(event != null) {
			if(event.action == EventAction.USER_LOGOUT) {
				HelperLog.i(TAG, "用户被强制退出登录,论坛重新刷新整个页面");
				// Forced logout and expiry both wipe WebView state before opening the logout URL,
				// so the forum session is not kept.
				resetWebviewData(getLogoutUrl4Bbs());
			}
			else if(event.action == EventAction.USER_LOGIN){
				HelperLog.i(TAG, "用户登录");
				loadData(false);
			} else if(event.action == EventAction.USER_EXPIRES) {
				HelperLog.i(TAG, "登录用户的信息过期,论坛重新刷新整个页面");
				resetWebviewData(getLogoutUrl4Bbs());
			}
		}
	}

	public void onEventMainThread(AutoLoginEvent event) {
		if(event != null) {
			if(event.action == EventAction.AUTO_LOGIN_SUCCESS) {
				loadData(false);
				HelperLog.i(TAG, "auto login success and fragmentInfo need refresh with user data");
			}
		}
	}

	/**
	 * Clears history, cache, SSL choices and form data, leaves external-URL mode and hides the
	 * left button before loading url.
	 */
	private void resetWebviewData(String url) {
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.clearSslPreferences();
		mWebView.clearFormData();
		mIsExtUrl = false;
		mTopbar.showLeftBut(View.GONE);
		loadUrlToView(url);
	}

	@Override
	public void onSelected(int position) {
		super.onSelected(position);
		UMEvent.onEvent(getActivity(), "pageView", "[tab]论坛");
	}

	private WebViewClient webViewClient4LoadCallback = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			HelperLog.i(TAG, "click:" + url);
			boolean shouldOverideUrlLoading  = false;
			// Compares the scheme case-insensitively, so "TEL:123" and "tel:123" both go to a
			// dialer intent; with no handler the exception is ignored and the WebView still does
			// not load the link.
			if (url.indexOf(":") != -1 && url.substring(0, url.indexOf(":")).equalsIgnoreCase("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (Exception e) {
					// no app can handle the URL
				}
				shouldOverideUrlLoading = true;
			} else if (url.indexOf("bridge://share?") != -1) {
				String extStr = url.substring(url.indexOf("bridge://share?") + "bridge://share?".length());
				try {
					JSONObject json = new JSONObject(extStr);
					if (json.has("type"))
						json.getInt("type");

					if (json.has("title"))
						json.getString("title");
					else
						getString(R.string.app_name_main);

					if (json.has("content"))
						json.getString("content");

					if (json.has("url"))
						json.getString("url");

					if(json.has("imageUrl")){
						json.getString("imageUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shouldOverideUrlLoading = true;
			} else if (url.indexOf("&feedback=yes") != -1) {
				JSONObject json = new JSONObject();
				try {
					json.put("phoneBrand", MiscUtils.getBrand());
					json.put("phoneType", MiscUtils.getModel());
					json.put("osVersion", MiscUtils.getRelease());
					json.put("AppVersion", MiscUtils.getAppVersion(MainApplication.getApplicationInstance()));
					// Sends the device info as JSON to the page's bridge.getPhoneInfo; returning
					// false then lets the WebView load the feedback URL itself.
					String CallbackStr = "javascript:bridge.getPhoneInfo('" + json.toString() + "')";
					loadUrlToView(CallbackStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shouldOverideUrlLoading = false;
			} else if (url.startsWith("sinaweibo://")) {
				shouldOverideUrlLoading = true;
			} else {
				// Every other link is loaded in this same WebView, and true is returned because
				// the load was already started here.
				view.loadUrl(url);
				shouldOverideUrlLoading = true;
			}
			return shouldOverideUrlLoading;
		}

		public void onPageFinished(WebView view, String url) {
			Activity act = getActivity();
			// Page callbacks can arrive after the fragment has left its activity; getString and
			// the top bar need a live one.
			if (act == null || act.isFinishing()) {
				return;
			}
			if (startTimeMillis != 0)
				HelperLog.i(TAG, "onPageFinished [" + url + "]"
						+ ", WebViewLoadTime: " + (System.currentTimeMillis() - startTimeMillis) + " ms");
			super.onPageFinished(view, url);

			if (mWebView.canGoBack()) {
				// A Close button appears only while there is history to go back through.
				mTopbar.setLeftSecond(getString(R.string.close), closeListener);
			} else {
				mTopbar.setLeftSecond(null, null);
			}

			mTopbar.showLeftBut(View.VISIBLE);
			// mustLoginUrl is cleared once loaded, so the onPageFinished that its own load
			// triggers does not open it again.
			if(mustLoginUrl != null && MainApplication.isAccountLogined()) {
				loadUrlToView(mustLoginUrl);
				mustLoginUrl = null;
			}
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Start time for the load duration logged in onPageFinished.
			startTimeMillis = System.currentTimeMillis();
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			HelperLog.i(TAG, "onReceivedError " + failingUrl + " , " + errorCode + " , " + description);
			super.onReceivedError(view, 0, null, null);
			view.stopLoading();
			view.clearView();
			// The error view stays shown until reload or a back step hides it.
			mErrorView.setVisibility(View.VISIBLE);
		}
	};

	View.OnClickListener closeListener  = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finishActivity();
		}
	};


	private WebChromeClient webChromeClient4Progress = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			// The bar is hidden at 100 and shown with the current value for any other progress.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		// These openFileChooser overloads are not overrides; each hands the single-Uri callback to
		// openFileChooserImpl.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooserImpl(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooserImpl(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooserImpl(uploadMsg);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			openFileChooserImplForAndroid5(filePathCallback);
			// Returning true tells the WebView the callback will be called; onActivityResult does
			// that for FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
			return true;
		}
	};

	class JsObject {
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(getActivity(), ActivityLogin.class);
			// The result comes back as USER_FOR_LOGIN in onActivityResult.
			getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
		}

		@JavascriptInterface
		public void logout() {
            ModelAccountManager.getInstance().logout(new ModelCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(ModelData data) {
                    Toast.makeText(getActivity(), "退出登录", Toast.LENGTH_SHORT).show();
                    HelperLog.i(TAG, "user logout from fragmentInfo webview");
                    // The logout URL is loaded before local user info is cleared.
                    resetWebviewData(getLogoutUrl4Bbs());
                    MainApplication.clearUserInfo();
                }

                @Override
                public void onError(int errorcode, String errorMsg) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
		}
	}

	private CommonTopBar.ButtonRightClickListener topBarRightClickListener = new CommonTopBar.ButtonRightClickListener() {

		@Override
		public void rightClick() {
			// Without a login this opens ActivityLogin; with one it opens the profile page.
			if(!MainApplication.isAccountLogined()){	//未登录
				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
			} else {
				String url = BBS_BASE_URL
					+ "home.php?mod=space&mjuid=" + MainApplication.getAccountId() + 
					"&username=" + Uri.encode(MainApplication.getAccountName(), "@") + 
					"&do=profile&mycenter=1&mobile=2&mtype=1";
				if(MainApplication.isThirdLogin()){
					DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
					if (user != null) {
						// Third-party accounts swap to a nickname-based profile URL, but only when
						// the user record is found.
						url = String.format("%shome.php?mod=space&username=%s&do=profile&mycenter=1&mobile=2&mtype=1&usertype=3", BBS_BASE_URL, Uri.encode(user.mNickName));
					}
				}
				HelperLog.i(TAG, "right click url : " +  url);
				loadUrlToView(url);	
			}
			
		}
	};

	private CommonTopBar.ButtonTmpClickListener topBarTemClickListener = new CommonTopBar.ButtonTmpClickListener() {

		@Override
		public void tmpClick() {
			String url = BBS_BASE_URL + "search.php?mod=forum";
			loadUrlToView(url);
		}
	};

	private CommonTopBar.ButtonLeftClickListener topBarLeftClickListener = new CommonTopBar.ButtonLeftClickListener() {
		
		@Override
		public void leftClick() {
			if(mWebView.canGoBack()){
				mErrorView.setVisibility(View.GONE);
				mWebView.goBack();	
			}else{
				finishActivity();
			}
			
		}
	};

	private View.OnClickListener reloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Reloads the current page and hides the error overlay shown by onReceivedError.
				mWebView.reload();
				mErrorView.setVisibility(View.GONE);
		}
	};

	/**
	 * Unlike onBackPressed, this ignores external-URL mode: it steps back in history when
	 * possible, otherwise it finishes the activity.
	 */
	public void onBackPress() {
		if(mWebView.canGoBack()){
			mErrorView.setVisibility(View.GONE);
			mWebView.goBack();
		}else{
			finishActivity();
		}

	}
}

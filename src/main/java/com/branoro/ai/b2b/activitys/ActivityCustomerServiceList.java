/*
 * Customer service menu. The top bar's right button and the item views lead to further screens.
 * The right button, the install item and the schedule item require login and otherwise start the
 * login screen. The right button shows a confirmation dialog that opens
 * ActivityCustomServiceSelectDevice. Install and schedule first fetch a token from the SDK's
 * server manager, then open ActivityWebView with type 14, a "t" value, a title and the token. The
 * network and ebook items open the web view directly.
 */
package com.branoro.ai.b2b.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.Map;

/**
 * 客户服务
 *
 */
public class ActivityCustomerServiceList extends ActivityMBase {
	private final String TAG = "ActivityCustomerServiceList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_list);
		getCommonTopBar().setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
			@Override
			public void rightClick() {
				if (!MainApplication.isAccountLogined()) {
					startLoginActivity();
				}else {
					AlertDialog.Builder dialog =  new AlertDialog.Builder(ActivityCustomerServiceList.this);
					dialog.setTitle(R.string.custom_service_device_active);
					dialog.setMessage(R.string.custom_service_device_active_tips);
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton(R.string.custom_service_device_active_done, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ActivityCustomerServiceList.this, ActivityCustomServiceSelectDevice.class);
							startActivity(intent);
						}
					});
					dialog.show();

				}
			}
		});
	}

	/**
	 * Public and taking a View, the signature a layout onClick attribute needs. It dispatches on
	 * the clicked view's id; unknown ids do nothing.
	 */
	public void itemClick(View view) {
		
		// One intent is built up front and is final, so the token callbacks can fill in its extras
		// later.
		final Intent intent = new Intent(ActivityCustomerServiceList.this, ActivityWebView.class);
		switch (view.getId()) {
		case R.id.sale_install:
			if (!MainApplication.isAccountLogined()) {
				startLoginActivity();
			}else{
				// Progress is shown before the asynchronous token request, and both callbacks
				// dismiss it before acting.
				showProgress(getString(R.string.loading));
				MSmartSDK.getInstance().getServerManager().getToken(new MSmartMapListener() {

					@Override
					public void onError(int errorCode, String errorMsg) {
						dimissDialog();
						showErrorMsg(errorCode, errorMsg);
					}

					@Override
					public void onComplete(Map<String, Object> result) {
						dimissDialog();
						intent.putExtra("type", 14);

						intent.putExtra("t", 0);
						intent.putExtra("title", getResources().getString(R.string.install_repair));
						// The token is read from the result map's "token" key and cast to String;
						// if the key is missing, the extra is null.
						intent.putExtra("token", (String)result.get("token"));
						startActivity(intent);
					}
				});
			}
			break;
		// Same flow as install, but with t = 1 and the schedule title.
		case R.id.sale_query_schedule:
			if (!MainApplication.isAccountLogined()) {
				startLoginActivity();
			}else{
				showProgress(getString(R.string.loading));
			MSmartSDK.getInstance().getServerManager().getToken(new MSmartMapListener() {
					
					@Override
					public void onError(int errorCode, String errorMsg) {
						dimissDialog();
						showErrorMsg(errorCode, errorMsg);
					}
					
					@Override
					public void onComplete(Map<String, Object> result) {
						dimissDialog();
						intent.putExtra("type", 14);
						
						intent.putExtra("t", 1);
						intent.putExtra("title", getResources().getString(R.string.schedule_query));
						intent.putExtra("token", (String)result.get("token"));
						startActivity(intent);
					}
				});
			}
			break;
		case R.id.sale_network:
			// Only the type extra is set here: no login check, token or title.
			intent.putExtra("type", 3);

			startActivity(intent);
			break;
		case R.id.ebook:
			// The ebook page needs no login and passes an empty token with t = 2.
			intent.putExtra("type", 14);
			intent.putExtra("t", 2);
			intent.putExtra("title", getResources().getString(R.string.ebook));
			intent.putExtra("token", "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}

/*
 * Splash screen that starts AutoLoginService and, one second later, opens ActivityMain and closes
 * itself. Auto-login results reach it through EventBus on the main thread: progress is only
 * logged, and errors are also passed to showErrorMsg. The delayed navigation and the EventBus
 * subscription both end in onDestroy.
 */
package com.branoro.ai.b2b.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.event.AutoLoginEvent;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.services.AutoLoginService;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.UMEvent;
import de.greenrobot.event.EventBus;

public class ActivityWelcome extends ActivityMBase {

	private final String TAG = this.getClass().getSimpleName();
	private MainPageHandler mHandler;
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示的layout 文件;
		setContentView(R.layout.activity_welcome);
		// Registered before the service starts, so early AutoLoginEvents can reach
		// onEventMainThread; paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		mContext = this;
		
		mHandler = new MainPageHandler();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		MainApplication.setIsPad(false);
		
		UMEvent.onEvent((Activity) mContext, "pageView", "[\u542f\u52a8\u9875]");
		
		handleAutoLogin();
		handleWelcomeJob();

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Drops the pending GOTO_MAIN_PAGE message, so closing the splash within the 1000 ms does
		// not launch ActivityMain afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void handleWelcomeJob() {
		// Posts what = 1 with a 1000 ms delay, so handleMessage routes it to gotoMainActivity.
		mHandler.sendEmptyMessageDelayed(mHandler.GOTO_MAIN_PAGE, mHandler.DURATION);
	}
	
	private void handleAutoLogin() {
		Intent regIntent = new Intent(ActivityWelcome.this, AutoLoginService.class);
		startService(regIntent);
		
	}
	
	/**
	 * EventBus finds this method by its name and calls it on the main thread; events that arrive
	 * while the activity is finishing are ignored.
	 */
	public void onEventMainThread(AutoLoginEvent event) {
		if (event == null || isFinishing()) {
			return;
		}

		if (event.action == EventAction.AUTO_LOGIN_SHOW_PROGRESS) {
			HelperLog.i(TAG, "auto login show progress : " + event.progressText);
		} else if (event.action == EventAction.AUTO_LOGIN_SHOW_ERROR) {
			showErrorMsg(event.errorcode, event.errorMsg);
			HelperLog
					.i(TAG,
							"auto login show error : " + event.errorcode
									+ " , " + event.errorMsg);
		}
	}
	
	private class MainPageHandler extends Handler{
		
		public final int GOTO_MAIN_PAGE = 1;
		public final int GOTO_GUIDE_PAGE = 2;
		public final int DURATION = 1000;
		
		@Override
		public void handleMessage(Message msg) {
			
			// Only GOTO_GUIDE_PAGE opens the guide, and any other what value falls through to the
			// main page.
			if(msg.what == GOTO_GUIDE_PAGE){
				gotoGuideActivity();
			}else{
				gotoMainActivity();
			}
		}
		
		/**进入到主页面*/
		private void gotoMainActivity(){
			startActivity(new Intent(mContext, ActivityMain.class));
			overridePendingTransition(R.anim.fade_activity_show, R.anim.fade_activity_hide); 
			// Finishing removes the splash from the back stack, so pressing back on the next
			// screen does not return here.
			finish();
		}
		
		/**进入到引导页面*/
		private void gotoGuideActivity(){
			startActivity(new Intent(mContext, ActivityStart.class));
			overridePendingTransition(R.anim.fade_activity_show, R.anim.fade_activity_hide);
			finish();
		}
		
	}
}

/*
 * Base activity that keeps a static list of live instances, reports page timing to the Umeng
 * analytics agent and handles the back key. Each instance adds itself to the shared list in
 * onCreate and removes itself in onDestroy, so the last element is the most recently created
 * activity still alive, which isTaskTop checks. onBackPressed pops the fragment back stack first,
 * then on the task root needs two presses within two seconds before it finishes and exits the
 * process.
 */
package com.branoro.ai.b2b.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MideaApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Stack;

public class ActivityBase extends ActionBarActivity{

	protected Handler mHandler;

	/**
	 * Shared by all subclasses; created lazily as a Stack on the first onCreate.
	 */
	protected static List<ActivityBase> mActivityList = null;
	private static final String TAG = "ActivityBase";

	private int mAction;

	private Fragment mSaveFragment;

	private int mParentID;

	private String mPop;
	private String mTag;

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(TAG + "<");
		result.append("mViewBase:" + "" + ",");
		result.append("mHandler:" + mHandler);
		result.append(super.toString() + ">");
		return result.toString();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			HelperLog.log(TAG, "onCreate RestoreInstanceState", 0, " this:" + this);

		}
		// Automatic duration tracking is turned off so that page timing comes from the onPageStart
		// and onPageEnd calls, keyed by class name, in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig( this );

		if(mActivityList == null)
			mActivityList = new Stack<>();

		mActivityList.add(this);
		HelperLog.i(TAG, "Activity create :"+this.hashCode());
	}

	@Override
	protected void onRestoreInstanceState(
			Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		HelperLog.log(TAG, "onRestoreInstanceState", 0, " savedState："+savedState+this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(ActivityBase.this.isTaskTop()){
			HelperLog.log(TAG, "onSaveInstanceState", 0, "isTaskRoot, this:" + this);
		}

	}

	protected void onStart() {
		super.onStart();
		HelperLog.i(TAG, "Activity start :"+this.hashCode());
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		HelperLog.i(TAG, "Activity Pause :"+this.hashCode());
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}


	protected void onStop() {
		super.onStop();
		HelperLog.i(TAG, "Activity stop :"+this.hashCode());
	}

	protected void onDestroy() {
		super.onDestroy();
		HelperLog.i(TAG, "Activity destroy :"+this.hashCode());

		mHandler = null;

		mActivityList.remove(this);
	}

	/**
	 * 当前Task的栈顶Activity判断
	 * @return
	 */
	public boolean isTaskTop(){
		// Compares class names only, so this is true when the latest live activity is any instance
		// of this class, not necessarily this one; a null or empty list gives false.
		if(mActivityList != null && mActivityList.size() > 0 && getClass().getName().equals(mActivityList.get(mActivityList.size() - 1).getClass().getName())){
            return true;
        }
		return false;
	}


	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;


	@Override
	public void onBackPressed() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		if(fragmentManager.getBackStackEntryCount() > 0){
			getSupportFragmentManager().popBackStack();
		} else if(isTaskRoot()){
			// Example: a toast at 10,000 ms sets exitTime; a press at 11,500 ms gives 1,500, not
			// above 2,000, so the app exits; a press at 12,500 ms shows the toast again instead.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.click_back_to_finish_app),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				MideaApplication.init();
				System.exit(0);
			}
		}else{
			super.onBackPressed();
		}

	}


	/**
	 * 返回当前Handler
	 * @return handler
	 */
	public Handler getHandler() {
		return mHandler;
	}


}

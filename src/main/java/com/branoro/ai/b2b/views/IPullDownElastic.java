/*
 * Contract for an elastic pull-down layout: it exposes its height and view, switches among the
 * four state constants declared here, and toggles its tip text, progress bar, arrow, animation and
 * last-update line.
 */
package com.branoro.ai.b2b.views;

import android.view.View;
import android.view.animation.Animation;

/**下拉更新布局接口
 */
public interface IPullDownElastic {

	public static final int RELEASE_To_REFRESH = 0;
	public static final int PULL_To_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	
	int getElasticHeight();
	
	View getElasticLayout();
	
	void clearAnimation();
	
	void changeElasticState(int state, boolean click);
	
	void setTips(String tips);
	
	void showProgressBar(int visible);
	
	void showArrow(int visible);
	
	void startAnimation(Animation animation);
	
	void showLastUpdate(int visible);
	
	void setLastUpdateText(String lastUpdateText);
}

/*
 * Prepares share content and passes it to the openShareView overloads. The content is a screenshot
 * of the activity window, a device link with title and description, or a network-configuration
 * result. For the configuration share, the measured seconds become a percentage score and a rank
 * string taken from resources.
 */
package com.branoro.ai.b2b.utilitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

import com.branoro.ai.b2b.R;

public class UMengSharedUtil {

	public static final String SHARE_APPLIANCE_URL = "http://qrcode.vendor.example/share/netshare.html";
	public static final String SHARE_CONFIG_URL = "http://qrcode.vendor.example/share/scoreshare.html";
	public static final String SHARE_TYPE_APP = "shareApp";
	public static final String SHARE_TYPE_APPLIANCE = "shareAppliance";
	public static final String SHARE_TYPE_CONFIG = "shareConfig";

	/**
	 * Runs only for a non-null activity that is not finishing.
	 */
	public static void openShareView(Activity act) {
		if (act != null && !act.isFinishing()) {
			if (act != null && !act.isFinishing()) {
				Bitmap bitmap = null;
				WebView mWebView = null;
				View v = act.getWindow().getDecorView();
				if (mWebView != null) {// 进行截图
					System.out.println("1 web Size(" + mWebView.getWidth() + ","
							+ mWebView.getHeight() + ")");
					Picture sn = mWebView.capturePicture();
					if (sn != null) {
						bitmap = Bitmap.createBitmap(sn.getWidth(),
								sn.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						sn.draw(canvas);
					}
					if (bitmap == null)
						bitmap = mWebView.getDrawingCache();
					System.out.println("2 web Size(" + mWebView.getWidth()
							+ "," + mWebView.getHeight() + ")");
					v = mWebView;
				}
				// Captures the window's decor view through its drawing cache. The cache bitmap is
				// copied with createBitmap before caching is turned off, so the copy stays usable
				// afterwards.
				if (bitmap == null) {
					v.setDrawingCacheEnabled(true);
					bitmap = Bitmap.createBitmap(v.getDrawingCache());
					v.setDrawingCacheEnabled(false);
				}

				openShareView(act, bitmap);
			}
		}
	}

	public static void openShareView(final Activity act, Bitmap bitmap) {

	}

	public static void openAppplianceShare(Activity activity,
			String deviceType, String deviceName) {
		// deviceType is appended as is, without URL encoding.
		String targetUrl = SHARE_APPLIANCE_URL + "?deviceType="+deviceType;
		String title = activity.getString(R.string.share_appliance_title, deviceName);
		// Collapses a doubled 智能 that can appear once the device name is formatted into the title
		// resource.
		title = title.replace("智能智能", "智能");
		String desc = activity.getString(R.string.share_appliance_desc);
		openShareView(activity, SHARE_TYPE_APPLIANCE, title, desc, targetUrl);
	}

	public static void openConfigShare(Activity activity, int totalTime, int scanTime,
				int configueTime, int connectApplianceAPTime) {
		String targetUrl = SHARE_CONFIG_URL + "?totalTime="+totalTime+
				"&scanTime="+scanTime+"&configueTime="+configueTime
				+"&connectApplianceAPTime="+connectApplianceAPTime;
		// totalTime only goes into the link. The score uses the sum of the three phase times.
		int costTime = scanTime+configueTime+connectApplianceAPTime;
		String doubiTile = activity.getString(R.string.share_config_honor_3600);
		// Score bands: under 30 gives 99; 30 to 59 gives 99 down to 90 (45 gives 90 + 15*9/30 =
		// 94); 60 to 119 gives 90 down to 70 (90 gives 80); 120 to 179 gives 70 down to 30 (150
		// gives 50); 180 to 3599 gives 30 down to 0 (1890 gives 1710*30/3420 = 15); 3600 or more
		// gives 0. From 180 up the rank string stays the honor_3600 default.
		int doubi = 0;
		if (costTime < 30) {
			doubiTile = activity.getString(R.string.share_config_honor_30);
			doubi = 99;
		} else if (costTime < 60){
			doubiTile = activity.getString(R.string.share_config_honor_60);
			doubi = 90 + (60-costTime)*9/30;
		} else if (costTime < 120){
			doubiTile = activity.getString(R.string.share_config_honor_120);
			doubi = 70 + (120-costTime)*20/60;
		} else if (costTime < 180){
			doubiTile = activity.getString(R.string.share_config_honor_180);
			doubi = 30 + (180-costTime)*40/60;
		} else if (costTime < 3600){
			doubi = 0 + (3600-costTime)*30/3420;
		}

		String costTimeText = "";
		// For example, 75 gives 1 min 15 s and uses the minute format. Anything under 60 uses the
		// seconds-only format.
		int min = costTime/60;
		int sec = costTime%60;
		if (min <= 0) {
			costTimeText = activity.getString(R.string.share_config_time_sec, sec);
		} else {
			costTimeText = activity.getString(R.string.share_config_time_min, min, sec);
		}
		// The score is filled in with a percent sign appended.
		String title = activity.getString(R.string.share_config_title, doubi+"%", doubiTile);
		String desc = activity.getString(R.string.share_config_desc, costTimeText);
		openShareView(activity, SHARE_TYPE_CONFIG, title, desc, targetUrl);
	}

	public static void openShareView(final Activity act, String type, String shareTitle,
									 String shareDesc, String shareUrl) {
	}
}

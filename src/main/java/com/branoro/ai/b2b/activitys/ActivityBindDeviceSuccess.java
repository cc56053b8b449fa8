/*
 * Shows the confirmation screen after a device has been bound, logs which configuration mode
 * succeeded, and offers sharing and a timing-score page. initialize() reads the intent extras
 * before building the views, because the description text and the click handlers use mDeviceName
 * and mDeviceType. The four public static timestamps outlive any single instance; onCreate stamps
 * only startFinishTime and reads the other three, which are expected to be set before this screen
 * starts. When the activity is destroyed, getCouponQualification asks the SDK whether the newly
 * bound device earns a coupon and reports success through a local broadcast.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UMengSharedUtil;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设备成功
 *
 */
public class ActivityBindDeviceSuccess extends ActivityBindDeviceBase {

	private Button mCompleteButton;
	private TextView mDescriptionText;
	private String mDeviceName;
	private String mDeviceId;
	private String mSN;
	private String mDeviceType;
	
    /**
     * Millisecond stamps of the binding stages, where 0 means the stage was not recorded; onCreate
     * and the my_score handler turn the gaps between them into durations.
     */
    public static long startBindTime = 0;
    public static long startCaptureTime = 0;
    public static long startConfigTime = 0;
    public static long startFinishTime = 0;

    /**
     * Resets every stage stamp to 0, so a new binding run does not mix its times with those of an
     * earlier run.
     */
    public static void clearBindTime() {
    	startBindTime = 0;
    	startCaptureTime = 0;
    	startConfigTime = 0;
    	startFinishTime = 0;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device_success);
		// Must come before any code below, since it fills mDeviceName, mDeviceId, mSN and
		// mDeviceType from the intent.
		initialize();
		
        int configType = getIntent().getIntExtra("configType", -1);
        // A missing extra defaults to -1, and any index outside CONFIG_MODE_STRING is logged as
        // "[unknow]" rather than throwing; for example, a value of -1 yields "配网成功[unknow]".
        UMEvent.onEvent(this, "networkConfig", "配网成功" + (configType >= 0 && configType < ActivityBindDeviceConfigure.CONFIG_MODE_STRING.length ? ActivityBindDeviceConfigure.CONFIG_MODE_STRING[configType] : "[unknow]"));		
		
        startFinishTime = System.currentTimeMillis();
        HelperLog.i("ActivityMBase", "startBindTime=" + startBindTime + " startCaptureTime=" + startCaptureTime + " startConfigTime=" + startConfigTime + " startFinishTime=" + startFinishTime);
        boolean skipTimeCheck = false;
        findViewById(R.id.my_score).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        HelperLog.i("ActivityMBase", "mDeviceType=" + mDeviceType + " mDeviceName=" + mDeviceName);
		        Intent intent = new Intent(ActivityBindDeviceSuccess.this, ActivityWebView.class);
				intent.putExtra("type", 19);
				intent.putExtra("title", getString(R.string.share_config_webview_title));
				// Each duration is the gap between two consecutive stamps, divided by 1000 and
				// cast to int, so it truncates to whole seconds; for example, startBindTime 10000
				// and startCaptureTime 25900 give 15.
				intent.putExtra("configueTime", (int)((startCaptureTime - startBindTime)/1000));
				intent.putExtra("scanTime", (int)((startConfigTime - startCaptureTime)/1000));
				intent.putExtra("connectApplianceAPTime", (int)((startFinishTime - startConfigTime)/1000));
				startActivity(intent);
			}
		});
        findViewById(R.id.show_it).setClickable(true);
        findViewById(R.id.show_it).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        HelperLog.i("ActivityMBase", "mDeviceType=" + mDeviceType + " mDeviceName=" + mDeviceName);
		        ModelVersionManager.getInstance().getAllCardName("0xFF", new ModelCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(ModelData data) {
						// The model result is cast straight to String and parsed as a JSON array
						// of objects that carry "type" and "name".
						String json = (String)data.data;
						String name = mDeviceName;
						try {
							JSONArray jsonArray = new JSONArray(json);
							// The loop never breaks, so the last entry whose type matches
							// case-insensitively wins. If nothing matches, or parsing fails
							// partway, the name keeps its last value, which starts as mDeviceName.
							for(int i=0; i<jsonArray.length(); i++) {
								JSONObject jobj = jsonArray.getJSONObject(i);
								String type = jobj.getString("type");
								if(type != null && type.toLowerCase().equals(mDeviceType.toLowerCase())) {
									name = jobj.getString("name");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        // The "0x" prefix is removed before sharing, so a type of "0x12" is passed
				        // as "12".
				        UMengSharedUtil.openAppplianceShare(ActivityBindDeviceSuccess.this, mDeviceType.replace("0x", ""), name);
					}

					@Override
					public void onError(int errorcode, String errorMsg) {
				        // If the name lookup fails, sharing still goes ahead with the name from
				        // the intent.
				        UMengSharedUtil.openAppplianceShare(ActivityBindDeviceSuccess.this, mDeviceType.replace("0x", ""), mDeviceName);
					}
		        });
			}
		});
        findViewById(R.id.show_it).setVisibility(View.GONE);
        if(!skipTimeCheck && (startBindTime <= 0 || startCaptureTime <= 0 || startConfigTime <= 0 || startFinishTime <= 0)) {
        	findViewById(R.id.new_mark).setVisibility(View.GONE);
        	findViewById(R.id.my_score).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.new_mark).setVisibility(View.GONE);
        	findViewById(R.id.my_score).setVisibility(View.GONE);        	
        }
	}

	private void initialize(){
		dataInitialization();
		viewInitialization();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getCouponQualification();
	}
	
	/**
	 * Lists the devices of the selected home, finds every entry whose "SN" equals mSN, and
	 * requests coupon qualification using that entry's "deviceID". On success it sends a local
	 * "com.branoro.ai.coupon" broadcast with the id under "token". The null check is on mDeviceId,
	 * but matching uses mSN.
	 */
	private void getCouponQualification() {
		if(mDeviceId != null) {
			MSmartSDK.getInstance().getFamilyManager().getDeviceListByFamilyId(MainApplication.getSelectedHomeId(), new MSmartListListener() {
				@Override
				public void onComplete(List<Map<String, Object>> data) {
					// The loop does not stop at the first match, so duplicate serial numbers each
					// trigger their own request and broadcast.
					for (Map<String, Object> map : data) {
				        HelperLog.i("ActivityMBase", "bind success findSN=" + mSN + " MAP.SN=" + map.get("SN"));
						if (map.get("SN").equals(mSN)) {
							// Declared final because the nested listener captures it for its log
							// line and broadcast extra.
							final String did = map.get("deviceID").toString();
					        HelperLog.i("ActivityMBase", "bind success findSN=" + mSN + " MAP.SN=" + map.get("SN") + " DID=" + did);
							MSmartSDK.getInstance().getCouponManager().getCouponQualification(did, new MSmartListener() {
								@Override
								public void onComplete() {
							        HelperLog.i("ActivityMBase", "bind success did=" + did + " tmp=" + mDeviceId + " getCouponQualification complete.");
							        Intent intent = new Intent("com.branoro.ai.coupon");
							        intent.putExtra("token", did);
							        LocalBroadcastManager.getInstance(ActivityBindDeviceSuccess.this).sendBroadcast(intent);
								}

								@Override
								public void onError(int errorcode, String errorMsg) {
							        HelperLog.i("ActivityMBase", "bind success did=" + did + " tmp=" + mDeviceId + " getCouponQualification onError.");
								}
								
							});
						}
					}
				}

				@Override
				public void onError(int errorcode, String errorMsg) {
			        HelperLog.i("ActivityMBase", "bind success did=" + mDeviceId + " getDevice onError.");
				}
			});
		}
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HelperLog.logi("ActivityMBase", "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
		// Only a return from the login request does anything here: it closes this screen whatever
		// the resultCode; every other request code is ignored.
		switch(requestCode) {
		case USER_FOR_LOGIN:
			HelperLog.i("ActivityMBase", "USER_FOR_LOGIN");
			finish();
			break;
		default:
			break;
		}
	}
	
	private void viewInitialization() {
		mCompleteButton = (Button)findViewById(R.id.complete_button);
		mCompleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDescriptionText = (TextView)findViewById(R.id.description_textView);
		String info = getString(R.string.bind_device_success_description);
		// A null name is replaced by an empty string, so the formatted text never shows "null".
		String finalInfo = String.format(info, mDeviceName == null ? "" : mDeviceName);
		mDescriptionText.setText(finalInfo);
	}
	
	/**
	 * A missing extra leaves its field null, which later decides whether getCouponQualification
	 * runs at all.
	 */
	private void dataInitialization() {
		mDeviceName = getIntent().getStringExtra("deviceName");
		mDeviceId = getIntent().getStringExtra("deviceId");
		mSN = getIntent().getStringExtra("deviceSN");
		mDeviceType = getIntent().getStringExtra("deviceType");
        HelperLog.i("ActivityMBase", "bind success did="+mDeviceId);
	}
	
	@Override
	protected void handleBackPressed() {
		finish();
	}
	
}

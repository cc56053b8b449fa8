/*
 * Lists the user's devices. Picking one scans a QR code through ActivityCapture, then a
 * confirmation dialog uploads the device's serial together with the scanned code. Each successful
 * upload adds the device id to a set saved in SharedPreferences under "uploadList", and the
 * adapter marks those rows. The steps share fields: deviceInfo is set on item click and read when
 * the scan result returns and again in uploadStatus, and dialog is created in onActivityResult and
 * reused by uploadStatus.
 */
package com.branoro.ai.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activity.ActivityCapture;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DeviceInfo;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelDeviceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择绑定设备
 */
public class ActivityCustomServiceSelectDevice extends ActivityMBase {
	private static final int REQ_QRCODE =  1;
	/**
	 * Formatted into the upload success message.
	 */
	private static final int MIN =  2;

	private ListView deviceList;
	/**
	 * Starts empty, so the empty view shows until initData loads the list. initData replaces this
	 * list object rather than filling it.
	 */
	private List<DeviceInfo> deviceInfoList =  new ArrayList<DeviceInfo>();
	private DeviceAdapter adapter;
	private DeviceInfo deviceInfo;
	private android.app.AlertDialog dialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Ids of devices whose upload succeeded. It is an in-memory copy that is written back in full
	 * after each success.
	 */
	private Set<String> uploadList;

	public static final String DEVICE_UPLOAD_STATUS = "device_upload_status";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_service_select_device);
		initUi();
		initData();
	}


	public void initUi() {
		deviceList = (ListView) findViewById(R.id.device_list);
		deviceList.setEmptyView(findViewById(R.id.device_empty));
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =  new Intent(ActivityCustomServiceSelectDevice.this, ActivityCapture.class);
				intent.putExtra("type", 1);
				// The chosen device is remembered here because the scan result comes back in
				// onActivityResult without saying which row started it.
				deviceInfo =  (DeviceInfo)parent.getItemAtPosition(position);
				startActivityForResult(intent, REQ_QRCODE);
			}
		});
		adapter =  new DeviceAdapter();
		deviceList.setAdapter(adapter);
		sharedPreferences = getSharedPreferences(DEVICE_UPLOAD_STATUS, Context.MODE_PRIVATE);
		// copy, the set returned by SharedPreferences must not be modified
		uploadList = new HashSet<String>(sharedPreferences.getStringSet("uploadList",  new HashSet<String>()));
	}

	@Override
	public void initData() {
		// Only a non-null result with result 0 replaces the list. Any other result, or an error,
		// leaves the current list and shows nothing.
		ModelDeviceManager.getInstance().getDeviceList(true, new ModelCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(ModelData data) {
				if(data != null && data.result == 0) {
					deviceInfoList  =  (List<DeviceInfo>)data.data;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int errorcode, String errorMsg) {

			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog opens only for this screen's scan request, returned with RESULT_OK and a
		// "result" extra, after a device was chosen. Any other case does nothing.
		if(requestCode == REQ_QRCODE && resultCode ==  Activity.RESULT_OK && data.hasExtra("result") && deviceInfo != null) {
			final String qrcode =  data.getStringExtra("result");
			dialog =  new android.app.AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.custom_service_upload_title);
			View view =  LayoutInflater.from(this).inflate(R.layout.activity_custom_service_dialog, null);
			dialog.setView(view);
			final ProgressBar bar =  (ProgressBar) view.findViewById(R.id.upload_progress);
			final TextView status = (TextView)view.findViewById(R.id.upload_status);
			final View buts  =  view.findViewById(R.id.button_container);
			final View statusLine =  view.findViewById(R.id.status_line);
			Button left = (Button) view.findViewById(R.id.button_left);
			Button right = (Button) view.findViewById(R.id.button_right);
			TextView name =  (TextView) view.findViewById(R.id.device_name);
			TextView code =  (TextView) view.findViewById(R.id.device_code);
			name.setText(deviceInfo.deviceName);
			code.setText(qrcode);
			// The left button only closes the dialog. The right button starts the upload with the
			// chosen device's SN and the scanned code.
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModelDeviceManager.getInstance().uploadDevice(deviceInfo.SN, qrcode, new ModelCallback() {
						@Override
						public void onStart() {
							// When the upload starts, the buttons are hidden and the status line,
							// progress bar and "uploading" text are shown.
							statusLine.setVisibility(View.VISIBLE);
							buts.setVisibility(View.GONE);
							bar.setVisibility(View.VISIBLE);
							status.setVisibility(View.VISIBLE);
							status.setText(R.string.custom_service_uploading);
						}

						@Override
						public void onFinish(ModelData data) {
							// Success needs a non-null result with result 0. Both other outcomes
							// call uploadStatus(false); onError also shows the error message.
							uploadStatus(data != null && data.result == 0);
						}

						@Override
						public void onError(int errorcode, String errorMsg) {
							uploadStatus(false);
							showErrorMsg(errorcode, errorMsg);
						}
					});
				}
			});
			// setCancelable(false) stops outside taps and back from cancelling the dialog. This
			// listener handles back first, so a released back key still closes it.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode  ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						dialog.dismiss();
						return  true;
					}
					return false;
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * The views are looked up again from the current dialog. On success the device id is saved,
	 * the list is refreshed so the row shows its marker, and the dialog closes itself after 2000
	 * ms. On failure the buttons come back and the right button is relabelled.
	 */
	private void uploadStatus(boolean success) {
		ProgressBar bar =  (ProgressBar) dialog.findViewById(R.id.upload_progress);
		TextView status = (TextView)dialog.findViewById(R.id.upload_status);
		View buts  =  dialog.findViewById(R.id.button_container);
		if(success) {
			uploadList.add(deviceInfo.deviceId);
			// The whole set is stored again; commit writes it synchronously before the list is
			// refreshed.
			sharedPreferences.edit().putStringSet("uploadList", uploadList).commit();
			adapter.notifyDataSetChanged();
			bar.setVisibility(View.GONE);
			status.setText(String.format(getResources().getString(R.string.custom_service_upload_suc), MIN));
			Drawable drawable= getResources().getDrawable(R.drawable.icon_done);
			// setCompoundDrawables draws using the drawable's bounds, so they are set to its
			// intrinsic size first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			status.setCompoundDrawables(drawable, null, null, null);
			status.setCompoundDrawablePadding(8);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 2 * 1000);
		} else {
			buts.setVisibility(View.VISIBLE);
			Button right = (Button) dialog.findViewById(R.id.button_right);
			View statusLine =  dialog.findViewById(R.id.status_line);
			statusLine.setVisibility(View.GONE);
			// The right button keeps its click listener, so tapping it again repeats the upload
			// with the same device and code.
			right.setText(R.string.custom_service_upload_failure);
		}

	}


	/**
	 * The adapter reads deviceInfoList and uploadList from the activity on every call, so
	 * replacing the list in initData and then calling notifyDataSetChanged is enough to refresh
	 * it. getItemId is always 0. getView inflates a new row each time, ignoring convertView, and
	 * tags the row with its deviceId.
	 */
	class DeviceAdapter extends BaseAdapter {
		LayoutInflater inflater =  LayoutInflater.from(ActivityCustomServiceSelectDevice.this);
		@Override
		public int getCount() {
			return  deviceInfoList.size();
		}
		@Override
		public Object getItem(int position) {
			return deviceInfoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceInfo dif =  deviceInfoList.get(position);
			View view = inflater.inflate(R.layout.item_custom_service_select_device, null);
			TextView name =  (TextView) view.findViewById(R.id.device_name);
			TextView upload = (TextView) view.findViewById(R.id.device_upload);
			name.setText(dif.deviceName);
			if (uploadList.contains(dif.deviceId)) {
				upload.setVisibility(View.VISIBLE);
			} else {
				upload.setVisibility(View.GONE);
			}
			view.setTag(dif.deviceId);
			return view;
		}
	}

}

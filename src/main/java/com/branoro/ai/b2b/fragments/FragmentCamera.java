/*
 * Lists the logged-in user's video air conditioners and opens the video screen for the one tapped.
 * The list is reloaded on every resume and on every call to onSelected: loadDevices asks
 * ModelDeviceManager for the local device list and keeps the entries whose deviceType matches, and
 * show copies them into mDevices and into the adapter's labels in the same order, so a tapped
 * position indexes both. With no account logged in, the list is emptied and the empty view shows
 * the no-login text.
 */
package com.branoro.ai.b2b.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.airconditioner.yb200.MainVideoActivity;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.DeviceInfo;
import com.branoro.ai.b2b.fragments.base.FragmentBase;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera tab: the user's video air conditioners (type 0xAC) from the local device list;
 * tapping one opens its live video by SN.
 */
public class FragmentCamera extends FragmentBase {

    /** Appliance type of the video air conditioner. */
    private static final String TYPE_VIDEO_AC = "0xAC";

    /**
     * Kept in the same order as the adapter rows, so the click position picks the matching device.
     */
    private final List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;

    public static FragmentCamera newInstance(String[] tabs) {
        return new FragmentCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ListView list = (ListView) view.findViewById(R.id.camera_list);
        mEmptyView = (TextView) view.findViewById(R.id.camera_empty);
        list.setEmptyView(mEmptyView);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), MainVideoActivity.class);
                // The SN of the tapped device is the only extra the video screen receives.
                intent.putExtra("sn", mDevices.get(position).SN);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDevices();
    }

    @Override
    public void onSelected(int position) {
        super.onSelected(position);
        loadDevices();
    }

    private void loadDevices() {
        // mAdapter is null until onCreateView has run, so a load requested before the view exists
        // does nothing.
        if (mAdapter == null) {
            return;
        }
        if (!MainApplication.isAccountLogined()) {
            mEmptyView.setText(R.string.speek_no_login);
            show(new ArrayList<DeviceInfo>());
            return;
        }
        mEmptyView.setText(R.string.camera_no_device);
        ModelDeviceManager.getInstance().getDeviceListLocal(new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData result) {
                List<DeviceInfo> cameras = new ArrayList<DeviceInfo>();
                for (DeviceInfo info : (List<DeviceInfo>) result.data) {
                    // Case is ignored, so "0xac" matches as well; a null deviceType never matches.
                    if (TYPE_VIDEO_AC.equalsIgnoreCase(info.deviceType)) {
                        cameras.add(info);
                    }
                }
                show(cameras);
            }

            @Override
            public void onError(int errorCode, String error) {
                // A failed load empties the list rather than keeping the previous entries.
                HelperLog.e(TAG, "device list failed: " + errorCode + " " + error);
                show(new ArrayList<DeviceInfo>());
            }
        });
    }

    private void show(List<DeviceInfo> devices) {
        // Skips the update when the result arrives after the fragment is no longer attached to its
        // activity.
        if (!isAdded()) {
            return;
        }
        mDevices.clear();
        mDevices.addAll(devices);
        mAdapter.clear();
        for (DeviceInfo info : devices) {
            // Row label is the device name, two spaces, then the SN, or nothing after the spaces
            // when SN is null.
            mAdapter.add(info.deviceName + "  " + (info.SN == null ? "" : info.SN));
        }
        mAdapter.notifyDataSetChanged();
    }
}

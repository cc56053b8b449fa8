/*
 * Places each device's fragment into a host view container through the FragmentManager and keeps
 * the device list, reporting list changes to a ViewCallback as ModelData. The add and remove
 * methods only edit DeviceList and notify the callback. Fragments are attached only when
 * notifyData, notifyData(pos) or notifyFooterData run setFragment, and removeAllFragment detaches
 * them. Item container ids are computed from the position, and the last item goes into the
 * labelbelongType container.
 */
package com.branoro.ai.b2b.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ViewCallback;
import com.branoro.ai.b2b.utility.HelperLog;

import java.util.List;

public class DeviceAdapter extends DeviceBaseAdapter {

    private FragmentManager fm;
    private List<ExDataDevice> DeviceList;

	
    
    private ViewCallback mCallback;
	private View.OnClickListener mListener;

	public DeviceAdapter(FragmentManager fm, List<ExDataDevice> DeviceList) {
		this.fm = fm;
        this.DeviceList = DeviceList;
	}
	
    public void setOnClickListener(View.OnClickListener listener){
    	mListener = listener;
    }
	
	private void initFragment(){
        int size = getCount();
		for(int i=0;i<size;i++){
            HelperLog.d("info", "initFragment--- "+i);
            ExDataDevice DataDevice = DeviceList.get(i);
			// item containers use consecutive view ids starting at this base id
			int viewResId = 2131558700 + i;
			setFragment(viewResId, DataDevice.fragment);
		}
	}
	
    public void setCallback(ViewCallback callback) {
        mCallback = callback;
    }
    
	/**
	 * Uses replace, so any fragment already in the container is swapped out. The commit allows
	 * state loss, so it still runs after the host has saved its state. Only
	 * Resources.NotFoundException is caught; other failures propagate.
	 */
	public void setFragment(int viewResId, Fragment fragment){
		try{
			FragmentTransaction transacction = fm.beginTransaction();
			transacction.replace(viewResId, fragment);
			transacction.commitAllowingStateLoss();
			HelperLog.d("DeviceAdapter", "commitAllowingStateLoss====>");
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}
	
	public void removeFragment(Fragment fragment){
		try{
			FragmentTransaction transacction = fm.beginTransaction();
			transacction.remove(fragment);
			transacction.commitAllowingStateLoss();
			
			HelperLog.d("DeviceAdapter", "commitAllowingStateLoss====>");
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The item is dropped only when a callback is set and pos is in range, yet the callback hears
	 * about pos even when nothing was removed. The item's fragment is not detached here.
	 */
	public void removeFragment(int pos){
        if(mCallback != null && getCount()> pos) {
        	DeviceList.remove(pos);
        }
		if(mCallback != null)
			mCallback.callBack(new ModelData(pos, 5));
		
	}
	
	/**
	 * Fragments are detached only when a callback is set, but the list is always cleared. Without
	 * a callback, attached fragments stay in their containers after this call.
	 */
	public void removeAllFragment(){
        if(mCallback !=null){
        	for(ExDataDevice DataDevice: DeviceList){           		        	
        		if (DataDevice.fragment != null) removeFragment(DataDevice.fragment);
        	}
        }
        DeviceList.clear();
        if(mCallback != null)
            mCallback.callBack(new ModelData(0, 5));
    }
	
    public void addFragment(ExDataDevice DataDevice){

        HelperLog.d("info", "addFragment  "+ getCount());
        // Inserts just before the last item, so the last item stays at the end, where
        // notifyFooterData shows it. On an empty list pos is 0 and the item becomes the
        // only one.
        int pos = Math.max(getCount()-1, 0);
    	DeviceList.add(pos, DataDevice);
    	if(mCallback != null)
			mCallback.callBack(new ModelData(2));
		
	}

    /**
     * Appends, so this item becomes the last one, which notifyFooterData shows.
     */
    public void addHeaderFragment(ExDataDevice DataDevice){
        DeviceList.add(DataDevice);
    	if(mCallback != null)
			mCallback.callBack(new ModelData(4));
		
	}
	
	public void notifyData(){
		initFragment();
	}

	public void notifyData(int pos){
        {
            // pos must be in range, or get throws IndexOutOfBoundsException.
            ExDataDevice DataDevice = DeviceList.get(pos);
			int viewResId = 2131558700 + pos;
			setFragment(viewResId, DataDevice.fragment);
		}
	}
	
	public void notifyFooterData(){
        {
            int viewResId = R.id.labelbelongType;
            // On an empty list pos is -1 and get throws, so call this only when there is at least
            // one item.
            int pos = getCount()-1;
            ExDataDevice DataDevice = DeviceList.get(pos);
			setFragment(viewResId, DataDevice.fragment);
		}
	}


	@Override
	public void getView(int position, boolean isRecycle, View convertView) {
	}

	public int getCount() {
        return DeviceList == null? 0: DeviceList.size();
	}

    public Object getItem(int position) {
        return DeviceList.get(position);
    }


}

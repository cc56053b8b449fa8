/*
 * Fills a list view with Wi-Fi scan entries. Each row shows the SSID, a signal-level icon, a lock
 * icon state, a selected marker, a divider and a mask. Rows reuse their views through a ViewHolder
 * stored in the view's tag. updateData only swaps the list reference, so the view refreshes only
 * after notifyDataSetChanged is called.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

import java.util.List;

public class WlanAdapter extends BaseAdapter {

	/**
	 * Drawable state sets for the lock icon: the custom state_encrypted attribute lets a
	 * state-list drawable pick the secured image, and the empty set selects its default.
	 */
	public static final int[] STATE_SECURED={R.attr.state_encrypted};
    public static final int[] STATE_NONE={};
    
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ScanResultContainer> mDataList;
	private class ViewHolder {
		TextView name;
		TextView desc;
		ImageView signal;
		ImageView connected;
		ImageView encrypt;
        View divider;
		RelativeLayout mask;
	}

	public WlanAdapter(Context context, List<ScanResultContainer> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
	}
	
	public void updateData(List<ScanResultContainer> dataList) {
	    mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}
	
	@Override
	public ScanResultContainer getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable when the list is replaced.
		return position;
	}

	/**
	 * Inflates and caches the child views only when no recycled row is given; a recycled row gets
	 * its holder back from the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder;
	    if (convertView == null) {
	        convertView = mInflater.inflate(R.layout.wifi_list_item,
	                parent, false);
	        viewHolder = new ViewHolder();
	        viewHolder.name = (TextView) convertView.findViewById(R.id.wifi_ssid);
	        viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
	        viewHolder.signal = (ImageView) convertView.findViewById(R.id.signal);
	        viewHolder.connected = (ImageView) convertView.findViewById(R.id.connecting);
	        viewHolder.encrypt = (ImageView) convertView.findViewById(R.id.encrypt);
	        viewHolder.divider = convertView.findViewById(R.id.divider);
	        viewHolder.mask = (RelativeLayout) convertView.findViewById(R.id.mask);
	        convertView.setTag(viewHolder);
	    } else {
	        viewHolder = (ViewHolder) convertView.getTag();
	    }

	    ScanResultContainer entry = getItem(position);
	    viewHolder.name.setText(entry.getSSID());
	    viewHolder.desc.setText(entry.getSuggessLevelStringId());
	    // The entry's level picks the image from a level-list drawable.
	    viewHolder.signal.setImageLevel(entry.getLevel());
	    viewHolder.encrypt.setImageState(
	            entry.isEncrypted() ? STATE_SECURED : STATE_NONE, true);
	    viewHolder.connected.setVisibility(entry.isSelected() ? View.VISIBLE : View.INVISIBLE);
	    // Only the last row hides its divider; with 5 items, position 4 has 4 < 4 false, so its
	    // divider is INVISIBLE.
	    viewHolder.divider.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
	    // The mask is hidden only when the suggested level equals 4096; every other level shows
	    // it.
	    viewHolder.mask.setVisibility(entry.getSuggessLevel() == 4096 ? View.INVISIBLE : View.VISIBLE);

	    return convertView;
	}

}

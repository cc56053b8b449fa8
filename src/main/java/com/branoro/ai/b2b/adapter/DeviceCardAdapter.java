/*
 * Shows one card per ExDataDevice, each card hosting the Fragment carried by its item.
 * onCreateViewHolder inflates the card layout. onBindViewHolder makes sure the card's cardLinely
 * holds a container whose id is derived from the position, then setFragment uses the
 * FragmentManager passed to the constructor to place the item's fragment into that container. Row
 * clicks go to the OnItemClickListener if one is set. The list is held by reference, so callers
 * can see it through the public field.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.DisplayUtil;

import java.util.List;

/**
 * 设备卡片adapter
 */
public class DeviceCardAdapter extends RecyclerView.Adapter<DeviceCardAdapter.MyViewHolder> {


    private static final String TAG = "DeviceCardAdapter";
    private Context mContext;

    private Resources mResources;
    private int mAddHeight, mCardHeight, mMargin;

    private OnItemClickListener mItemlistener;
    public List<ExDataDevice> mDeviceList;    //设备列表
    private LayoutInflater mInflater;
    private FragmentManager fm;

    private View.OnClickListener mListener;

    /**
     * The constructor reads the list's size for logging, so the list must not be null here. The
     * two card heights are converted from pixel dimensions to dip. mMargin stays in pixels because
     * it feeds LayoutParams.setMargins.
     */
    public DeviceCardAdapter(Context mContext, List<ExDataDevice> mDeviceList, FragmentManager fm) {
        this.mContext = mContext;
        this.mDeviceList = mDeviceList;
        this.fm = fm;
        HelperLog.d(TAG, "mDeviceList=> " + mDeviceList.size());
        mInflater = LayoutInflater.from(mContext);
        mResources = this.mContext.getResources();
        mAddHeight = DisplayUtil.px2dip(this.mContext, mResources.getDimension(R.dimen.card_add_height));
        mCardHeight = DisplayUtil.px2dip(this.mContext, mResources.getDimension(R.dimen.card_height));
        mMargin = mResources.getDimensionPixelSize(R.dimen.common_content_margin30);

    }

    /**
     * @param mListener
     */
    public void setOnClickListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 设置Item的点击事件
     *
     * @param mItemlistener
     */
    public void setOnItemClickListener(OnItemClickListener mItemlistener) {
        this.mItemlistener = mItemlistener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder mHolder = null;
        mHolder = new MyViewHolder(mInflater.inflate(R.layout.device_card_item, parent, false));
        return mHolder;


    }


    /**
     * Each position hosts its fragment in a child container of cardLinely. A child with id
     * device_card_view + position means the container was added on an earlier bind, so only the
     * fragment is replaced.
     * Otherwise the container is added first, so the replace has a target.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ExDataDevice dataDevice = mDeviceList.get(position);

        // Container ids are the device_card_view resource id plus the position. For example,
        // position 3 gets device_card_view + 3, so every position has its own id.
        int id = R.id.device_card_view + position;
        View linearLayout = holder.cardLinely.findViewById(id);
        HelperLog.d(TAG, "onBindViewHolder===position3338=> " + position+"  view  "+linearLayout+" remove "+holder.cardLinely.getChildAt(position));
        if (linearLayout != null) {
            setFragment(position, dataDevice.fragment);
        } else {
            addFragmentLayout(position, holder.cardLinely);
            setFragment(position, dataDevice.fragment);

        }
    }

    /**
     * Fragment   android.support.v4.app.   包
     *
     * @param linearLayo
     */
    private void addFragmentLayout(int id, LinearLayout linearLayo) {

        // The id argument is the position. The container is a fixed 300 by 500 pixel LinearLayout
        // with mMargin on the left, top and right and no bottom margin. It gets the derived id so
        // the fragment transaction in setFragment can find it.
        LinearLayout frameLayout = new LinearLayout(mContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 500);
        layoutParams.setMargins(mMargin, mMargin, mMargin, 0);
        frameLayout.setId(R.id.device_card_view + id);
        frameLayout.setBackgroundColor(mResources.getColor(R.color.blue_text));
        linearLayo.addView(frameLayout, layoutParams);
    }

    /**
     * replace swaps out any fragment already in the container for this one.
     * commitAllowingStateLoss lets the commit go ahead even after the host has saved its state,
     * where a plain commit would throw. Only Resources.NotFoundException is caught; any other
     * exception reaches the caller.
     */
    public void setFragment(int id, Fragment fragment) {
        try {

            fm.findFragmentById(R.id.device_card_view + id);
            FragmentTransaction transacction = fm.beginTransaction();
            transacction.replace(R.id.device_card_view + id, fragment);
            transacction.commitAllowingStateLoss();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDeviceList ==null ?0:mDeviceList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cardLinely;


        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemlistener != null) {
                        // getPosition() is read when the click happens, so it reports the holder's
                        // position at that moment, not the position it had when it was created.
                        mItemlistener.onItemClick(v, getPosition());
                    }
                    HelperLog.d("VersionsAdapter", "当前点击的位置：" + (getPosition()));
                }
            });

            // cardLinely is the parent that onBindViewHolder searches for, and adds, the
            // per-position fragment containers.
            cardLinely = (LinearLayout) itemView.findViewById(R.id.device_card_lin);
        }
    }
}

/*
 * RecyclerView adapter for news items that binds title, date, thumbnail and divider for each row.
 * As a side effect of binding, it sends an analytics page-view event. The event goes out only
 * while the home fragment is flagged visible and the data is not flagged as coming from the cache,
 * so the owner must keep both flags current through the two setters. mUpdateRecordMap remembers
 * when each title was last bound, so rebinding the same title in quick succession is not counted
 * twice.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.ai.airconditioner.yb200.utils.TimeUtils;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.NewsBean;
import com.branoro.ai.b2b.utilitys.DateUtil;
import com.branoro.ai.b2b.utilitys.UMEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplianceNewsListAdapter extends BaseRecyclerAdapter<NewsBean.data> {
    private Context mContext;
    private boolean mIsHomeFragmentVisible;
    /**
     * Largest gap, in units of the formatted time values, for which a repeat bind of the same
     * title counts as already reported.
     */
    private final int MIN_UPDATED_TIME = 1;
    private boolean mIsUpdateFromCache = false;
    private Map<String, String> mUpdateRecordMap;

    public ApplianceNewsListAdapter(Context context, List<NewsBean.data> lists) {
        super(context, lists);
        mContext = context;
        mUpdateRecordMap = new HashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_appliance_news_list;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(View view) {
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHolder viewHolder = (DataViewHolder) holder;
        if (viewHolder != null) {
            NewsBean.data info = getItem(position);
            updateView(viewHolder, info, position);
        }
    }

    private void updateView(DataViewHolder viewHolder, NewsBean.data info, int position) {
        if (info != null) {
            handleUmengJob(info, position);
            viewHolder.titleView.setText(info.title);
            viewHolder.dateView.setText(DateUtil.getDateToString(info.getCtime()));
            Glide.with(viewHolder.iconView.getContext())
                    .load(info.thumb)
                    .placeholder(R.drawable.img_loading_bg)
                    .centerCrop()
                    .into(viewHolder.iconView);
            // The first row shows no divider. Visibility is set in both branches because holders
            // are recycled and keep the previous row's state.
            if (position == 0) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
        }
    }

    private class DataViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView iconView;
        View line;

        public DataViewHolder(View parent) {
            super(parent);
            titleView = (TextView) parent.findViewById(R.id.title);
            dateView = (TextView) parent.findViewById(R.id.date);
            iconView = (ImageView) parent.findViewById(R.id.icon);
            line = parent.findViewById(R.id.line);
        }
    }

    /**
     * Returns true when the title was recorded with the same time string, or with one whose
     * integer value differs by at most MIN_UPDATED_TIME. For example, a recorded 30 and a current
     * 31 give a gap of 1, so the bind counts as a repeat. Values that fail to parse are only
     * logged and count as not recorded, so the event is sent.
     */
    private boolean isUpdatedRecord(int position, String title) {
        boolean isUpdated = false;
        if (!TextUtils.isEmpty(title)) {
            String curTimeValue = TimeUtils.getFormatSecondTimeValue(System.currentTimeMillis());
            if (mUpdateRecordMap == null) {
                mUpdateRecordMap = new HashMap<>();
            }
            String updatedTime = mUpdateRecordMap.get(title);
            if (!TextUtils.isEmpty(updatedTime)) {
                if (TextUtils.equals(updatedTime, curTimeValue)) {
                    isUpdated = true;
                } else {
                    try {
                        int gapTime = Math.abs(Integer.valueOf(curTimeValue) - Integer.valueOf(updatedTime));
                        if (gapTime <= MIN_UPDATED_TIME) {
                            isUpdated = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isUpdated;
    }

    private void handleUmengJob(NewsBean.data info, int position) {
        if (info != null && mIsHomeFragmentVisible && !mIsUpdateFromCache) {
            if (!TextUtils.isEmpty(info.title) && !isUpdatedRecord(position, info.title)) {
                UMEvent.onEvent(mContext, "pageView", "[资讯]" + info.title);
            }
            // The time is refreshed on every qualifying bind, even when the event was skipped. A
            // title rebound again and again within the window therefore keeps suppressing further
            // events.
            mUpdateRecordMap.put(info.title, TimeUtils.getFormatSecondTimeValue(System.currentTimeMillis()));
        }
    }

    public void setIsUpdateFromCache(boolean updateFromCache) {
        this.mIsUpdateFromCache = updateFromCache;
    }

    public void setIsHomeFragmentVisible(boolean visible) {
        this.mIsHomeFragmentVisible = visible;
    }

}

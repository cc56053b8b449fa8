/*
 * Splits the entrance list into pages of eight. Each page is a four-column NoScrollGridView backed
 * by its own HomeEntranceItemGridAdapter that holds only that page's entries. The grid view itself
 * is the page object, added in instantiateItem and removed in destroyItem.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.datas.HomeEntranceBean;
import com.branoro.ai.b2b.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 首页从服务入口的 viewPage adapter
 */
public class HomeEntrancePagerAdapter extends PagerAdapter {
    private final int NUM_IN_PAGE = 8;
    private List<HomeEntranceBean.Data> mDataList;
    private Context mContext;

    public HomeEntrancePagerAdapter(Context context, List<HomeEntranceBean.Data> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        if (mDataList == null || mDataList.isEmpty()) {
            return 0;
        }
        int size = mDataList.size();
        int nums = size / NUM_IN_PAGE;
        // The page count rounds up. For example, 17 items give 17 / 8 = 2 with a remainder of 1,
        // so 3 pages; 16 items give exactly 2.
        nums = size % NUM_IN_PAGE > 0 ? nums + 1 : nums;
        return nums <= 0 ? 1 : nums;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeEntranceItemGridAdapter adapter = new HomeEntranceItemGridAdapter(mContext, getPageDataList(position));
        NoScrollGridView gridView = new NoScrollGridView(mContext);
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        ((ViewPager) container).addView(gridView);
        return gridView;
    }

    public List<HomeEntranceBean.Data> getPageDataList(int position) {
        List<HomeEntranceBean.Data> tempList = new ArrayList<>();
        for (int i = 0; i < NUM_IN_PAGE; i++) {
            // Page p covers indices p*8 through p*8+7, keeping only those that exist. With 17
            // items, page 2 holds just index 16.
            int realPos = position * NUM_IN_PAGE + i;
            if (realPos < mDataList.size()) {
                tempList.add(mDataList.get(realPos));
            }
        }

        return tempList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed is the grid view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}

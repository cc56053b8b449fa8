/*
 * Shows a horizontally paged grid of entry items with a row of dot indicators under it, and sends
 * a pageView event for each named item on the visible page. loadData2View hands the list to
 * HomeEntrancePagerAdapter, takes the page count from it and rebuilds the dots. The page-change
 * listener then recolours the dots using that same count. handleUmentJob reads the pager's current
 * page and the adapter's list for that page. It fires only when the view is shown, the data is not
 * from cache and the home fragment is flagged visible, so setIsUpdateFromCache and
 * setIsHomeFragmentVisible decide whether anything is reported.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.adapter.HomeEntrancePagerAdapter;
import com.branoro.ai.b2b.datas.HomeEntranceBean;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.views.recyclerview.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class HomeEntranceView extends LinearLayout {

    private Context mContext;
    private MotionViewPager mViewPager;
    private HomeEntrancePagerAdapter mHomeEntrancePagerAdapter;
    private LinearLayout mPointIndexLayout;
    /**
     * One indicator per page, indexed like the pager positions; it stays null until a list with
     * more than one page has been loaded.
     */
    private ImageView[] mPointViews =  null;
    private List<HomeEntranceBean.Data> mDataList;
    private int mMargin;
    /**
     * Page count taken from the adapter; it bounds both the dot loop in onPageSelected and the
     * current-page check in handleUmentJob.
     */
    private int mEntrancePage = 0;
    /**
     * While true, handleUmentJob reports nothing, so data loaded from cache produces no view
     * events.
     */
    private boolean mIsUpdateFromCache = false;
    private boolean mIsHomeFragmentVisible;

    public HomeEntranceView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HomeEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * The string argument is ignored; this builds the same view as the one-argument constructor.
     */
    public HomeEntranceView(Context context, String value) {
        super(context);
        mContext = context;
        initView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, the current page's items are reported again,
        // subject to the guards in handleUmentJob.
        if (visibility == VISIBLE) {
            handleUmentJob();
        }
    }

    private void initView() {
        mDataList = new ArrayList<HomeEntranceBean.Data>();
        mMargin = getResources().getDimensionPixelSize(R.dimen.point_index_margin);
        // Inflating with this as root attaches the layout to this view, so the lookups below
        // search this view's own children.
        LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.view_home_entrance, this);

        mViewPager = (MotionViewPager) parent.findViewById(R.id.view_pager);
        mPointIndexLayout = (LinearLayout) parent.findViewById(R.id.point_index);
        // Wrap mode makes the pager take its height from its tallest page, and a limit of 2 keeps
        // two pages on each side of the current one alive.
        mViewPager.setIsWrapParent(true);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setInterceptTouchCallback(LoadMoreListView.InterceptTouchCallback callback) {
        mViewPager.setInterceptTouchCallback(callback);
    }

    public void loadData2View(List<HomeEntranceBean.Data> data) {
        // Null or empty input is ignored, so the previous adapter, page count and dots stay in
        // place. A new adapter is built for each non-empty list, and the dots are rebuilt from the
        // adapter's page count, not the item count.
        if (data != null && !data.isEmpty()) {
            mDataList = data;
            mHomeEntrancePagerAdapter = new HomeEntrancePagerAdapter(mContext, mDataList);
            mViewPager.setAdapter(mHomeEntrancePagerAdapter);
            mEntrancePage = mHomeEntrancePagerAdapter.getCount();
            buildPointIndexView(mEntrancePage);
        }
    }

    public int getDataCount() {
        return (mDataList != null && !mDataList.isEmpty()) ? mDataList.size() : 0;
    }

    private void buildPointIndexView(int entrancePage) {
        // With zero or one page the dot row is hidden and mPointViews keeps its previous array.
        // With three pages, three dots are created and the first is selected, matching the pager's
        // starting position 0.
        if (entrancePage <= 1) {
            mPointIndexLayout.setVisibility(GONE);
        } else {
            mPointIndexLayout.setVisibility(VISIBLE);
            mPointIndexLayout.removeAllViews();
            mPointViews = new ImageView[entrancePage];

            for (int i = 0; i < entrancePage; i++) {
                mPointViews[i] = new ImageView(mContext);
                mPointViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LayoutParams indexViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                indexViewParam.setMargins(mMargin, 0, mMargin, 0);
                mPointViews[i].setLayoutParams(indexViewParam);
                if (i == 0) {
                    mPointViews[i].setImageResource(R.drawable.ic_home_service_page_selected);
                } else {
                    mPointViews[i].setImageResource(R.drawable.ic_home_service_page_normal);
                }
                mPointIndexLayout.addView(mPointViews[i]);
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only the dot at position gets the selected drawable; every other dot is reset to the
            // normal one.
            for (int i = 0; i < mEntrancePage; i++) {
                if (position == i) {
                    mPointViews[i].setImageResource(R.drawable.ic_home_service_page_selected);
                } else {
                    mPointViews[i].setImageResource(R.drawable.ic_home_service_page_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ...do nothing...
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // ...do nothing..
        }
    };

    public void handleUmentJob(){
        // All five conditions must hold; a null adapter means no list has been loaded yet.
        if (this.isShown() && !mIsUpdateFromCache && mIsHomeFragmentVisible && mViewPager != null && mHomeEntrancePagerAdapter != null) {
            int curPage = mViewPager.getCurrentItem();
            // Skips any current item outside the page range the dots were built for.
            if (curPage >= 0 && curPage < mEntrancePage) {
                List<HomeEntranceBean.Data> curPageDatas = mHomeEntrancePagerAdapter.getPageDataList(curPage);
                if (curPageDatas != null && !curPageDatas.isEmpty()) {
                    for (HomeEntranceBean.Data data : curPageDatas) {
                        // Items without a service name send nothing, so default-constructed
                        // placeholder items produce no events.
                        if (!TextUtils.isEmpty(data.service_name)) {
                            UMEvent.onEvent(mContext, "pageView", "[\u670d\u52a1\u5165\u53e3]" + data.service_name);
                        }
                    }
                }
            }
        }
    }

    public void setIsUpdateFromCache(boolean isUpdateFromCache) {
        mIsUpdateFromCache = isUpdateFromCache;
    }

    public void setIsHomeFragmentVisible(boolean isHomeFragmentVisible) {
        mIsHomeFragmentVisible = isHomeFragmentVisible;
    }
}

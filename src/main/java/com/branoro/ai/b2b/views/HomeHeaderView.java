/*
 * Builds the home screen header from a banner, the paged entrance grid and a news title with an
 * empty-state view, passing data, flags and callbacks on to those children. It also tracks whether
 * the entrance list is empty. updateEntrancesView sets that flag from its input, while
 * showEntrancesEmptyView forces it and fills the grid with eight blank items instead of hiding it.
 * handleUmentJob and setHomeFragmentVisible go to both the banner and the entrance view, so
 * reporting from either child depends on this header being told the fragment's visibility.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BannerBean;
import com.branoro.ai.b2b.datas.HomeEntranceBean;
import com.branoro.ai.b2b.views.recyclerview.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends LinearLayout {

    private Context mContext;
    private BannerView mBannerView;
    private HomeEntranceView mHomeEntranceView;
    private View mNewsTitleLayout;
    private View mNewsDataEmptyView;
    /**
     * True after an entrance update with no items, or after the blank placeholder set was shown.
     */
    private boolean mIsEntrancdEmpty = false;


    public HomeHeaderView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * The string argument is ignored; this builds the same header as the one-argument constructor.
     */
    public HomeHeaderView(Context context, String value) {
        super(context);
        mContext = context;
        initView();
    }


    private void initView() {
        // Inflating with this as root attaches the layout here, so the child views are found among
        // this view's own children.
        LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.view_home_header, this);
        mBannerView = (BannerView) parent.findViewById(R.id.home_banner);
        mHomeEntranceView = (HomeEntranceView) parent.findViewById(R.id.entrance_module);
        mNewsTitleLayout = parent.findViewById(R.id.news_title_layout);
        mNewsDataEmptyView = parent.findViewById(R.id.news_empty_view);
    }

    public void updateEntrancesView(List<HomeEntranceBean.Data> data) {
        mIsEntrancdEmpty = false;
        // A null or empty list sets the flag, but loadData2View then ignores that list, so the
        // grid keeps whatever was loaded before.
        if (data == null || data.isEmpty()) {
            mIsEntrancdEmpty = true;
        }
        mHomeEntranceView.loadData2View(data);
    }

    public void setEntrancesIsUpdateFromCache(boolean isUpdateFromCache){
        mHomeEntranceView.setIsUpdateFromCache(isUpdateFromCache);
    }

    public void showEntrancesEmptyView() {
        mIsEntrancdEmpty = true;
        // The eight default-constructed items give the grid something to page through. Because
        // they have no service name, HomeEntranceView reports nothing for them.
        mHomeEntranceView.loadData2View(buildEntranceEmptyData());
    }

    public int getEntranceDataCount() {
        return mHomeEntranceView.getDataCount();
    }

    public void updateBannersView(List<BannerBean.data> data) {
        mBannerView.setViewUrls(data);
    }

    public void setBannerIsUpdateFromCache(boolean isUpdateFromCache){
        mBannerView.setIsUpdateFromCache(isUpdateFromCache);
    }

    public int getBannerItemCount() {
        return mBannerView.getItemCount();
    }

    public void setOnBannerItemClickListener(BannerView.OnBannerItemClickListener listener) {
        mBannerView.setOnBannerItemClickListener(listener);
    }

    public void setNewsDataEmptyView(boolean isEmpty) {
        // The two views never show together: empty news hides the title row and shows the empty
        // view, and non-empty news does the reverse.
        mNewsTitleLayout.setVisibility(isEmpty? View.GONE : View.VISIBLE);
        mNewsDataEmptyView.setVisibility(isEmpty? View.VISIBLE : View.GONE);
    }

    public void setInterceptTouchCallback(LoadMoreListView.InterceptTouchCallback callback) {
        // Both horizontally swiping children get the same callback, so either one can signal a
        // sideways move.
        mHomeEntranceView.setInterceptTouchCallback(callback);
        mBannerView.setInterceptTouchCallback(callback);
    }

    private List<HomeEntranceBean.Data> buildEntranceEmptyData() {
        List<HomeEntranceBean.Data> emptyList = new ArrayList<HomeEntranceBean.Data>();
        for (int i = 0; i < 8; i ++) {
            HomeEntranceBean.Data data = new HomeEntranceBean.Data();
            emptyList.add(data);
        }
        return emptyList;
    }

    public void handleUmentJob() {
        // A child hidden with GONE or INVISIBLE is skipped here; HomeEntranceView also checks
        // isShown itself.
        if (mHomeEntranceView.getVisibility() == View.VISIBLE) {
            mHomeEntranceView.handleUmentJob();
        }
        if (mBannerView.getVisibility() == View.VISIBLE) {
            mBannerView.handleUmentJob();
        }
    }

    public void setHomeFragmentVisible(boolean isHomeFragmentVisible) {
        mBannerView.setIsHomeFragmentVisible(isHomeFragmentVisible);
        mHomeEntranceView.setIsHomeFragmentVisible(isHomeFragmentVisible);
    }

    public boolean isEntrancdEmpty() {
        return mIsEntrancdEmpty;
    }

}

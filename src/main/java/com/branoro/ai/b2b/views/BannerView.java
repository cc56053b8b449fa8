/*
 * Shows a swipeable row of banner pictures, one ImageView per entry loaded with Glide from its
 * mobile URL, and passes a tap to a listener as the tapped position. setViewUrls replaces the list
 * and rebuilds every page, and the view hides itself while the list is empty. Two flags set by the
 * host, cache origin and home-page visibility, gate handleUmentJob, which reports a page-view
 * event with the title of the banner now shown.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.ai.b2b.datas.BannerBean;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.views.recyclerview.LoadMoreListView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner of the home page: one page per banner picture; a tap names the banner's position.
 * Like the service entrances it reports a page view of the shown banner while the home page is
 * visible and the data is not from the cache.
 */
public class BannerView extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onBannerItemClick(int position);
    }

    private final MotionViewPager mViewPager;
    /**
     * A copy owned by this view; the adapter reads it directly, so it is only changed through
     * setViewUrls, which then notifies the adapter.
     */
    private final List<BannerBean.data> mBanners = new ArrayList<BannerBean.data>();
    private OnBannerItemClickListener mListener;
    private boolean mIsUpdateFromCache;
    private boolean mIsHomeFragmentVisible;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new MotionViewPager(context);
        mViewPager.setIsWrapParent(true);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new BannerAdapter());
    }

    public void setViewUrls(List<BannerBean.data> banners) {
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        // Notifying the adapter makes the pager drop and re-create its pages, since
        // getItemPosition reports every page as gone.
        mViewPager.getAdapter().notifyDataSetChanged();
        // An empty or null list hides the whole banner instead of showing a blank pager.
        setVisibility(mBanners.isEmpty() ? GONE : VISIBLE);
    }

    public int getItemCount() {
        return mBanners.size();
    }

    public void setIsUpdateFromCache(boolean isUpdateFromCache) {
        mIsUpdateFromCache = isUpdateFromCache;
    }

    public void setIsHomeFragmentVisible(boolean isHomeFragmentVisible) {
        mIsHomeFragmentVisible = isHomeFragmentVisible;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    public void setInterceptTouchCallback(LoadMoreListView.InterceptTouchCallback callback) {
        mViewPager.setInterceptTouchCallback(callback);
    }

    public void handleUmentJob() {
        int current = mViewPager.getCurrentItem();
        // The event is sent only when the view is on screen, the data did not come from the cache,
        // the home page is visible and the current page still has a banner. The last check guards
        // against an index left over after the list shrank.
        if (isShown() && !mIsUpdateFromCache && mIsHomeFragmentVisible && current < mBanners.size()) {
            UMEvent.onEvent(getContext(), "pageView", "[banner]" + mBanners.get(current).banner_title);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page be destroyed and rebuilt on a data change,
            // so replaced pictures never stay on screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so the key returned by instantiateItem is
            // compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Center-crop fills the page without gaps; the URL is read when the page is built,
            // from the banner at that position.
            Glide.with(getContext()).load(mBanners.get(position).banner_mobile_url).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the position this page was built for, which matches the list
                        // index because all pages are rebuilt on each change.
                        mListener.onBannerItemClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

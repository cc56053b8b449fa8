/*
 * Runs the home tab: a pull-to-refresh news list whose header shows banners and service entrances.
 * When the view is created it first fills the header and list from cached JSON, then onRefresh
 * posts three requests: banner, entrance and news. Each response, success or failure, bumps
 * mNetTaskNum, and the spinner stops once three have arrived. Later news pages send the ctime of
 * the last loaded item as "time", and each first-page success rewrites the cache. Flags set by tab
 * selection, resume, stop and visibility hints decide when analytics events and a one-time guide
 * screen fire.
 */
package com.branoro.ai.b2b.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.activitys.ActivityOnlineConversationGuide;
import com.branoro.ai.b2b.activitys.ActivityWebView;
import com.branoro.ai.b2b.adapter.ApplianceNewsListAdapter;
import com.branoro.ai.b2b.datas.BannerBean;
import com.branoro.ai.b2b.datas.HomeEntranceBean;
import com.branoro.ai.b2b.datas.NewsBean;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.models.ModelHttpBean;
import com.branoro.ai.b2b.models.ModelHttpManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.CacheFileUtil;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.views.BannerView;
import com.branoro.ai.b2b.views.HomeHeaderView;
import com.branoro.ai.b2b.views.recyclerview.LoadMoreListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FragmentHome extends FragmentMBase implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnListViewListener, BannerView.OnBannerItemClickListener{

	private Context mContext;

	private ModelHttpManager mModelHttpManager;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private LoadMoreListView mNewsListView;

	private HomeHeaderView mHomeHeaderView;

	private List<NewsBean.data> mNewsList;			//家电之家，新闻，数据源

	private List<BannerBean.data> mBanner;

	private ApplianceNewsListAdapter mNewsListAdapter;		//元素新闻列表适配器，数据源

	private CacheFileUtil mCacheFileUtil;

	/**
	 * Number of responses one refresh waits for before the spinner stops. loadMoreData does not
	 * reset mNetTaskNum, so the count is already past this on later pages and every load-more
	 * response also runs the stop check.
	 */
	private final int NET_TASK_ALL_COUNT = 3;

	private final int HOME_TAB_POSITION = 0;

	/**
	 * Zero means the first page. onRefresh resets it to zero, loadMoreData increments it, and
	 * processToUI only sends "time" when it is above zero.
	 */
	private int mNewsPageIndex = 0;

	/**
	 * ctime of the last item in mNewsList, read in loadNewsData just before each news request.
	 */
	private int mLastTime = 0;
	
	private final String MOJI_DEFAULT_CITYID = "2";

	/**
	 * Responses counted since the last onRefresh, from both the success and the failure callbacks.
	 */
	private int mNetTaskNum = 0;

	/**
	 * Written by setUserVisibleHint and onSelected. When false, handleOnlineConversationGuide
	 * falls back to the stored tab id.
	 */
	private boolean mIsFragmentVisibleToUser = false;

	/**
	 * Set on onStop and after a news click that has a link. handleNewsListOnResumeUmeng clears it
	 * once it has sent the view events.
	 */
	private boolean mIsNeedNewsListUmeng = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mModelHttpManager = ModelHttpManager.getInstance();
		mCacheFileUtil = CacheFileUtil.getInstance(mContext);

		View layout = inflater.inflate(R.layout.fragment_home, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
		mNewsListView = (LoadMoreListView) layout.findViewById(R.id.listview);

		// The header is built in code and added as the list header. It shares
		// interceptTouchCallback with the list, so horizontal moves in either one toggle
		// pull-to-refresh.
		mHomeHeaderView = new HomeHeaderView(mContext);
		mHomeHeaderView.setInterceptTouchCallback(interceptTouchCallback);
		mHomeHeaderView.setOnBannerItemClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mNewsListView.setOnListViewListener(this);
		mNewsListView.addHeaderView(mHomeHeaderView);
		mNewsListView.setInterceptTouchCallback(interceptTouchCallback);

		mNewsList = new ArrayList<>();
		mNewsListAdapter = new ApplianceNewsListAdapter(mContext, mNewsList);
		mNewsListView.setAdapter(mNewsListAdapter);
		mNewsListView.initLoadMoreBottom();

		return layout;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				getResources().getDimensionPixelOffset(R.dimen.swipe_refresh_margin));
		// The spinner is shown before any request starts. It is cleared only in onRefreshFinished,
		// after three responses.
		mSwipeRefreshLayout.setRefreshing(true);
		// Cached data is applied before onRefresh so the screen has content while the requests
		// run. Cached news is appended to mNewsList and is then cleared by the first-page success.
		updateViewFromCache();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Both resets must come before the requests: page zero means no "time" parameter, and the
		// counter restarts so three new responses end the refresh.
		mNewsPageIndex = 0;
		mNetTaskNum = 0;
		loadBannerData();
		loadEntranceData();
		loadNewsData();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen marks the news list so that the next onResume on the home tab logs
		// the items visible at that point.
		mIsNeedNewsListUmeng = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Visibility is pushed to the header and adapter on every resume, true only while the
		// selected tab is the home tab.
		if (getSelectedPosition() == HOME_TAB_POSITION) {
			if (mHomeHeaderView != null) {
				mHomeHeaderView.setHomeFragmentVisible(true);
			}
			if (mNewsListAdapter != null) {
				mNewsListAdapter.setIsHomeFragmentVisible(true);
			}
			if (mIsNeedNewsListUmeng) {
				handleNewsListOnResumeUmeng();
			}
		} else {
			if (mHomeHeaderView != null) {
				mHomeHeaderView.setHomeFragmentVisible(false);
			}
			if (mNewsListAdapter != null) {
				mNewsListAdapter.setIsHomeFragmentVisible(false);
			}
		}
	}

	@Override
	public void loadMoreData() {
		mNewsPageIndex++;
		loadNewsData();
	}

	@Override
	public void onItemClick(int position) {
		// The size check ignores positions past the end of mNewsList. The analytics event is still
		// sent when the link is empty, but no page opens.
		if (mNewsList != null && mNewsList.size() > position) {
			NewsBean.data bean = mNewsList.get(position);
			toActivityWebView(getString(R.string.devices_news_info), bean.link);
			UMEvent.onEvent(getActivity(), "pageClick", "[资讯]" + bean.title);
			//记录此次点击了资讯item，则在onResume()中添加资讯页面umeng统计事件
			if (!TextUtils.isEmpty(bean.link)) {
				mIsNeedNewsListUmeng = true;
			}
		}
	}

	@Override
	public void onItemLongClick(int position) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void loadBannerData() {
		String url = "http://bbs.example/mmsmart.php?mod=banner";
		onNetTask(url);
	}

	private void loadEntranceData() {
		String url = "http://bbs.example/mmsmart.php?mod=service";
		onNetTask(url);
	}

	private void loadNewsData() {
		// Example: with 10 items loaded, lastIndex is 9 and mLastTime becomes item 9's ctime. With
		// an empty list, mLastTime keeps its previous value.
		if (mNewsList != null) {
			int newsSize = mNewsList.size();
			if (newsSize > 0) {
				int lastIndex = newsSize - 1;
				mLastTime = mNewsList.get(lastIndex).ctime;
			}
		}
		String url = "http://bbs.example/mmsmart.php?mod=zixun";
		onNetTask(url);
	}

	@Override
	public void onSelected(int position) {
		super.onSelected(position);
		UMEvent.onEvent(getActivity(), "pageView", "[tab]首页");
		mIsFragmentVisibleToUser = true;
		if (mHomeHeaderView != null) {
			mHomeHeaderView.setHomeFragmentVisible(true);
			mHomeHeaderView.handleUmentJob();
		}
		if (mNewsListAdapter != null) {
			mNewsListAdapter.setIsHomeFragmentVisible(true);
		}
		// Selecting the tab may open the guide screen and logs the news items currently on screen.
		handleOnlineConversationGuide();
		handleNewsListOnResumeUmeng();
	}

	@Override
	protected void processToUI(Object... args) {
		// args[0] is the request URL. It is also set as the handler tag, and the response
		// callbacks pick their branch by comparing type with these same URL strings.
		String url = (String) args[0];
		RequestParams params = getRequestParams();
		if (StringUtil.equals(url, "http://bbs.example/mmsmart.php?mod=banner")) {
			params.put("size", "5");
		} else if (StringUtil.equals(url, "http://bbs.example/mmsmart.php?mod=zixun")) {
			params.put("size", "5");
			// "time" is sent only when paging past the first page and items already exist, so a
			// refresh always asks for the newest items.
			if (mNewsPageIndex > 0 && mNewsList.size() > 0) {
				params.put("time", mLastTime);
			}
		}
		AsyncHttpResponseHandler handler = getResponseHandler();
		handler.setTag(url);
		mModelHttpManager.asyncHttpPost(new ModelHttpBean(url, params, handler));
	}

	@Override
	protected void onSuccessResponse(int statusCode, Header[] headers, String response, String type) {
		HelperLog.i(TAG, type + " : " + response);
		// The counter is bumped before parsing, so a response that fails to parse or carries a
		// nonzero errorCode still counts toward the three.
		mNetTaskNum++;

		if (StringUtil.equals(type, "http://bbs.example/mmsmart.php?mod=zixun")) {
			NewsBean news = JSONHelper.fromJson(response, NewsBean.class);
			if (news != null && news.errorCode == 0) {
				mNewsListAdapter.setIsUpdateFromCache(false);
				// Only first-page results are cached. Clearing here also drops the items that were
				// added from cache.
				if (mNewsPageIndex == 0) {
					mCacheFileUtil.putHomeCacheData("home_appliance_news", response);
					mNewsList.clear();
				}
				// start is the list size before the append, which updateAdapter uses for the
				// insert position.
				int start = mNewsList.size();
				if (news.data != null) {
					mNewsList.addAll(news.data);
				}
				int count = -1;
				boolean isMore = false;
				// A full page of 5 or more items means more may follow. Example: 5 items appended
				// after 5 gives start 5 and count 5, a range insert, and load-more stays on. With
				// 3 items, count stays -1 and isMore is false, so the whole list is redrawn and
				// load-more is turned off.
				if (news.data != null && !news.data.isEmpty() && news.data.size() >= 5) {
					isMore = true;
					count = news.data.size();
				}
				mHomeHeaderView.setNewsDataEmptyView(false);
				updateAdapter(isMore, start, count);
			}
		} else if (StringUtil.equals(type, "http://bbs.example/mmsmart.php?mod=banner")) {
			mHomeHeaderView.setBannerIsUpdateFromCache(false);
			BannerBean banner = JSONHelper.fromJson(response, BannerBean.class);
			if (banner != null && banner.errorCode == 0) {
				mBanner = banner.data;
				mHomeHeaderView.updateBannersView(banner.data);
				mCacheFileUtil.putHomeCacheData("home_banner", response);
			}
		} else if (StringUtil.equals(type, "http://bbs.example/mmsmart.php?mod=service")) {
			mHomeHeaderView.setEntrancesIsUpdateFromCache(false);
			HomeEntranceBean entranceBean = JSONHelper.fromJson(response, HomeEntranceBean.class);
			if (entranceBean != null && entranceBean.errorCode == 0) {
				mHomeHeaderView.updateEntrancesView(entranceBean.data);
				handleOnlineConversationGuide();
				mCacheFileUtil.putHomeCacheData("home_entrance", response);
			}
		} else if (!TextUtils.isEmpty(type) && type.contains("http://wdj.mojichina.com") && !TextUtils.isEmpty(response)) {
		}
		// Called after every success. The no-internet toast is shown only when the response that
		// reaches the count is a failure.
		onRefreshFinished(true);
	}

	@Override
	protected void onFailResponse(int statusCode, Header[] headers, String errorResponse, Throwable e, String type) {
		HelperLog.i(TAG, "onFailResponse " + type + " : " + errorResponse);
		mNetTaskNum++;
		if (StringUtil.equals(type, "http://bbs.example/mmsmart.php?mod=banner")) {
			// A failed banner request changes nothing on screen.
			if (mHomeHeaderView.getBannerItemCount() <= 0) {
			}
		} else if (StringUtil.equals(type, "http://bbs.example/mmsmart.php?mod=service")) {
			if (mHomeHeaderView.getEntranceDataCount() <= 0) {
				mHomeHeaderView.showEntrancesEmptyView();
			}
		} else if (StringUtil.equals(type, "http://bbs.example/mmsmart.php?mod=zixun")) {
			// With nothing to show, the empty view appears and load-more is turned off. If items
			// already exist, load-more stays on so the next page can be requested again.
			if (mNewsList == null || mNewsList.isEmpty()) {
				mHomeHeaderView.setNewsDataEmptyView(true);
				updateAdapter(false, -1, -1);
			} else {
				updateAdapter(true, -1, -1);
			}
		} else if (!TextUtils.isEmpty(type) && type.contains("/v1/query/observe")) {

		}
		onRefreshFinished(false);
	}

	private void updateViewFromCache() {
		// Banners and news are used whenever data is non-null. Entrances also need a non-empty
		// list before the cached view is shown.
		String bannerJson = mCacheFileUtil.getHomeCahceData("home_banner");
		if (!TextUtils.isEmpty(bannerJson)) {
			BannerBean banner = JSONHelper.fromJson(bannerJson, BannerBean.class);
			if (banner != null && banner.data != null) {
				mBanner = banner.data;
				mHomeHeaderView.setBannerIsUpdateFromCache(true);
				mHomeHeaderView.updateBannersView(mBanner);
			}
		}
		String entranceJson = mCacheFileUtil.getHomeCahceData("home_entrance");
		if (!TextUtils.isEmpty(entranceJson)) {
			HomeEntranceBean entranceBean = JSONHelper.fromJson(entranceJson, HomeEntranceBean.class);
			if (entranceBean != null && entranceBean.data != null && !entranceBean.data.isEmpty()) {
				mHomeHeaderView.setEntrancesIsUpdateFromCache(true);
				mHomeHeaderView.updateEntrancesView(entranceBean.data);
				handleOnlineConversationGuide();
			}
		}

		String newsJson = mCacheFileUtil.getHomeCahceData("home_appliance_news");
		if (!TextUtils.isEmpty(newsJson)) {
			NewsBean news = JSONHelper.fromJson(newsJson, NewsBean.class);
			if (news != null && news.data != null) {
				mNewsListAdapter.setIsUpdateFromCache(true);
				// Cached news is appended without any adapter notification here.
				mNewsList.addAll(news.data);
			}
		}
	}

	@Override
	public void onBannerItemClick(int position) {
		// position indexes mBanner, which holds the last banner list from cache or from a
		// successful response.
		if (mBanner != null && mBanner.size() > position) {
			BannerBean.data bean = mBanner.get(position);
			toActivityWebView(bean.banner_title, bean.banner_link);
			UMEvent.onEvent(getActivity(), "pageClick", "[轮播图]" + bean.banner_title);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsFragmentVisibleToUser = isVisibleToUser;
		if (mHomeHeaderView != null) {
			mHomeHeaderView.setHomeFragmentVisible(isVisibleToUser);
		}
	}

	private void toActivityWebView(String title, String link) {
		// An empty or null link opens nothing.
		if (!TextUtils.isEmpty(link)) {
			Intent intent = new Intent(getActivity(), ActivityWebView.class);
			intent.putExtra("url", link);
			intent.putExtra("title", title);
			intent.putExtra("type", 11);
			startActivity(intent);
		}
	}

	private void onRefreshFinished(boolean isSuccess) {
		// Example: banner succeeds (1), entrance fails (2), news succeeds (3). The spinner stops
		// and no toast shows, because the third response was a success.
		if (mNetTaskNum >= NET_TASK_ALL_COUNT) {
			mSwipeRefreshLayout.setRefreshing(false);
			if (!isSuccess) {
				MToast.show(mContext, R.string.no_internet);
			}
		}
	}

	private void updateAdapter(boolean moreData, int start, int count) {
		// A first page has start 0, so it always takes the full redraw. Only appends after
		// existing items, with a positive count, use a range insert.
		if (start > 0 && count > 0) {
			mNewsListAdapter.notifyItemRangeInserted(start, count);
		} else {
			mNewsListAdapter.notifyDataSetChanged();
		}
		mNewsListView.setLoadMoreEnabled(moreData);
		mNewsListView.notifyLoadMoreComplete();
	}
	
	/**
	 * Turning off pull-to-refresh during a horizontal move keeps horizontal swipes in the list or
	 * header from starting a refresh.
	 */
	private LoadMoreListView.InterceptTouchCallback interceptTouchCallback = new LoadMoreListView.InterceptTouchCallback() {
		@Override
		public void onHorizontalMove(boolean isHorizontalMove) {
			mSwipeRefreshLayout.setEnabled(isHorizontalMove ? false : true);
		}

	};

	/**
	 * Checks run in order: context present, guide not yet shown, entrances not empty, home tab
	 * current. The flag is stored before the guide starts, so the guide appears at most once per
	 * stored preference.
	 */
	private void handleOnlineConversationGuide() {
		if (mContext == null) return;
		boolean isGuided = (boolean) SharedPreferencesUtils.getParam(mContext, "home_online_conversiont_guide", false);
		if (isGuided) return;
		if (mHomeHeaderView.isEntrancdEmpty()) return;
		// When no visibility flag has been set, the tab id stored in preferences decides whether
		// home is the current tab.
		if (!mIsFragmentVisibleToUser) {
			int currentTab = (int) SharedPreferencesUtils.getParam(mContext, "home_tab_select_id", 0);
			if (currentTab != 0)
				return;
		}

		int currentPositionTag = getSelectedPosition();
		HelperLog.i(TAG, "current fragment SelectedPosition : " + currentPositionTag);
		if (currentPositionTag != HOME_TAB_POSITION) {
			return;
		}

		ActivityMain activityMain = (ActivityMain) getActivity();
		if (activityMain != null) {
			activityMain.disturbSelect();
		}
		SharedPreferencesUtils.setParam(mContext, "home_online_conversiont_guide", true);

		Intent intent = new Intent(mContext, ActivityOnlineConversationGuide.class);
		mContext.startActivity(intent);
	}

	/**
	 * Sends one pageView event per titled item from the first visible position to the last
	 * completely visible position, then clears mIsNeedNewsListUmeng. If the list view is null, the
	 * flag stays set.
	 */
	public void handleNewsListOnResumeUmeng() {
		if (mNewsListView != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) mNewsListView.getLayoutManager();
			if (layoutManager == null || mNewsListAdapter == null) {
				mIsNeedNewsListUmeng = false;
				return;
			}

			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
			// Negative positions, an inverted range, or positions beyond the adapter's item count
			// skip logging but still clear the flag.
			if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0 || firstVisibleItemPosition > lastVisibleItemPosition
					|| firstVisibleItemPosition >= mNewsListAdapter.getItemCount() || lastVisibleItemPosition > mNewsListAdapter.getItemCount()) {
				mIsNeedNewsListUmeng = false;
				return;
			}

			for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i ++) {
				NewsBean.data info = mNewsListAdapter.getItem(i);
				if (info != null && !TextUtils.isEmpty(info.title)) {
					UMEvent.onEvent(mContext, "pageView", "[资讯]" + info.title);
				}
			}

			mIsNeedNewsListUmeng = false;
		}
	}
	
	/**
     * 获取天气预报城市ID
     */
    private String getMojiCityId() {
        String cityId = null;
        String cityName = PropertyManager.getConfig(mContext, "default_city");
        if (!TextUtils.isEmpty(cityName) && cityName.length() > 1) {
            cityId = PropertyManager.getConfig(mContext, "default_city_code");
        }
        return cityId;
    }
}

/*
 * Lists the signed-in account's homes in two groups, the homes it created (isParent true) and the
 * homes it joined, under a caption that follows the scroll position. initData fetches the list
 * through ModelHomeMananger behind a 3 s throttle. It splits the reply into the two list fields
 * that FamilyListAdapter and onScroll read, and switches between the list and the empty view. A
 * reload runs on create, on an OK result from the create or detail screen, and on a push message,
 * and tapping a row opens ActivityHomeInfo for that home.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.manager.HomesManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ActivityHomes extends ActivityMBase {

    /**
     * Caption above the list; onScroll sets it to mTitle or to the joined-homes text as rows
     * scroll.
     */
    private TextView mFirstTv;
    private ListView mGroupListView;
    private FamilyListAdapter mFamilyAdapter;
    private CommonTopBar mTopBar;

    /**
     * Request codes; an OK result for either one reloads the list in onActivityResult.
     */
    private static final int CREATE_HOME = 10;
    private static final int HOME_INFO = 11;

    private View mEmptyView;
    /**
     * Caption for the top group; empty until a load succeeds, then the created-homes text when any
     * home has isParent set, otherwise the joined-homes text.
     */
    private String mTitle = "";
    /**
     * Homes with isParent true, in reply order; null until the first successful load, which the
     * adapter and onScroll treat as empty. Each load replaces the list rather than changing it.
     */
    private List<HomeInfo> isCrearteHomeList;
    /**
     * Homes with isParent false; same lifecycle as isCrearteHomeList.
     */
    private List<HomeInfo> isNotCreateHomeList;
    /**
     * Registered in onCreate and removed in onDestroy. Observable clears the changed flag before
     * calling update, so nothing is reloaded here; a reload here would loop, as every home list
     * load (this screen's own too) sets HomesManager's homes.
     */
    private Observer homeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (observable.hasChanged()) {
                initData();
            }
        }
    };
    // uptime of the last home list request, used to throttle reloads
    private long lastLoadTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homes);
        // The HomesManager singleton holds this observer, and through it the activity, until
        // onDestroy removes it.
        HomesManager.getInstance().addObserver(homeObserver);
        mTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        // The right button opens the create-home screen; an OK result from it reloads the list.
        mTopBar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {

            @Override
            public void rightClick() {
                Intent intent = new Intent(ActivityHomes.this, ActivityCreateHome.class);
                startActivityForResult(intent, CREATE_HOME);
            }
        });
        mEmptyView = findViewById(android.R.id.empty);
        mGroupListView = (ListView) findViewById(R.id.family_group_list);
        mFamilyAdapter = new FamilyListAdapter();
        mGroupListView.setAdapter(mFamilyAdapter);
        mFirstTv = (TextView) findViewById(R.id.title_1);
        mGroupListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                HelperLog.d("ActivityMBase", "scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                HelperLog.d("ActivityMBase", "firstVisibleItem = " + firstVisibleItem);
                // With 2 created homes and some joined ones, rows 0 and 1 keep mTitle and row 2 is
                // the separator, so the caption switches to the joined text; from row 3 on the
                // caption keeps whatever was last set. With no created homes, only row 0 resets
                // it.
                if (firstVisibleItem == 0 || (isCrearteHomeList != null
                        && firstVisibleItem < isCrearteHomeList.size())) {
                    mFirstTv.setText(mTitle);
                } else if (isCrearteHomeList != null && isCrearteHomeList.size() > 0
                        && firstVisibleItem == isCrearteHomeList.size()) {
                    mFirstTv.setText(getString(R.string.listview_item_enter_family));
                }
            }
        });
        // mTitle is still empty here, and the lists are null, so the adapter shows no rows until
        // initData's callback fills them.
        mFirstTv.setText(mTitle);
        mFamilyAdapter.notifyDataSetChanged();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled create, leaves the list as it is.
        if ((requestCode == CREATE_HOME || requestCode == HOME_INFO) && resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        super.initData();
        // When logged out, nothing is requested and the current lists stay as they are.
        if (MainApplication.isAccountLogined()) {
            // The first call only records the time. A later call less than 3000 ms after the
            // recorded time is dropped and moves the recorded time forward. Calls at 10 s, 12 s
            // and 14 s therefore load only once, at 10 s.
            if (lastLoadTime == 0) {
                lastLoadTime = SystemClock.uptimeMillis();
            } else {
                if (SystemClock.uptimeMillis() - lastLoadTime < 3000) {
                    lastLoadTime = SystemClock.uptimeMillis();
                    return;
                }
            }
            // The callback shows a progress dialog on start and dismisses it on both finish and
            // error.
            ModelHomeMananger.getInstance().getHomesList(new ModelCallback() {

                @Override
                public void onStart() {
                    showProgress(getString(R.string.getting_info));
                }

                @Override
                public void onFinish(ModelData data) {
                    dimissDialog();
                    // A null reply or a nonzero result code is ignored: lists, caption and
                    // visibility keep their previous state.
                    if (data != null && data.result == 0) {
                        // data.data is taken to be a List<HomeInfo>; the loop rebuilds both group
                        // lists from scratch on each load.
                        List<HomeInfo> homeList = (List<HomeInfo>) data.data;
                        isCrearteHomeList = new ArrayList<>();
                        isNotCreateHomeList = new ArrayList<>();
                        for (HomeInfo homeInfo : homeList) {
                            if (homeInfo.isParent) {
                                isCrearteHomeList.add(homeInfo);
                            } else {
                                isNotCreateHomeList.add(homeInfo);
                            }
                        }
                        // When both groups are empty, mTitle keeps its previous value.
                        if (isCrearteHomeList.size() > 0) {
                            mTitle = getString(R.string.listview_item_create_family);
                        } else if (isNotCreateHomeList.size() > 0) {
                            mTitle = getString(R.string.listview_item_enter_family);
                        }
                        if (mFirstTv != null) {
                            mFirstTv.setText(mTitle);
                        }
                        if (mFamilyAdapter != null) {
                            mFamilyAdapter.notifyDataSetChanged();
                        }
                        // An empty reply hides the content area and shows the android.R.id.empty
                        // view instead.
                        if (homeList.size() > 0) {
                            findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.rl_content).setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Errors leave the lists untouched and only report the code and message.
                @Override
                public void onError(int errorcode, String errorMsg) {
                    dimissDialog();
                    showErrorMsg(errorcode, errorMsg);
                }
            });
        }
    }

    /**
     * Maps list positions onto the two groups: created homes first, then one separator row only
     * when both groups are non-empty, then joined homes. With 2 created and 3 joined homes,
     * positions 0-1 are created, 2 is the separator and 3-5 map to joined indexes 0-2.
     */
    private class FamilyListAdapter extends BaseAdapter {
        /**
         * Cached by getCount, which ListView calls before getView; getView, isTop, isBottom and
         * the click handler read these cached values.
         */
        private int createHomeSize;
        private int notCreateHomeSize;

        @Override
        public int getCount() {
            createHomeSize = isCrearteHomeList == null ? 0 : isCrearteHomeList.size();
            notCreateHomeSize = isNotCreateHomeList == null ? 0 : isNotCreateHomeList.size();
            return (createHomeSize + notCreateHomeSize)
                    + ((createHomeSize > 0) && (notCreateHomeSize > 0) ? 1 : 0);
        }

        /**
         * True for the first row of each group. Position getCount() - notCreateHomeSize is the
         * first joined row (6 - 3 = 3 in the 2+3 case). With no joined homes it equals getCount()
         * and matches no row; with no created homes it is 0.
         */
        public boolean isTop(int pos) {
            return pos == 0 || pos == getCount() - notCreateHomeSize;
        }

        /**
         * True for the last row of each group. createHomeSize - 1 is the last created row and is
         * -1, matching nothing, when there are none; getCount() - 1 is the last row of the list.
         */
        public boolean isBottom(int pos) {
            return pos == createHomeSize - 1 || pos == getCount() - 1;
        }

        /**
         * Rows carry no item or id; clicks are handled by listeners set in getConvertView, not
         * through the ListView.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final LayoutInflater layoutinflater = (LayoutInflater) getSystemService("layout_inflater");
            if (createHomeSize > 0) {
                if (position < createHomeSize) {
                    convertView = getConvertView(position, convertView, parent,
                            layoutinflater, true);
                } else {
                    if (notCreateHomeSize > 0) {
                        // The separator is always freshly inflated from list_tv_head and ignores
                        // convertView.
                        if (position == createHomeSize) {
                            convertView = View.inflate(ActivityHomes.this,
                                    R.layout.list_tv_head, null);
                            TextView tv = (TextView) convertView
                                    .findViewById(R.id.tv_info);
                            tv.setText(getString(R.string.listview_item_enter_family));
                        } else {
                            convertView = getConvertView(position, convertView, parent,
                                    layoutinflater, false);
                        }
                    }
                }
            } else {
                if (notCreateHomeSize > 0) {
                    convertView = getConvertView(position, convertView, parent,
                            layoutinflater, false);
                }
            }
            return convertView;
        }

        public View getConvertView(final int position, View convertView,
                                   ViewGroup parent, LayoutInflater layoutinflater,
                                   final boolean isCreate) {
            // Only a RelativeLayout is reused; any other recycled view is replaced by a fresh
            // list_tv_item.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                convertView = layoutinflater.inflate(R.layout.list_tv_item, parent, false);
            }
            TextView familyName = (TextView) convertView.findViewById(R.id.family_name);
            View dividerTop = convertView.findViewById(R.id.divider_top);
            View dividerBottom = convertView.findViewById(R.id.divider_bottom);
            // Group edges get full-width dividers: the left margin is cleared on the top divider
            // of a group's first row and on the bottom divider of its last row.
            if (isTop(position)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerTop.getLayoutParams();
                params.leftMargin = 0;
                dividerTop.setLayoutParams(params);
            }

            if (isBottom(position)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerBottom.getLayoutParams();
                params.leftMargin = 0;
                dividerBottom.setLayoutParams(params);
            }
            // Together with the next check, this leaves the bottom divider visible exactly when
            // isBottom is true, whether or not the row is also a top row.
            if (isTop(position) || !isBottom(position)) {
                dividerBottom.setVisibility(View.INVISIBLE);
            } else {
                dividerBottom.setVisibility(View.VISIBLE);
            }
            if (isTop(position) && isBottom(position)) {
                dividerBottom.setVisibility(View.VISIBLE);
            }
            if (isCreate) {
                familyName.setText(isCrearteHomeList.get(position).familyName);
            } else {
                // With created homes present, joined positions are shifted past the created rows
                // and the separator: position 3 with 2 created homes reads index 3 - 2 - 1 = 0.
                if (createHomeSize > 0) {
                    familyName.setText(isNotCreateHomeList.get(position - createHomeSize - 1).familyName);
                } else {
                    familyName.setText(isNotCreateHomeList.get(position).familyName);
                }
            }

            // Each bind installs a new listener that captures this row's position and group, so a
            // recycled view opens the home it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityHomes.this, ActivityHomeInfo.class);
                    String homeId;
                    String homeName;
                    String homeDes;
                    if (isCreate) {
                        homeId = isCrearteHomeList.get(position).id;
                        homeName = isCrearteHomeList.get(position).familyName;
                        homeDes = isCrearteHomeList.get(position).description;
                    } else {
                        if (createHomeSize > 0) {
                            homeId = isNotCreateHomeList.get(position - createHomeSize - 1).id;
                            homeName = isNotCreateHomeList.get(position - createHomeSize - 1).familyName;
                            homeDes = isNotCreateHomeList.get(position - createHomeSize - 1).description;
                        } else {
                            homeId = isNotCreateHomeList.get(position).id;
                            homeName = isNotCreateHomeList.get(position).familyName;
                            homeDes = isNotCreateHomeList.get(position).description;
                        }
                    }
                    intent.putExtra("homeName", homeName);
                    intent.putExtra("homeid", homeId);
                    intent.putExtra("homeDes", homeDes);
                    intent.putExtra("isParent", isCreate);
                    // homeCount is the number of homes in both groups, not counting the separator
                    // row.
                    intent.putExtra("homeCount", (createHomeSize + notCreateHomeSize));
                    startActivityForResult(intent, HOME_INFO);
                }
            });
            return convertView;
        }
    }

    /**
     * Every push handled by the base class triggers a reload, subject to the login check and the 3
     * s throttle in initData.
     */
    @Override
    public void catchPushMessage(ActivityMBase.DataPushObj dataPush) {
        super.catchPushMessage(dataPush);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the singleton stops holding this activity.
        HomesManager.getInstance().deleteObserver(homeObserver);
        super.onDestroy();
    }
}

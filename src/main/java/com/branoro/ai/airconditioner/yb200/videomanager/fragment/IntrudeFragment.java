/*
 * Shows a swipe-menu list of intrusion videos backed by an IntrudeVideoIteamAdapter. It works like
 * the common list, but also reports scrolling to the adapter. The adapter starts with a null list
 * and gets its data from elsewhere. Swiping a row of view type 0 reveals a red delete item, and
 * tapping it passes the row position to the hosting AnfangDownloadActivity's deleItem. A scroll
 * listener calls setScrollState with true while the list is dragged or flinging, and with false
 * once it comes to rest.
 */
package com.branoro.ai.airconditioner.yb200.videomanager.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.branoro.ai.airconditioner.yb200.utils.MetricsUtils;
import com.branoro.ai.airconditioner.yb200.videomanager.AnfangDownloadActivity;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenu;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuCreator;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuItem;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuListView;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragment.FragmentBase;

public class IntrudeFragment extends FragmentBase {
    public        SwipeMenuListView         list;
    public        IntrudeVideoIteamAdapter intrudeIteamAdapter;
    public static final String    TAG = "IntrudeFrag";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.anfang_intrude_layout, container, false);
        list = (SwipeMenuListView) RootView.findViewById(R.id.intrude_video_list);
        intrudeIteamAdapter = new IntrudeVideoIteamAdapter(getActivity(), null);
        list.setAdapter(intrudeIteamAdapter);
        list.setMenuCreator(creator);
        // Only index 0 can occur because the creator adds a single delete item.
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.d(TAG, "index = " + index + ",position = " + position);
                switch (index) {
                    case 0:
                        ((AnfangDownloadActivity) getActivity()).deleItem(position);
                        break;
                }

                return true;
            }
        });
        // Touch scrolling and fling both count as scrolling. Only the idle state clears the flag,
        // so the adapter sees false just after motion stops.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 停止滚动
                        intrudeIteamAdapter.setScrollState(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 手指滚动
                        intrudeIteamAdapter.setScrollState(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 惯性滚动
                        intrudeIteamAdapter.setScrollState(true);
                        break;

                }
            }

            // Left empty; the listener interface requires this method, but only state changes
            // matter here.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return RootView;
    }

    /**
     * Rows whose view type is 0 get a red delete item 90dp wide. Any other type gets an empty
     * menu, so it cannot be deleted by swiping.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            Log.d("creator", "menu.getViewType() = " + menu.getViewType());
            if (menu.getViewType() == 0) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                deleteItem.setWidth(MetricsUtils.Dp2Px(getActivity(), 90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(MetricsUtils.Dp2Px(getActivity(), 9));
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        }
    };
}

/*
 * Shows a swipe-menu list of video entries backed by a CommonVideoIteamAdapter, and lets the user
 * delete an entry by swiping. The adapter starts with no data, so the list is empty until its
 * notify method is given a list. A swipe on a row of view type 0 reveals a single red delete item.
 * Tapping that item passes the row position to the hosting AnfangDownloadActivity, which does the
 * actual removal.
 */
package com.branoro.ai.airconditioner.yb200.videomanager.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.airconditioner.yb200.utils.MetricsUtils;
import com.branoro.ai.airconditioner.yb200.videomanager.AnfangDownloadActivity;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenu;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuCreator;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuItem;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuListView;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragment.FragmentBase;

public class CommonFragment extends FragmentBase {
    public        SwipeMenuListView         list;
    public        CommonVideoIteamAdapter   commonVideoIteamAdapter;
    public static final String    TAG = "LoadedFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.anfang_common_layout, container, false);
        list = (SwipeMenuListView) RootView.findViewById(R.id.loaded_video_list);
        // A null list is allowed here because getCount returns 0 for it.
        commonVideoIteamAdapter = new CommonVideoIteamAdapter(getActivity(), null);
        list.setAdapter(commonVideoIteamAdapter);
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.d(TAG, "index = " + index + ",position = " + position);
                // The creator adds only one item, so index 0 is the only value that can arrive and
                // the delete is its only action.
                switch (index) {
                    case 0:
                        ((AnfangDownloadActivity) getActivity()).deleItem(position);
                        break;
                }

                return true;
            }
        });
        return RootView;
    }

    /**
     * CommonVideoIteamAdapter gives type 0 to entries with statue 1, so only finished downloads
     * get a delete item; other rows get an empty menu.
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

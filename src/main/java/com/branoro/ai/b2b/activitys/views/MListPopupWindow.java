/*
 * Drop-down popup that shows a list of strings below a separate "manager" header view and reports
 * the tapped entry through OnPopupWindowClickListener. The constructor inflates the layout and
 * binds the adapter to the list field. changeData later refills that same list, sizes the ListView
 * to at most five rows and supplies optional per-row ids, which the adapter returns as item ids.
 * Every tap dismisses the popup before the listener, if one is set, is called.
 */
package com.branoro.ai.b2b.activitys.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.branoro.ai.b2b.R;

import java.util.ArrayList;
import java.util.List;

public class MListPopupWindow extends PopupWindow {
    private Context mContext;
    private View manager;
    private ListView listView;
    private OnPopupWindowClickListener listener;
    /**
     * The adapter receives this list by reference, so changeData edits it in place rather than
     * replacing it.
     */
    private List<String> list = new ArrayList<>();
    private int width = 0;
    private CusArrayAdapter adapter;

    public MListPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_list, null);
        setContentView(popupView);
        setWidth((int) mContext.getResources().getDimension(R.dimen.topbar_pop_center_width));
        setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popupwindow_animation);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        manager = popupView.findViewById(R.id.managerHome);
        manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The header is reported as position 0, like the first list row, so a listener
                    // uses the id -1 and the empty content to tell it apart.
                    listener.onPopupWindowItemClick(0, -1, "");
                }

            }
        });
        listView = (ListView) popupView.findViewById(R.id.list);
        adapter = new CusArrayAdapter(mContext, R.layout.pop_menu_item_type1,
                R.id.tv_title, list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                dismiss();
                if (listener != null) {
                    // The id comes from CusArrayAdapter.getItemId: the matching idList entry, or
                    // the position when no id list is set.
                    listener.onPopupWindowItemClick(pos, (int) id, parent.getItemAtPosition(pos).toString());
                }
            }
        });
    }

    public interface OnPopupWindowClickListener {
        public abstract void onPopupWindowItemClick(int position, int id, String content);
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Precondition: idList is null or has at least as many entries as mList, because getItemId
     * looks ids up by row position.
     */
    public void changeData(List<String> mList, List<Integer> idList) {
        list.clear();
        list.addAll(mList);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listView
                .getLayoutParams();
        // Height is capped at five rows so longer lists scroll. Each row counts as the first row's
        // measured height plus 3 px. For example, 40 px rows give 215 for eight items, 129 for
        // three, and 0 for an empty list.
        if (list.size() > 5) {
            // Only row 0 is measured, so all rows are assumed to share its height.
            View listItem = adapter.getView(0, null, null);
            listItem.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int itemHeight = listItem.getMeasuredHeight();
            int totalHeight = (itemHeight + 3) * 5;
            linearParams.height = totalHeight;
            listView.setLayoutParams(linearParams);
        } else {
            if (list.size() > 0) {
                View listItem = adapter.getView(0, null, null);
                listItem.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int itemHeight = listItem.getMeasuredHeight();
                int totalHeight = (itemHeight + 3) * list.size();
                linearParams.height = totalHeight;
            } else {
                linearParams.height = 0;
            }
            listView.setLayoutParams(linearParams);
        }
        adapter.setIdList(idList);
        adapter.notifyDataSetChanged();
    }

    class CusArrayAdapter extends ArrayAdapter {
        private List<Integer> idList;

        public void setIdList(List<Integer> idList) {
            this.idList = idList;
        }

        public CusArrayAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public long getItemId(int position) {
            // Without an id list, the row position serves as the id.
            return idList != null ? idList.get(position) : position;
        }
    }

}

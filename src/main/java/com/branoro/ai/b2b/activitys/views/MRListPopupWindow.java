/*
 * Popup list whose rows come from a SimpleAdapter supplied by the caller. It only sizes, animates
 * and shows the list, and reports taps by position. The listener gets no id or text, so the caller
 * maps the position back to its own adapter data. Each tap dismisses the window first, and when no
 * listener is set a tap only dismisses it.
 */
package com.branoro.ai.b2b.activitys.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.branoro.ai.b2b.R;

public class MRListPopupWindow extends PopupWindow {
    private Context mContext;
    private SimpleAdapter adapter;
    private OnPopupWindowClickListener listener;
    private int width = 0;

    public MRListPopupWindow(Context context, SimpleAdapter adapter) {
        super(context);
        mContext = context;
        initView(adapter);
    }

    private void initView(SimpleAdapter adapter) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_r_list, null);
        setContentView(popupView);
        // Width comes from a dimension resource and height wraps the list content, so unlike
        // MListPopupWindow the rows are not capped.
        setWidth((int) mContext.getResources().getDimension(R.dimen.topbar_pop_right_width));
        setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popupwindow_animation);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = (ListView) popupView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                dismiss();
                if (listener != null) {
                    listener.onPopupWindowItemClick(pos);
                }
            }
        });
    }

    public interface OnPopupWindowClickListener {
        public abstract void onPopupWindowItemClick(int position);
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }
}

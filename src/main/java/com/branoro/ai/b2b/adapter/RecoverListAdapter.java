/*
 * Shows an array of title strings as single-choice rows, each with a radio button, and keeps the
 * chosen position in temp. getView binds each row, tags the row with its position and gives its
 * radio button that position as its id. A row click unchecks the previously chosen button, stores
 * the new position, reports it through onCallBack and redraws, after which getView checks only the
 * row whose position equals temp.
 */
package com.branoro.ai.b2b.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

/**
 * 配置备份适配器
 */

public class RecoverListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    String[] titles;
    Activity activity;
    /**
     * Chosen position, or -1 when nothing is chosen; setTemp changes it without a redraw, so the
     * change shows on the next getView.
     */
    private int temp = -1;

    public RecoverListAdapter(Activity mActivity, String[] infos) {
        inflater = LayoutInflater.from(mActivity);
        titles = infos;
        activity = mActivity;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }


    private onCallBack mOnCallBack;

    public void setOnCallBack(onCallBack onCallBack) {
        mOnCallBack = onCallBack;
    }

    public interface onCallBack {
        void onSelectCallBack(int temp);
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the title at that position.
        return i;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_single_choice, null);
            holder.titleTxt = (TextView) view.findViewById(R.id.item_name);
            holder.radioButton = (RadioButton) view.findViewById(R.id.backup_record_item_btn);
            holder.itemReinly = (RelativeLayout) view.findViewById(R.id.backup_record_item);
            holder.radioButton.setChecked(false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleTxt.setText(titles[i]);
        // Using the position as the view id lets the click handler find the previously checked
        // button with activity.findViewById(temp).
        holder.radioButton.setId(i);
        holder.itemReinly.setTag(i);

        holder.itemReinly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (temp != -1) {
                    RadioButton tempButton = (RadioButton) activity.findViewById(temp);
                    if (tempButton != null) {
                        tempButton.setChecked(false);
                    }
                }
                // The row's tag is its position, set during the current bind.
                temp = (int) view.getTag();
                mOnCallBack.onSelectCallBack(temp);
                notifyDataSetChanged();
            }
        });

        // Set on every bind, because a recycled row may still carry the check state of another
        // position.
        if (i == temp) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        return view;
    }

    private class ViewHolder {
        TextView titleTxt;
        RadioButton radioButton;
        RelativeLayout itemReinly;
    }
}

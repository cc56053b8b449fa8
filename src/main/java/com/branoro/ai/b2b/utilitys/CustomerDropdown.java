/*
 * A TextView that works like a spinner: tapping it opens a PopupWindow holding a ListView, and
 * picking a row copies that string into the view's text, closes the popup and passes the click on
 * to an optional listener. The popup, the list and its SelectAdapter are built on the first
 * showDropdownPopup and reused after that. Until then, setData only sets the visible text. The
 * array in mDataArray is shared by setData, the adapter and the row click handler. If setData gave
 * no array before the first show, the adapter fills mDataArray from the wifi_security resource
 * array.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

/**
 * Dropdown list which is customer define.<br>
 * Can replace Android the spinner, set the custom drop-down view used in disclosure.
 */
public class CustomerDropdown extends TextView {

    /**
     * Null until the first showDropdownPopup, which builds it once; later shows reuse the same
     * window and list.
     */
    public PopupWindow mPopupWindow = null;
    private ListView mListView;
    /**
     * A row position picked in the popup indexes straight into this array, so it must match what
     * the adapter showed.
     */
    private String[] mDataArray;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public CustomerDropdown(Context context) {
        this(context, null);
    }

    public CustomerDropdown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerDropdown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDropdownPopup();
            }
        };
        // Every tap opens the dropdown; a later setOnClickListener call on this view would replace
        // this listener, since a View keeps a single click listener.
        super.setOnClickListener(listener);
    }

    /**
     * Set drop-down data.
     *
     * @param dataArray Drop down data
     */
    public void setData(String[] dataArray) {
        // The adapter reads this field on each getCount and getView, so notifyDataSetChanged is
        // enough to show a new array once the list exists.
        mDataArray = dataArray;
        if (mListView != null) {
            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        // A null or empty array leaves the current text as it was; otherwise the first entry is
        // shown, e.g. {"WPA", "WEP"} shows "WPA".
        if (mDataArray != null && mDataArray.length > 0) {
            setText(mDataArray[0]);
        }
    }

    /**
     * Click callback function option before dropdown.
     *
     * @see #setData(String[])
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Show dropdown options frame.
     */
    public void showDropdownPopup() {
        if (null == mPopupWindow) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.wifi_security_list, null);

            // The popup is given the view's width plus common_dialog_padding pixels, so it is
            // slightly wider than the field it drops from.
            mListView = (ListView) view.findViewById(R.id.list);
            mListView.setItemsCanFocus(false);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Building SelectAdapter writes the wifi_security resource array into this view's
            // mDataArray when setData gave none. Item clicks and rows both read that
            // field.
            mListView.setAdapter(new SelectAdapter(getContext(),
                    getContext().getResources().getStringArray(R.array.wifi_security),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.common_dialog_padding)));


            //设置选择弹出框 长度
            mPopupWindow = new PopupWindow(view, getWidth()
                    + getContext().getResources().getDimensionPixelOffset(R.dimen.common_dialog_padding),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The text is set and the popup dismissed before the outside listener runs, so
                    // that listener already sees the new text.
                    setText(mDataArray[position]);
                    mPopupWindow.dismiss();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });

        }

        // This runs on every show, not just the first, and the popup opens below this view,
        // shifted left by common_dialog_line_space pixels.
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_popup_bg));
        mPopupWindow.showAsDropDown(this, -getContext().getResources().getDimensionPixelOffset(R.dimen.common_dialog_line_space), 0);
        mPopupWindow.update();
        mPopupWindow.setFocusable(true);
    }


    /**
     * An inner (non-static) class, so it reads and writes the outer view's mDataArray rather than
     * holding its own copy.
     */
    public class SelectAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mPadding;


        public SelectAdapter(Context context, String[] dataArray, int padding) {
            if (null == mInflater) {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // An array already given to setData wins over the resource array passed in here.
            if (null == mDataArray) {
                mDataArray = dataArray;
            }
            mPadding = padding;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list instead of an exception.
            return mDataArray == null ? 0 : mDataArray.length;
        }

        @Override
        public Object getItem(int position) {
            return mDataArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView supplies one and inflates only when none
            // is given.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.wifi_security_item, parent, false);
            }
            TextView nameTxt = (TextView) convertView.findViewById(R.id.wifi_security);
            nameTxt.setPadding(mPadding, 0, 0, 0);
            Object obj = getItem(position);
            nameTxt.setText((String) obj);
            // The row's string is also kept as its tag.
            convertView.setTag((String) obj);
            return convertView;
        }
    }
}

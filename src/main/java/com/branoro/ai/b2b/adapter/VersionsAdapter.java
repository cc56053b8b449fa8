/*
 * Binds a list of UpdateResultBean entries to RecyclerView rows for card updates.
 * FileUtils.isPluginExists(bean.appType) picks the row's wording: when the plugin is found, the
 * title and button use update text, and otherwise they use download text. While bean.isLoading is
 * set, the row shows a progress bar, a percentage and a downloading label and hides the button;
 * otherwise it hides the progress views and shows the button. Row clicks and button clicks go to
 * the two listener interfaces set through the setters, and each call is skipped when its listener
 * is null.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.FileUtils;

import java.util.List;

public class VersionsAdapter extends RecyclerView.Adapter<VersionsAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mItemlistener;
    private OnItemBtnClickListener mListener;
    /**
     * Kept as the caller's own list, so progress changes to its beans appear once the adapter is
     * told to rebind.
     */
    private List<UpdateResultBean> mUpdateList;

    public void setOnItemBtnClickListener(OnItemBtnClickListener mListener) {
        this.mListener = mListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemlistener = listener;
    }

    public VersionsAdapter(Context context, List<UpdateResultBean> mAllCardBeans) {
        mContext = context;
        mUpdateList = mAllCardBeans;
        mInflater = LayoutInflater.from(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt;
        TextView versionTxt;
        TextView dateTxt;
        TextView updateText;
        ProgressBar progressBar;
        TextView updateBtn;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Listeners are attached once per holder and read the adapter's fields at click time,
            // so a listener set after rows exist still takes effect; getPosition supplies the
            // holder's current position.
            itemView.setOnClickListener((view) -> {
                if (mItemlistener != null) {
                    mItemlistener.onItemClick(itemView, getPosition());
                }
                HelperLog.d("VersionsAdapter", "当前点击的位置：" + itemView);
            });
            titleTxt = (TextView) itemView.findViewById(R.id.item_title);
            versionTxt = (TextView) itemView.findViewById(R.id.item_update_version);
            dateTxt = (TextView) itemView.findViewById(R.id.item_update_date);
            updateText = (TextView) itemView.findViewById(R.id.item_update_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_bar);
            updateBtn = (TextView) itemView.findViewById(R.id.item_update);
            // Passes the row view and 0 as the second argument, so a listener must work out which
            // row was clicked from the view.
            updateBtn.setOnClickListener((view) -> {
                if (mListener != null) {
                    mListener.onItemBtnClick(itemView, 0);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.fragment_update_list_item, parent, false));
        HelperLog.d("VersionsAdapter", "当前点击的位置222221：");
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // A position at or past the list's end leaves the holder showing whatever it was bound to
        // before.
        if (position < mUpdateList.size()) {
            UpdateResultBean bean = mUpdateList.get(position);
            if (FileUtils.isPluginExists(bean.appType)) {
                holder.titleTxt.setText(mContext.getString(R.string.update_title, bean.cardName));
                holder.updateBtn.setText(mContext.getString(R.string.update));
            } else {
                holder.titleTxt.setText(mContext.getString(R.string.update_download_title, bean.cardName));
                holder.updateBtn.setText(mContext.getString(R.string.download));
            }

            // One value drives both the bar and the label, e.g. progress 45 sets the bar to 45 and
            // the text to "45%".
            int pro = bean.progress;
            if (bean.isLoading) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(pro);
                holder.updateText.setVisibility(View.VISIBLE);
                holder.updateText.setText(pro + "%");
                holder.versionTxt.setVisibility(View.GONE);
                holder.dateTxt.setVisibility(View.VISIBLE);
                holder.dateTxt.setText(mContext.getString(R.string.downloading));
                holder.updateBtn.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.updateText.setVisibility(View.GONE);
                // INVISIBLE keeps the version and date views' space in the layout, unlike GONE, so
                // the row height stays the same when loading toggles.
                holder.versionTxt.setVisibility(View.INVISIBLE);
                holder.versionTxt.setText("版本：" + bean.versionCode);
                holder.dateTxt.setVisibility(View.INVISIBLE);
                holder.updateBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound against it.
        return mUpdateList == null ? 0 : mUpdateList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    public interface OnItemBtnClickListener {
        void onItemBtnClick(View view, long arg3);
    }
}

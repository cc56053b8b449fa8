/*
 * Binds DownLoadFile entries to list rows, each with a readable name, a size, a download toggle, a
 * play icon and a finished label. The list comes from the constructor or from notify, and each
 * row's view type splits finished from unfinished entries, which the fragments' swipe menus rely
 * on. The toggle works with static fields on AnfangDownloadActivity. The downLoading flag allows
 * one download at a time, and a check records the row and name before calling
 * commandListener.sendLoad, while an uncheck sets stoping and calls cancelLoad. Progress reaches
 * the rows through updateView and updateViewAbort, which patch the visible row's cached views in
 * place instead of rebinding the whole list.
 */
package com.branoro.ai.airconditioner.yb200.videomanager.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branoro.ai.airconditioner.yb200.datas.FileInfo;
import com.branoro.ai.airconditioner.yb200.utils.VideoUtils;
import com.branoro.ai.airconditioner.yb200.videomanager.AnfangDownloadActivity;
import com.branoro.ai.airconditioner.yb200.videomanager.datas.DownLoadFile;
import com.branoro.ai.airconditioner.yb200.views.swiplist.SwipeMenuListView;
import com.branoro.ai.b2b.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonVideoIteamAdapter extends BaseAdapter {
    /**
     * May be null; getCount then returns 0, so getItemViewType and getView, which do not check for
     * null, are not reached.
     */
    public     List<DownLoadFile> list;
    public static final String           TAG = "CommonVideo";
    Context context;

    public CommonVideoIteamAdapter(Context context, ArrayList<DownLoadFile> results) {
        this.context = context;
        this.list = results;
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Swaps in the given list reference and asks the list view to redraw every row.
     */
    public void notify(List<DownLoadFile> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or the ListView's view recycling
        // breaks.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means downloaded (statue 1); any other status, such as 0, gives type 1.
        return list.get(position).statue == 1 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownLoadFile Iteam = list.get(position);
        HoldView holdView;
        // The row layout is inflated once and its views are cached in a HoldView tag. A recycled
        // row hides its progress bar because updateView may have shown it for another position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.anfang_intrude_list_item, null);
            holdView = new HoldView();
            holdView.playIcon = (ImageView) convertView.findViewById(R.id.intrude_play_icon);
            holdView.fileName = (TextView) convertView.findViewById(R.id.intrude_video_name);
            holdView.loadedText = (TextView) convertView.findViewById(R.id.intrude_downloaded_textView);
            holdView.filevolum = (TextView) convertView.findViewById(R.id.intrude_totalvalue);
            holdView.downloadBar = (ProgressBar) convertView.findViewById(R.id.intrude_progressBar);
            holdView.downloadBtn = (ToggleButton) convertView.findViewById(R.id.intrude_download_toggleBtn);
            convertView.setTag(holdView);

        } else {
            holdView = (HoldView) convertView.getTag();
            holdView.downloadBar.setVisibility(View.GONE);
        }
        holdView.fileName.setText(getVideoName(Iteam.videoName));
        // For example, 500 gives 500.00B, 2048 gives 2.00KB and 3145728 gives 3.00M; zero or a
        // negative size clears the text.
        if (Iteam.fileSize > 0) {
            DecimalFormat df = new DecimalFormat("######0.00");
            if (Iteam.fileSize < 1024) {
                holdView.filevolum.setText(df.format(Iteam.fileSize) + "B");
            } else if (Iteam.fileSize < 1024 * 1024) {
                holdView.filevolum.setText(df.format(Iteam.fileSize / 1024) + "KB");
            } else {
                holdView.filevolum.setText(df.format(Iteam.fileSize / (1024 * 1024)) + "M");
            }
        } else {
            holdView.filevolum.setText("");
        }


        // Resets the progress and toggle that a recycled row may still hold. It stores the current
        // position in the tag, because the listeners read the position from the view and not from
        // the captured value.
        holdView.downloadBar.setProgress(0);
        holdView.downloadBtn.setChecked(false);
        holdView.downloadBtn.setTag(position);

        // isPressed screens out programmatic setChecked calls, such as the one above or those in
        // updateView. Only a user touch starts or cancels a download.
        holdView.downloadBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // A running download blocks a second one: the toggle is set back to
                        // unchecked and a toast is shown.
                        if (!AnfangDownloadActivity.downLoading) {
                            AnfangDownloadActivity.downLoading = true;
                            AnfangDownloadActivity.loadingType = AnfangDownloadActivity.type + 1;
                            DownLoadFile downLoadFile = list.get((Integer) buttonView.getTag());
                            AnfangDownloadActivity.position = (Integer) buttonView.getTag();
                            // The load request, with the video name as the file name, is sent only
                            // for entries not yet downloaded.
                            if (downLoadFile.statue == 0) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFileName(downLoadFile.videoName);
                                AnfangDownloadActivity.loadingName = downLoadFile.videoName;
                                AnfangDownloadActivity.commandListener.sendLoad(fileInfo);
                            }
                        } else {
                            buttonView.setChecked(false);
                            Toast.makeText(context, "不能同时下载多个视频", Toast.LENGTH_LONG).show();
                        }


                    } else {
                        // Unchecking acts only while a download runs. It clears the flag, marks
                        // stoping and cancels by this row's video name.
                        if (AnfangDownloadActivity.downLoading) {
                            AnfangDownloadActivity.downLoading = false;
                            AnfangDownloadActivity.stoping = true;
                            AnfangDownloadActivity.commandListener.cancelLoad(list.get((Integer) buttonView.getTag()).videoName);
                        }
                    }
                }
            }
        });

        holdView.playIcon.setTag(position);
        holdView.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadFile downLoadFile = list.get((Integer) v.getTag());
                // Only finished entries play, opened from their stored path fileLode.
                if (downLoadFile.statue == 1) {
                    VideoUtils.showWidthIntent(context, downLoadFile.fileLode);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the toggle's space, so the row layout does not shift
        // between the two states.
        if (Iteam.statue == 1) {
            holdView.downloadBtn.setVisibility(View.INVISIBLE);
            holdView.loadedText.setVisibility(View.VISIBLE);
        } else {
            holdView.downloadBtn.setVisibility(View.VISIBLE);
            holdView.loadedText.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }


    /**
     * Cached row views, stored as the row's tag and read back by getView, updateView and
     * updateViewAbort.
     */
    class HoldView {

        ImageView   playIcon;
        ToggleButton downloadBtn;
        ProgressBar downloadBar;
        TextView    fileName;
        TextView    loadedText;
        TextView    filevolum;
    }

    /**
     * Only visible rows have views, and the child index is position minus the first visible
     * position. For example, with first visible 5, position 7 is child 2. Off-screen rows are
     * skipped, and getView resets them when they are bound again.
     */
    public void updateView(int position, SwipeMenuListView listView, String locatPath, int totalBytes, int receiveBytes) {
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        HoldView holder;
        if (position >= visibleFirstPosi && position <= visibleLastPosi) {
            // 得到要更新的item的view
            View view = listView.getChildAt(position - visibleFirstPosi);
            holder = (HoldView) view.getTag();
            Log.d("anfang", "view = " + view + "holder = " + view.getTag());
            if (null != holder) {
                holder.downloadBar.setMax(totalBytes);
                holder.downloadBar.setProgress(receiveBytes);
                // The bar and toggle follow the activity's downLoading flag, not the byte counts.
                if (AnfangDownloadActivity.downLoading) {
                    holder.downloadBar.setVisibility(View.VISIBLE);
                    holder.downloadBtn.setChecked(true);
                } else {
                    holder.downloadBar.setVisibility(View.GONE);
                    holder.downloadBtn.setChecked(false);
                }
                // The size text shows the bytes received so far. Dividing by 1024f keeps the
                // fraction that int division would drop, so 1536 shows 1.50KB.
                if (receiveBytes > 0) {
                    DecimalFormat df = new DecimalFormat("######0.00");
                    if (receiveBytes < 1024) {
                        holder.filevolum.setText(df.format(receiveBytes) + "B");
                    } else if (receiveBytes < 1024 * 1024) {
                        holder.filevolum.setText(df.format(receiveBytes / 1024f) + "KB");
                    } else {
                        holder.filevolum.setText(df.format(receiveBytes / (1024f * 1024f)) + "M");
                    }
                } else {
                    holder.filevolum.setText("");
                }

            }
        }
    }

    /**
     * Resets the visible row at position after a download stops: it hides the bar, clears the size
     * and unchecks the toggle.
     */
    public void updateViewAbort(int position, SwipeMenuListView listView) {
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        HoldView holder;
        if (position >= visibleFirstPosi && position <= visibleLastPosi) {
            // 得到要更新的item的view
            View view = listView.getChildAt(position - visibleFirstPosi);
            holder = (HoldView) view.getTag();
            Log.d("anfang", "view = " + view + "holder = " + view.getTag());
            if (null != holder) {
                holder.downloadBar.setVisibility(View.GONE);
                holder.filevolum.setText("");
                holder.downloadBtn.setChecked(false);
            }
        }
    }

    /**
     * Expects an underscore-separated name with a date in part 1 and a time in part 2, each with
     * at least three dash-separated pieces. For example, a_2-3-4_5-6-7 becomes 录像234-5:6:7. Fewer
     * parts throw ArrayIndexOutOfBoundsException, a null name throws NullPointerException, and
     * extra parts are ignored.
     */
    public String getVideoName(String name) {
        String[] arr = name.split("_");
        String[] day = arr[1].split("-");
        String[] time = arr[2].split("-");
        StringBuffer sb = new StringBuffer("录像");
        sb.append(day[0]);
        sb.append(day[1]);
        sb.append(day[2]);
        sb.append("-");
        sb.append(time[0]);
        sb.append(":");
        sb.append(time[1]);
        sb.append(":");
        sb.append(time[2]);
        return sb.toString();
    }
}

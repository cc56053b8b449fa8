/*
 * Backs a list of intrusion videos where each row shows a formatted name, a size label, a play
 * icon and either a download toggle or a downloaded label. getView binds one DownLoadFile per row
 * and attaches listeners that start or cancel a download through static fields of
 * AnfangDownloadActivity and its commandListener. Those static fields are the state shared with
 * the rest of the screen, and downLoading allows only one download at a time. While a transfer
 * runs, updateView and updateViewAbort redraw a single visible row in place rather than rebinding
 * the whole list.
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

public class IntrudeVideoIteamAdapter extends BaseAdapter {

  /**
   * Public and replaceable through notify; a null list makes getCount return 0, but
   * getItemViewType and getView still index it directly.
   */
  public List<DownLoadFile> list;
  /**
   * Only stored and returned here; nothing in this class reads it while binding rows.
   */
  private boolean scrollState = false;
  public static final String TAG = "IntrudeVideo";
  Context context;

  public IntrudeVideoIteamAdapter(Context context, ArrayList<DownLoadFile> list) {
    this.context = context;
    this.list = list;
  }

  public void setScrollState(boolean state) {
    scrollState = state;
  }

  public boolean getScrollState() {
    return scrollState;
  }

  @Override
  public int getCount() {
    return list == null ? 0 : list.size();
  }

  /**
   * Swaps the list reference rather than copying into it, so later getView calls and the
   * listeners, which read the field at click time, all see the new list.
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
    return 2;
  }

  /**
   * Rows with statue 1 use type 0 and all others use type 1, so a recycled view only comes from a
   * row in the same state; both values must stay below getViewTypeCount, which is 2.
   */
  @Override
  public int getItemViewType(int position) {
    if (list.get(position).statue == 1) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    HoldView holdView;
    DownLoadFile downLoadFile = list.get(position);
    // A new row inflates the layout once and caches its child views in a HoldView tag; a recycled
    // row reads them back from the tag.
    if (convertView == null) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.anfang_intrude_list_item, null);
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
      // A recycled view may still show the progress bar of the row it last displayed, so it is
      // hidden here; updateView shows it again for the row being downloaded.
      holdView.downloadBar.setVisibility(View.GONE);
    }
    holdView.fileName.setText(getVideoName(downLoadFile.videoName));
    // Sizes are scaled by 1024 steps with two decimals, for example 2048 gives "2.00KB" and
    // 3145728 gives "3.00M"; zero or less clears the label.
    if (downLoadFile.fileSize > 0) {
      DecimalFormat df = new DecimalFormat("######0.00");

      if (downLoadFile.fileSize < 1024) {
        holdView.filevolum.setText(df.format(downLoadFile.fileSize) + "B");
      } else if (downLoadFile.fileSize < 1048576) {
        holdView.filevolum.setText(df.format(downLoadFile.fileSize / 1024) + "KB");
      } else {
        holdView.filevolum.setText(df.format(downLoadFile.fileSize / 1048576) + "M");
      }
    } else {
      holdView.filevolum.setText("");

    }
    // The toggle is reset before the new listener is attached, so this setChecked reaches the
    // previous listener, which ignores it because the button is not pressed.
    holdView.downloadBar.setProgress(0);
    holdView.downloadBtn.setChecked(false);
    //下载按钮的监听
    holdView.downloadBtn.setTag(position);
    // The listener reads the row index back from the button tag and looks the file up in the
    // current list at click time.
    holdView.downloadBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked calls made from code, such as those in updateView, also fire this listener;
        // the isPressed check limits it to user touches.
        if (buttonView.isPressed()) {
          if (isChecked) {
            // downLoading is a single static flag, so a second toggle is refused while any
            // download is running.
            if (!AnfangDownloadActivity.downLoading) {
              AnfangDownloadActivity.downLoading = true;
              // The loading type, row index and file name are stored in static fields of the
              // activity before the load request is sent.
              AnfangDownloadActivity.loadingType = AnfangDownloadActivity.type + 1;
              DownLoadFile downLoadFile = list.get((int) (Integer) buttonView.getTag());
              AnfangDownloadActivity.position = (int) (Integer) buttonView.getTag();
              //没有下载记录
              if (downLoadFile.statue == 0) {   //下载
                // A load request is sent only for a row with statue 0; the request carries only
                // the file name.
                FileInfo e = new FileInfo();
                e.setFileName(downLoadFile.videoName);
                AnfangDownloadActivity.loadingName = downLoadFile.videoName;
                AnfangDownloadActivity.commandListener.sendLoad(e);
              }
            } else {
              // Unchecks the toggle the user just turned on, so it matches the refused request.
              buttonView.setChecked(false);
              Toast.makeText(IntrudeVideoIteamAdapter.this.context, "不能同时下载多个视频", Toast.LENGTH_LONG).show();
            }
          } else {    //取消下载
            // Cancelling clears downLoading and sets stoping before asking the command listener to
            // cancel the file by name; nothing is sent if no download is running.
            if (AnfangDownloadActivity.downLoading) {
              AnfangDownloadActivity.downLoading = false;
              AnfangDownloadActivity.stoping = true;
              AnfangDownloadActivity.commandListener
                  .cancelLoad(list.get((int) (Integer) buttonView.getTag()).videoName);
            }
          }
        }
      }
    });

    //播放监听
    holdView.playIcon.setTag(position);
    // Playback opens the stored fileLode path, and only for rows with statue 1.
    holdView.playIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        DownLoadFile downLoadFile = list.get(((int) (Integer) v.getTag()));
        if (downLoadFile.statue == 1) {
          VideoUtils.showWidthIntent(context, downLoadFile.fileLode);
        }
      }
    });

    //显示已下载按钮还是下载开关按钮
    if (downLoadFile.statue == 1) {
      // INVISIBLE rather than GONE keeps both widgets' space, so the row layout does not shift
      // between states.
      holdView.downloadBtn.setVisibility(View.INVISIBLE);
      holdView.loadedText.setVisibility(View.VISIBLE);
    } else {
      holdView.downloadBtn.setVisibility(View.VISIBLE);
      holdView.loadedText.setVisibility(View.INVISIBLE);
    }
    return convertView;
  }

  //刷新过程中
  public void updateView(int position, SwipeMenuListView listView, String locatPath, int max,
      int progress) {

    // Only rows on screen have a child view; the child index is the offset from the first visible
    // position, for example position 7 with first visible 5 gives child 2.
    int visibleFirstPosi = listView.getFirstVisiblePosition();
    int visibleLastPosi = listView.getLastVisiblePosition();
    if (position >= visibleFirstPosi && position <= visibleLastPosi) {
      View view = listView.getChildAt(position - visibleFirstPosi);
      HoldView holder = (HoldView) view.getTag();
      if (holder != null) {
        {
          holder.downloadBar.setMax(max);
          holder.downloadBar.setProgress(progress);
          // The progress bar and toggle follow the global downLoading flag rather than this row's
          // own state.
          if (AnfangDownloadActivity.downLoading) {
            holder.downloadBar.setVisibility(View.VISIBLE);
            holder.downloadBtn.setChecked(true);

          } else {
            holder.downloadBar.setVisibility(View.GONE);
            holder.downloadBtn.setChecked(false);

          }
          // The size label shows the progress value formatted as a byte count, for example
          // progress 2048 shows "2.00KB"; a progress of 0 clears it.
          if(progress>0){
            DecimalFormat df = new DecimalFormat("######0.00");
            if(progress<1024){
              holder.filevolum.setText(df.format(progress)+"B");
            }else if (progress<1048576){
              holder.filevolum.setText(df.format(progress/1024f)+"KB");
            }else {
              holder.filevolum.setText(df.format(progress/1048576f)+"M");
            }
          }else {
            holder.filevolum.setText("");
          }

        }
      }
    }
  }
  //取消下载时刷新
  public void updateViewAbort(int position, SwipeMenuListView listView) {
    // Uses the same visible-row lookup as updateView, then hides the bar, clears the size label
    // and unchecks the toggle.
    int visibleFirstPosi = listView.getFirstVisiblePosition();
    int visibleLastPosi = listView.getLastVisiblePosition();
    if (position >= visibleFirstPosi && position <= visibleLastPosi) {
      View view = listView.getChildAt(position - visibleFirstPosi);
      HoldView holder = (HoldView) view.getTag();
      Log.d("downloadBar", "view = " + view + "holder = " + view.getTag());
      if (holder != null) {
        holder.downloadBar.setVisibility(View.GONE);
        holder.filevolum.setText("");
        holder.downloadBtn.setChecked(false);

      }
    }
  }

  /**
   * View holder stored as each row's tag so getView and the update methods reach child views
   * without searching the row again.
   */
  class HoldView {

    TextView fileName, loadedText, filevolum;
    ToggleButton downloadBtn;
    ProgressBar downloadBar;
    ImageView playIcon;
  }

  //  将文件名字格式话
  public String getVideoName(String oldName) {
    // The name needs at least three "_" parts, with three "-" parts in each of the second and
    // third, or an index exception is thrown; for example "a_b-c-d_e-f-g" becomes "入侵录像bcd-e:f:g".
    String[] arr = oldName.split("_");
    String[] day = arr[1].split("-");
    String[] time = arr[2].split("-");
    StringBuffer sb = new StringBuffer("入侵录像");
    sb.append(day[0]).append(day[1]).append(day[2]).append("-").append(time[0]).append(":")
        .append(time[1]).append(":").append(time[2]);
    return sb.toString();
  }
}

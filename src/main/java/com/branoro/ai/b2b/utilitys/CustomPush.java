/*
 * Shows push messages as custom status-bar notifications and handles taps on them. A push's JSON
 * extras are parsed into a title, an icon address, a message type and an action type. showPushInfo
 * can download the icon on a background task first, then posts a notification whose tap broadcasts
 * one of three actions. Before posting, a receiver for that action is registered on the
 * application context and kept in a static map keyed by action, so a newer registration for the
 * same action replaces the older one. The download action asks for confirmation, fetches the
 * package on a background task, shows progress in the same notification through a Handler, and
 * then opens the package installer.
 */
package com.branoro.ai.b2b.utilitys;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.views.MideaDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义推送通知
 */
public class CustomPush {
    /**
     * 推送消息中,自定义字段
     */
    public static final String CUSTOM_KEY_ICONURL = "Iconurl";
    public static final String CUSTOM_KEY_TITLE = "Title";
    public static final String CUSTOM_KEY_MSGTYPE = "msgtype";
    /**
     * This is the only private key. Its value picks the branch in parseExtras and
     * showNotification: 1 opens a web page, 2 downloads a package, and anything else, including
     * the default -1, opens the main screen.
     */
    private static final String CUSTOM_KEY_ACTTYPE = "Acttype";
    public static final String CUSTOM_KEY_ACTADDR = "Actaddr";

    /**
     * 手机内部存储根目录
     */
    public static final String PHONE_PATH = "/data/data/com.branoro.ai.b2b";

    /**
     * 文件路径
     */
    public static final String APK_FILE_PATH = "/Appliances/";
    /**
     * 下载进度
     */
    public static final int DOWN_PROGRESS = 0;
    /**
     * 下载完成
     */
    public static final int DOWN_SUCCESS = 1;
    /**
     * 下载失败
     */
    public static final int DOWN_ERROR = -1;
    /**
     * 按id打开美居
     */
    public static final String NOTIFY_OPEN_APP = "com.branoro.ai.b2b.remotes.OPENMEIJU";
    /**
     * 按id打开H5
     */
    public static final String NOTIFY_OPEN_H5 = "com.branoro.ai.b2b.remotes.OPENHTML5";
    /**
     * 下载并安装apk
     */
    public static final String NOTIFY_OPEN_DOWNLOAD = "com.branoro.ai.b2b.remotes.DOWNLOAD_APK";

    /**
     * Stored only in the download case, so the receiver can later swap the message for a progress
     * bar and re-post under the same ID. It stays null until showNotification runs with action
     * type 2.
     */
    private Notification downloadNoti;

    private static final String TAG = "CustomPush";

    /**
     * Filled by parseExtras, with an empty string when the key is absent. An empty icon address
     * makes showPushInfo skip the icon download.
     */
    private String mIconUrl;
    private String mTitle;
    private String mDesc;

    /**
     * -1 means no type was parsed; showPushInfo posts only when this is 0.
     */
    private int mMsgType = -1;
    /**
     * Selects the tap behaviour; -1 (nothing parsed) falls into the open-app branch.
     */
    private int mActType = -1;

    /**
     * Set only when the action address has the two-part name=value form handled in parseExtras;
     * otherwise these keep their previous values.
     */
    private String mDownloadPkgUrl;
    private String mDownloadPkgName;
    private String mAdUrl;

    private Context mContext;
    private String mMsgContent;
    /**
     * The receiver this instance registered most recently; unRegisterReceiver releases only this
     * one.
     */
    private CustomPushReceiver mNotifyReceiver;
    /**
     * Static, so registrations outlive a single CustomPush instance. Registering again for an
     * action first unregisters the receiver previously recorded for it, so the map holds at most
     * one receiver per action.
     */
    private static final Map<String, CustomPushReceiver> sActiveReceivers = new HashMap<String, CustomPushReceiver>();

    public CustomPush(Context ctx) {
        mContext = ctx;
    }

    /**
     * Extras are parsed at once when non-empty; a null or empty string leaves every parsed field
     * at its default.
     */
    public CustomPush(Context ctx, String msg, String extras) {
        mContext = ctx;
        mMsgContent = msg;
        if (null != extras && !extras.isEmpty()) {
            parseExtras(extras);
        }
    }

    public void setMessage(String msg) {
        mMsgContent = msg;
    }

    /**
     * Follows the same parsing rule as the three-argument constructor; a second call overwrites
     * whichever fields the new JSON sets.
     */
    public void setMessageExtras(String msgExtras) {
        if (null != msgExtras && !msgExtras.isEmpty()) {
            parseExtras(msgExtras);
        }
    }

    /**
     * 获得拓展Notification实例
     *
     * @param title 标题
     * @param content 简短文字
     * @param pending pending intent
     * @param bigIcon 大图标
     * @return Notification实例
     */
    @SuppressWarnings("deprecation")
    private Notification getNotification(String title, String content, PendingIntent pending, Bitmap bigIcon) {
        // The builder supplies only base settings. The visible layout is the RemoteViews assigned
        // to contentView below, which replaces the builder's default layout.
        Notification notif = new NotificationCompat.Builder(mContext)
                .setContentText(content)
                .setAutoCancel(true)
                .build();
        RemoteViews notifView = new RemoteViews(mContext.getPackageName(), R.layout.notify_view);
        // The layout's button area is always hidden, leaving the background, title, message and
        // icon in use.
        notifView.setViewVisibility(R.id.statusbar_bg_btn, View.GONE);
        // Null or empty text leaves whatever the layout itself holds in that view.
        if (null != title && !title.isEmpty()) {
            notifView.setTextViewText(R.id.statusbar_title, title);
        }
        if (null != content && !content.isEmpty()) {
            notifView.setTextViewText(R.id.statusbar_msg, content);
        }
        if (null != bigIcon) {
            notifView.setImageViewBitmap(R.id.icon, bigIcon);
        }
        // The tap is bound to the custom layout's background view and the builder gets no content
        // intent, which is why the receiver cancels these notifications itself.
        if (null != pending) {
            notifView.setOnClickPendingIntent(R.id.statusbar_bg, pending);
        }
        // The small icon is set on the built object directly because the builder was given none.
        notif.icon = R.drawable.ic_launcher;
        notif.contentView = notifView;

        return notif;
    }

    /**
     * Missing keys fall back to -1 or an empty string. For action type 2 the address is split at
     * its first ampersand and each half at its first equals sign, so name=foo&url=bar gives
     * package name foo and address bar, and any further ampersands stay inside the address. On
     * invalid JSON or a wrongly typed key the exception is logged, and fields assigned before the
     * failing key keep their new values.
     */
    private void parseExtras(String extras) {
        try {
            JSONObject jo = new JSONObject(extras);
            mMsgType = jo.has(CUSTOM_KEY_MSGTYPE) ? jo.getInt(CUSTOM_KEY_MSGTYPE) : -1;
            mIconUrl = jo.has(CUSTOM_KEY_ICONURL) ? jo.getString(CUSTOM_KEY_ICONURL) : "";
            mTitle = jo.has(CUSTOM_KEY_TITLE) ? jo.getString(CUSTOM_KEY_TITLE) : "";
            mActType = jo.has(CUSTOM_KEY_ACTTYPE) ? jo.getInt(CUSTOM_KEY_ACTTYPE) : -1;
            String url = jo.has(CUSTOM_KEY_ACTADDR) ? jo.getString(CUSTOM_KEY_ACTADDR) : "";
            // The address is interpreted by action type; for any other type it is read and
            // discarded.
            if (mActType == 1) {
                //H5页面
                mAdUrl = url;
                HelperLog.d(TAG, "H5页面url:" + mAdUrl);
            } else if (mActType == 2) {
                //下载包的信息
                String[] apk = url.split("&", 2);
                // Both halves must exist and contain an equals sign; otherwise the package fields
                // are left untouched (null on a fresh instance).
                if (apk.length >= 2) {
                    if (apk[0].indexOf("=") != -1 && apk[1].indexOf("=") != -1) {
                        mDownloadPkgName = apk[0].split("=", 2)[1];
                        mDownloadPkgUrl = apk[1].split("=", 2)[1];
                    }
                }
                HelperLog.d(TAG, "apk下载信息:" + mDownloadPkgName + "://" + mDownloadPkgUrl);
            }
        } catch (JSONException ex) {
            HelperLog.e(TAG, "push extra msg not a json:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Scans at most ten running tasks. It returns the top activity of the first task whose base
     * activity belongs to the given package, or null when none matches.
     */
    private ComponentName getTopActivityForPkg(String packageName) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        HelperLog.i(TAG, "package = " + packageName);
        //取前10个任务来枚举
        List<ActivityManager.RunningTaskInfo> listTasks = activityManager
                .getRunningTasks(10);
        ComponentName topActivity = null;
        for (Iterator<ActivityManager.RunningTaskInfo> iterator = listTasks.iterator(); iterator
                .hasNext(); ) {
            ActivityManager.RunningTaskInfo task = iterator.next();

            HelperLog.i(TAG, "baseActivity(pkg) = "
                    + task.baseActivity.getPackageName());
            HelperLog.i(TAG, "topActivity(Act) = "
                    + task.topActivity.getClassName());
            if (task.baseActivity.getPackageName().equals(packageName)) {
                topActivity = task.topActivity;
                return topActivity;
            }
        }
        return topActivity;
    }

    /**
     * Builds the notification from a bundle rather than the parsed extras. The title and text come
     * from the pushTitle and pushDescription keys, and the whole bundle travels in the broadcast
     * so the receiver can pass it on to the main screen.
     */
    public void showUserBatchPushInfo(Bundle data) {
        Intent intentOpen = new Intent();

        intentOpen.setAction(NOTIFY_OPEN_H5);
        intentOpen.addCategory(Intent.CATEGORY_DEFAULT);

        intentOpen.putExtras(data);

        HelperLog.i(TAG, "send broad cast NOTIFY_OPEN_H5");

        // The action's hash is the request code. With FLAG_UPDATE_CURRENT, a later posting
        // replaces the extras of the pending intent an earlier notification still holds.
        PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(mContext, NOTIFY_OPEN_H5.hashCode(), intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = getNotification(data.getString("pushTitle"), data.getString("pushDescription"), pendingIntentOpen, null);
        // Registered before notify, so a receiver exists by the time the user can tap.
        registerReceiver(NOTIFY_OPEN_H5);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag keeps this notification apart from the untagged web-page one that shares the
        // same ID; the receiver cancels all three tag variants.
        notificationManager.notify("user/batchpush",NOTIFY_OPEN_H5.hashCode(), notif);
    }

    /**
     * Same flow as showUserBatchPushInfo, except the title is the one parsed from the extras and
     * the text comes from the mMsg key of the bundle.
     */
    public void showBxPushInfo(Bundle data) {
        Intent intentOpen = new Intent();

        intentOpen.setAction(NOTIFY_OPEN_H5);
        intentOpen.addCategory(Intent.CATEGORY_DEFAULT);

        intentOpen.putExtras(data);

        HelperLog.i(TAG, "send broad cast NOTIFY_OPEN_H5");

        PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(mContext, NOTIFY_OPEN_H5.hashCode(), intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = getNotification(mTitle, data.getString("mMsg"), pendingIntentOpen, null);
        registerReceiver(NOTIFY_OPEN_H5);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A third tag, so this one also coexists with the other two under the same ID.
        notificationManager.notify("icebox/fault/remaid",NOTIFY_OPEN_H5.hashCode(), notif);
    }

    /**
     * 显示到通知栏
     */
    public void showPushInfo() {
        //判断消息类型
        if (mMsgType == 0) {
            // Only message type 0 is shown. With an icon address, the notification is posted later
            // from IconLoader's onPostExecute; without one, it is posted at once with no large
            // icon.
            if (null != mIconUrl && !mIconUrl.isEmpty()) {
                new IconLoader().execute(mIconUrl);
            } else {
                showNotification(null);
            }
        }
    }

    /**
     * Posts the notification for the parsed action type. bigIcon may be null, in which case the
     * layout's own icon stays.
     */
    private void showNotification(Bitmap bigIcon) {
        // Uses the same three-way choice as the branches below, so the action broadcast on tap
        // matches the receiver registered here.
        registerReceiver(mActType == 1 ? NOTIFY_OPEN_H5 : (mActType == 2 ? NOTIFY_OPEN_DOWNLOAD : NOTIFY_OPEN_APP));
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentOpen = new Intent();
        if (mActType == 1) {
            intentOpen.setAction(NOTIFY_OPEN_H5);
            intentOpen.addCategory(Intent.CATEGORY_DEFAULT);
            // The receiver turns this extra into the data Uri of the activity intent.
            intentOpen.putExtra("URL", mAdUrl);

            HelperLog.i(TAG, "send broad cast NOTIFY_OPEN_H5");

            PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(mContext, NOTIFY_OPEN_H5.hashCode(), intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notif = getNotification(mTitle, mMsgContent, pendingIntentOpen, bigIcon);

            notificationManager.notify(NOTIFY_OPEN_H5.hashCode(), notif);
            HelperLog.i(TAG, "flag = " + notif.flags);
        } else if (mActType == 2) {
            intentOpen.setAction(NOTIFY_OPEN_DOWNLOAD);
            intentOpen.addCategory(Intent.CATEGORY_DEFAULT);
            // The package name and address travel in the intent and are read back by the receiver
            // as the download parameters.
            intentOpen.putExtra("pkg", mDownloadPkgName);
            intentOpen.putExtra("url", mDownloadPkgUrl);

            HelperLog.i(TAG, "send broad cast NOTIFY_OPEN_H5");

            PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(mContext, NOTIFY_OPEN_DOWNLOAD.hashCode(), intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notif = getNotification(mTitle, mMsgContent, pendingIntentOpen, bigIcon);
            // Stored so the receiver, an inner class of this same instance, can turn this
            // notification into a progress display.
            downloadNoti = notif;
            notificationManager.notify(NOTIFY_OPEN_DOWNLOAD.hashCode(), notif);
            HelperLog.i(TAG, "flag = " + notif.flags);
        } else {
            // No extras and no category are set. The receiver's filter adds the default category,
            // and an intent without categories still matches it.
            intentOpen.setAction(NOTIFY_OPEN_APP);
            PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(mContext, NOTIFY_OPEN_APP.hashCode(), intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notif = getNotification(mTitle, mMsgContent, pendingIntentOpen, bigIcon);
            notificationManager.notify(NOTIFY_OPEN_APP.hashCode(), notif);
        }
    }

    /**
     * Handles one tap broadcast. It then calls the enclosing instance's unRegisterReceiver, which
     * releases that instance's most recent receiver.
     */
    protected class CustomPushReceiver extends BroadcastReceiver {

        /**
         * Shadows the outer context; it is set on each broadcast and used by the dialog and
         * download handler below.
         */
        private Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            HelperLog.i(TAG, "Intent: " + intent);
            HelperLog.i(TAG, "context = " + context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Closes the notification shade before launching anything, so the opened screen or
            // dialog is in view.
            collapseStatusBar(context);
            //1：按ID打开美居首页
            //2：调转到指定页面
            if (NOTIFY_OPEN_APP.equals(intent.getAction())) {
                //通知跳转到
                Intent intentOpen = new Intent(mContext, ActivityMain.class);
                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                // brings an existing main screen to the top instead of stacking another.
                intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intentOpen);

                notificationManager.cancel(NOTIFY_OPEN_APP.hashCode());
            } else if (NOTIFY_OPEN_H5.equals(intent.getAction())) {
                //通知跳转到
                Intent intentOpen = new Intent(context, ActivityMain.class);
                intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A URL extra becomes the intent's data Uri. All extras are copied as well,
                // including the bundle keys from the two bundle-based notifications.
                if (intent.getExtras().containsKey("URL")) {
                    Uri uri = Uri.parse(intent.getStringExtra("URL"));
                    intentOpen.setData(uri);
                }
                intentOpen.putExtras(intent.getExtras());
                context.startActivity(intentOpen);

                // All three web-page notifications share one ID and differ only by tag, so every
                // tag variant is cancelled.
                notificationManager.cancel(NOTIFY_OPEN_H5.hashCode());
                notificationManager.cancel("user/batchpush", NOTIFY_OPEN_H5.hashCode());
                notificationManager.cancel("icebox/fault/remaid", NOTIFY_OPEN_H5.hashCode());
            } else if (NOTIFY_OPEN_DOWNLOAD.equals(intent.getAction())) {
                //选择是否下载apk

                MideaDialog dialog = new MideaDialog(mContext.getApplicationContext());
                // The dialog is built on the application context because a receiver has no
                // activity window, so it is raised as a system alert window.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                // The title and message come from the enclosing instance's parsed push, not from
                // the broadcast.
                dialog.setTitle(mTitle);
                dialog.setMessage(mMsgContent);

                dialog.setButton0(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.setButton1(R.string.download_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Without the stored notification, as on an instance that never posted the
                        // download notification, no download starts.
                        if (null != downloadNoti && null != downloadNoti.contentView) {
                            // Replaces the message with the progress bar, then re-posts under the
                            // same ID so the existing notification updates in place.
                            downloadNoti.contentView.setViewVisibility(R.id.statusbar_msg, View.GONE);
                            downloadNoti.contentView.setViewVisibility(R.id.statusbar_progress, View.VISIBLE);
                            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            //直接下载
                            notificationManager.notify(NOTIFY_OPEN_DOWNLOAD.hashCode(), downloadNoti);

                            // Created inside the click callback, so it delivers messages on that
                            // thread's looper; ApkDown sends to it from its worker thread.
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case DOWN_PROGRESS:
                                            // arg1 is a percentage from 0 to 100, matching the
                                            // progress bar maximum of 100.
                                            downloadNoti.contentView.setTextViewText(R.id.statusbar_sub_title, msg.arg1 + "%");
                                            downloadNoti.contentView.setProgressBar(R.id.statusbar_progress, 100, msg.arg1, false);
                                            notificationManager.notify(NOTIFY_OPEN_DOWNLOAD.hashCode(), downloadNoti);
                                            break;
                                        case DOWN_SUCCESS:
                                            // The progress notification is removed before the
                                            // installer opens.
                                            notificationManager.cancel(NOTIFY_OPEN_DOWNLOAD.hashCode());
                                            //下载完成，执行安装
                                            if (msg.getData().containsKey("file")) {
                                                String file = msg.getData().getString("file");
                                                installApk(file);
                                            }
                                            break;
                                        // On failure the progress notification is left as it was,
                                        // and only a toast is shown.
                                        case DOWN_ERROR:
                                            //下载错误
                                            Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            };
                            //下载apk并安装
                            new ApkDown(handler).execute(intent.getStringExtra("url"), intent.getStringExtra("pkg"));

                            // Takes effect with the next notify, which is the first progress
                            // update.
                            downloadNoti.contentView.setViewVisibility(R.id.statusbar_sub_title, View.VISIBLE);
                        }
                    }
                });
                dialog.show();
            }
            // Runs for every action, including the download one right after the dialog is shown;
            // the dialog callbacks use only captured objects, not the registration.
            unRegisterReceiver();
        }

        /**
         * Collapses the shade by reflection on the status bar service: collapse up to API 16,
         * collapsePanels afterwards. Any failure, including a missing method or a null service, is
         * only printed.
         */
        public void collapseStatusBar(Context context) {
            try {
                Object statusBarManager = context.getSystemService("statusbar");
                Method collapse;

                if(Build.VERSION.SDK_INT <= 16) {
                    collapse = statusBarManager.getClass().getMethod("collapse");
                } else {
                    collapse = statusBarManager.getClass().getMethod("collapsePanels");
                }
                collapse.invoke(statusBarManager);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces any receiver recorded for this action, then registers a fresh one on the
     * application context with the default category. It records the new receiver in the static map
     * and keeps it as this instance's receiver.
     */
    public void registerReceiver(String action) {
        CustomPushReceiver active = sActiveReceivers.remove(action);
        if (null != active) {
            MainApplication.getApplication().getApplicationContext().unregisterReceiver(active);
        }
        mNotifyReceiver = new CustomPushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);

        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        MainApplication.getApplication().getApplicationContext().registerReceiver(mNotifyReceiver, intentFilter);
        sActiveReceivers.put(action, mNotifyReceiver);
        HelperLog.i(TAG, "registerReceiver");
    }

    public void unRegisterReceiver() {
        // Removing from the map's values first means a receiver that was already replaced or
        // released is not unregistered a second time.
        if (null != mNotifyReceiver && sActiveReceivers.values().remove(mNotifyReceiver)) {
            MainApplication.getApplication().getApplicationContext().unregisterReceiver(mNotifyReceiver);
        }
        HelperLog.i(TAG, "unregister receiver");
        mNotifyReceiver = null;
    }

    /**
     * 安装apk
     */
    private void installApk(String apkPath) {
        // Opens the installer through ACTION_VIEW with the package-archive MIME type and a file
        // Uri; the start goes through the application context, hence NEW_TASK.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";

        File file = new File(apkPath);
        if (file.exists()) {
            intent.setDataAndType(Uri.fromFile(file), type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getApplication().startActivity(intent);
        } else {
            HelperLog.log(TAG, "installApk", "apk file not exist");
        }
    }

    /**
     * 检查SDCard是否插入
     */
    public static boolean checkSDCard() {
        // True only for MEDIA_MOUNTED; a read-only mount counts as not inserted.
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 得到文件路径
     */
    private String getFilePath() {
        // Uses the external storage root plus the folder when mounted, else the internal fallback;
        // any exception leaves the internal path.
        String filePath = PHONE_PATH + APK_FILE_PATH;
        try {
            if (checkSDCard()) {
                filePath = Environment.getExternalStorageDirectory() + APK_FILE_PATH;
            } else {
                filePath = PHONE_PATH + APK_FILE_PATH;
            }
        } catch (Exception e) {
        }
        return filePath;
    }

    /**
     * 打开本应用最近的页面，找不到时打开启动页
     */
    private void openRecentPageActivity(Context context) {
        Intent intentOpen = new Intent();
        // If this app has a task, the intent targets its top class and REORDER_TO_FRONT brings the
        // existing instance forward; otherwise the package's launcher intent is used.
        ComponentName topComp = getTopActivityForPkg(mContext.getPackageName());
        if (null != topComp) {
            String topClass = topComp.getClassName();
            intentOpen.setAction(Intent.ACTION_MAIN);
            intentOpen.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                // If the class cannot be loaded, the component stays unset and the intent keeps
                // only the MAIN action and LAUNCHER category.
                intentOpen.setComponent(new ComponentName(mContext, Class.forName(topClass)));
            } catch (ClassNotFoundException e) {
            }
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intentOpen = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        context.startActivity(intentOpen);
    }

    /**
     * Downloads a package file on a worker thread; the parameters are the address, then the
     * package name. The result is the saved file's absolute path, or null after any error, and
     * both progress and result reach the caller only as messages on the given Handler.
     */
    class ApkDown extends AsyncTask<String, Integer, String> {

        Message msg;
        Handler handler;

        public ApkDown(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String apkUri = params[0];
            String apkPkg = params[1];

            HelperLog.i(TAG, "Down apk from " + apkUri);
            //本地存储apk
            String filePath = getFilePath();
            HttpURLConnection http = null;
            InputStream inStream = null;
            OutputStream outStream = null;

            try {
                File path = new File(filePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The name is the package name, an underscore, and the thread's CPU time in
                // milliseconds, for example foo_1234.apk.
                File f = new File(filePath, apkPkg + "_" + SystemClock.currentThreadTimeMillis() + ".apk");
                // The package name comes from the push, so a name such as ../x would resolve above
                // the folder. The canonical check rejects it, and the task ends with a null
                // result.
                if (!isInsideDir(path, f)) {
                    throw new IOException("apk file outside download dir");
                }
                f.createNewFile();
                // From here on, the value returned on success is the full file path.
                filePath = f.getAbsolutePath();
                URL url = new URL(apkUri);
                http = (HttpURLConnection) url.openConnection();
                http.setDoInput(true);
                http.setDoOutput(false);
                // Only connecting has a timeout; reads keep the connection default.
                http.setConnectTimeout(60*1000);
                inStream = http.getInputStream();

                // The total size from the response, used as the denominator for progress.
                int count = http.getContentLength();

                int last = 0; //上次通知栏进度

                long len = 0;
                outStream = new FileOutputStream(f);
                byte[] buf = new byte[1024*1];
                int segLen;
                while (!isCancelled()) {
                    segLen = inStream.read(buf);
                    if (segLen == -1) {
                        outStream.flush();
                        break;
                    } else {
                        len += segLen;
                        outStream.write(buf, 0, segLen);
                    }
                    // Progress is posted only when the whole-number percentage rises or the end is
                    // reached. With 2048 bytes and 1024-byte reads, the first read gives 50 and
                    // the second 100, so there are two updates.
                    if (len == count || (100 * len / count) > last) {
                        last = (int) (100 * len / count);
                        // Called directly on the worker thread; it only obtains and sends a
                        // Message, so the Handler does the notification work on its own thread.
                        onProgressUpdate(last);
                    }
                }
            } catch (MalformedURLException ex) {
                // Any failure, including while closing the streams below, yields null, which
                // onPostExecute turns into DOWN_ERROR.
                filePath = null;
            } catch (IOException ex) {
                filePath = null;
            } finally {
                try {
                    if (null != http) {
                        http.disconnect();
                    }
                    if (null != inStream) {
                        inStream.close();
                    }
                    if (null != outStream) {
                        outStream.close();
                    }
                } catch (MalformedURLException ex) {
                    filePath = null;
                } catch (IOException ex) {
                    filePath = null;
                }
            }
            return filePath;
        }

        /**
         * Appends a separator to the canonical folder path before the prefix test, so a sibling
         * folder whose name merely starts with the same text does not count as inside.
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * Runs on the main thread. Null sends DOWN_ERROR; a path sends DOWN_SUCCESS with the path
         * under the file key, which the handler reads before installing.
         */
        @Override
        protected void onPostExecute(String s) {
            //下载完成，安装apk
            if (null == s) {
                msg = handler.obtainMessage(DOWN_ERROR);
                msg.sendToTarget();
            } else {
                msg = handler.obtainMessage(DOWN_SUCCESS);
                msg.arg1 = 100;
                Bundle data = new Bundle();
                data.putString("file", s);
                msg.setData(data);
                msg.sendToTarget();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Forwards the percentage as arg1 of a DOWN_PROGRESS message.
            msg = handler.obtainMessage(DOWN_PROGRESS);
            msg.arg1 = values[0];
            msg.sendToTarget();
        }
    }

    /**
     * Downloads the large icon into a private app file and decodes it; onPostExecute posts the
     * notification either way, with the bitmap or with null.
     */
    class IconLoader extends AsyncTask<String, Integer, Bitmap> {

        /**
         * A fixed file name, so each icon download overwrites the previous one.
         */
        public String NOTIFICAION_CUSTOM_ICON = "notif_custom_icon";

        private boolean mFileIsCompleted = false;

        @Override
        protected void onPostExecute(Bitmap result) {
            HelperLog.i(TAG, "IconLoader result = " + result);
            showNotification(result);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imgUri = params[0];
            HelperLog.i(TAG, "IconLoader from " + imgUri);
            HttpURLConnection http = null;
            InputStream inStream = null;
            OutputStream outStream = null;
            try {
                URL url = new URL(imgUri);
                http = (HttpURLConnection) url.openConnection();
                http.setDoInput(true);
                http.setDoOutput(false);
                http.setConnectTimeout(60*1000);
                inStream = http.getInputStream();

                // MODE_PRIVATE replaces any earlier icon file rather than appending to it.
                outStream = mContext.openFileOutput(NOTIFICAION_CUSTOM_ICON, Context.MODE_PRIVATE);
                byte[] buf = new byte[1024];
                int segLen;
                while (!isCancelled()) {
                    segLen = inStream.read(buf);
                    if (segLen == -1) {
                        outStream.flush();
                        // Set only once the stream ends, so a cancelled or failed download decodes
                        // nothing.
                        mFileIsCompleted = true;
                        break;
                    } else {
                        outStream.write(buf, 0, segLen);
                    }
                    // Pauses 100 ms after each chunk of up to 1024 bytes, so a 10 KB icon takes at
                    // least about one second.
                    SystemClock.sleep(100);
                }

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                mFileIsCompleted = false;
            } catch (IOException ex) {
                ex.printStackTrace();
                mFileIsCompleted = false;
            } finally {
                try {
                    if (null != http) {
                        http.disconnect();
                    }
                    if (null != inStream) {
                        inStream.close();
                    }
                    if (null != outStream) {
                        outStream.close();
                    }
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    mFileIsCompleted = false;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    mFileIsCompleted = false;
                }
            }

            // Reads the saved file back. BitmapFactory returns null if it holds no decodable
            // image, which also gives a notification without a large icon.
            return (mFileIsCompleted) ? BitmapFactory.decodeFile(mContext.getFileStreamPath(NOTIFICAION_CUSTOM_ICON).getAbsolutePath()) : null;
        }
    }
}

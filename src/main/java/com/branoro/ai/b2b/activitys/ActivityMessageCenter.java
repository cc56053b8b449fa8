/*
 * Shows the stored push messages as a list and lets the user answer the ones that ask for a
 * decision. The list always comes from PushManager.getAllItems() and is reloaded into
 * InfomationAdapter by the clear dialog, the AppDataSize observer, the refresh broadcast, initData
 * and each completed answer; every such reload also shows or hides the top bar's clear button.
 * getView picks a row layout from pushType or from the parsed message id: holiday notices,
 * invitations and share requests with agree and refuse, repair prompts with repair and cancel, and
 * view-only reminders and batch pushes. mInviteDateSet is shared by the adapter, which fills it
 * with invitation rows as they are drawn, and disableRepeatedInvite, which greys out pending
 * duplicates once one has been answered.
 */
package com.branoro.ai.b2b.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DataHolidayInfo;
import com.branoro.ai.b2b.datas.DataPush;
import com.branoro.ai.b2b.datas.DataPushBXService;
import com.branoro.ai.b2b.datas.DataPushBXServiceRepair;
import com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberAddSend;
import com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberJoinSend;
import com.branoro.ai.b2b.datas.DataPushInfo;
import com.branoro.ai.b2b.datas.DataPushMsg;
import com.branoro.ai.b2b.datas.DataPushShareApplianceRequest;
import com.branoro.ai.b2b.datas.DataPushUserBatch;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.ai.b2b.views.UpdateDialog;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ActivityMessageCenter extends ActivityMBase {
    protected static final String TAG = "ActivityMessageCenter";
    private CommonTopBar commonTopBar;
    private ListView listview;
    /**
     * Invitation rows bound by getView since the last setPushInfos, held in a HashSet so
     * DataPushInfo's equals and hashCode decide duplicates. Only rows that have actually been
     * drawn are in it, so disableRepeatedInvite can reach only those, and any reload starts it
     * empty again.
     */
    private Set<DataPushInfo> mInviteDateSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        commonTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        // The right button deletes every stored message, but only after the user confirms in the
        // dialog; choosing cancel leaves the store untouched.
        commonTopBar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                //clear
                UiUtils.showAlertTips(ActivityMessageCenter.this, getString(R.string.clear_msg), getString(R.string.sure_to_delete_msg), getString(R.string.ok), getString(R.string.cancel), 1, new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean mIsSureBtn, boolean mIsNoTip, int clickPosition) {
                        if(mIsSureBtn){
                            PushManager.clearAll();
                            // Reloading after the clear lets the empty view appear and makes
                            // setPushInfos hide the clear button, since the count is now zero.
                            adapter.setPushInfos(PushManager.getAllItems());
                        }
                    }
                });
            }
        });

        listview = (ListView) findViewById(R.id.listview);

        // The adapter must exist before the observer below is registered, because the observer
        // calls into it on every qualifying update.
        adapter = new InfomationAdapter(PushManager.getAllItems());
        listview.setAdapter(adapter);
        // ListView swaps in the message_empty view by itself whenever the adapter reports zero
        // rows.
        listview.setEmptyView(findViewById(R.id.message_empty));
        // hide the clear button when the list is empty
        if(adapter.getCount() == 0)
            commonTopBar.showRightBut(View.GONE);
        // Added here and removed in onDestroy, so AppDataSize updates reach this list for the
        // whole life of the screen, not only while it is resumed.
        AppDataSize.getInstanse().addObserver(appObser);
        // All stored messages are marked read once the list has been fetched for display; the
        // adapter already holds the rows loaded above.
        PushManager.setAllReaded();
    }

    /**
     * Runs whenever AppDataSize notifies. It reloads only when an account is logged in and the
     * pending message count is above zero, then sets the count to zero so the same batch is not
     * reloaded twice. For example, a count of 3 triggers one reload and resets to 0; a later
     * notify while the count is still 0 does nothing.
     */
    private Observer appObser = new Observer() {
        @Override
        public void update(Observable o, Object data) {
            if (MainApplication.isAccountLogined()) {
                int msgSize = AppDataSize.getInstanse().getMessageSize();
                if (msgSize > 0) {
                    adapter.setPushInfos(PushManager.getAllItems());
                    AppDataSize.getInstanse().setMessageSize(0);
                }
            }
        }
    };

    private InfomationAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on resume and unregistered on pause, so refresh broadcasts
        // sent while the screen is in the background are not received here. The two calls must
        // stay paired, because unregisterReceiver throws when the receiver is not registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MSG_REFLASH);
        registerReceiver(mMsgBroadcast,intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMsgBroadcast);
    }

    /**
     * Action string that other code can broadcast to make this screen reload its list while it is
     * in the foreground.
     */
    public static String MSG_REFLASH = "mesg.reflash";
    BroadcastReceiver mMsgBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MSG_REFLASH.equals(intent.getAction())) {
                adapter.setPushInfos(PushManager.getAllItems());
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        HelperLog.i(TAG, "initData to be called");
        // Reloads through setPushInfos, which also resets the invite set and the clear button.
        adapter.setPushInfos(PushManager.getAllItems());
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops AppDataSize from keeping a reference to this activity and
        // from calling into a destroyed adapter.
        AppDataSize.getInstanse().deleteObserver(appObser);
        super.onDestroy();
    }

    /**
     * Called after an invitation answer has been confirmed by the SDK and saved. Every other row
     * in mInviteDateSet that is still pending (mAcceptType -1) and whose parsed message text
     * equals the answered row's text is saved with accept type "2", which getView draws with both
     * buttons grey and disabled. Does nothing when the set is null. Callers must run it before
     * setPushInfos, because that call replaces the set with an empty one.
     */
    private void disableRepeatedInvite(DataPushInfo viewPushInfo) {
        if (mInviteDateSet != null) {
            // Both casts assume DataPush.parse returns a DataPushMsg for invitation rows, which is
            // what put them in the set.
            DataPushMsg viewPushMsg = (DataPushMsg) DataPush.parse(viewPushInfo.mMsg);
            String viewInviteMsg = viewPushMsg.mMsg;
            Iterator<DataPushInfo> it = mInviteDateSet.iterator();
            while (it.hasNext()) {
                DataPushInfo pushInfo = it.next();
                DataPushMsg pushMsg = (DataPushMsg) DataPush.parse(pushInfo.mMsg);
                String inviteMsg = pushMsg.mMsg;
                // The answered row is skipped by reference, not by equals. Example: three drawn
                // rows share the same text, one is just answered and one was refused earlier; only
                // the remaining pending row is changed to 2, and rows with other text are left
                // alone.
                if (pushInfo.mAcceptType == -1 && inviteMsg.equals(viewInviteMsg) && pushInfo != viewPushInfo) {
                    // Only the store is written here; the rows on screen change when the caller
                    // reloads from PushManager right after.
                    DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "2");
                    PushManager.setAcceptType(dataModel);
                }
            }
        }
    }

    /**
     * Binds DataPushInfo rows to information_list_item views, reusing inflated views through
     * ViewHolder and recording invitation rows in mInviteDateSet as they are drawn.
     */
    class InfomationAdapter extends BaseAdapter {

        private List<DataPushInfo> mPushInfos;

        /**
         * Starts with a fresh invite set but leaves the clear button alone; onCreate checks the
         * count itself after attaching the adapter.
         */
        public InfomationAdapter(List<DataPushInfo> pushInfos) {
            this.mPushInfos = pushInfos;
            mInviteDateSet = new HashSet<>();
        }

        /**
         * Every reload path goes through here: it swaps the list, empties the invite set so
         * getView can refill it from the new rows, redraws, and shows the clear button only when
         * at least one row exists.
         */
        public void setPushInfos(List<DataPushInfo> pushInfos) {
            this.mPushInfos = pushInfos;
            mInviteDateSet = new HashSet<>();
            notifyDataSetChanged();
            if (getCount() == 0)
                commonTopBar.showRightBut(View.GONE);
            else
                commonTopBar.showRightBut(View.VISIBLE);
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows, which also makes the ListView show its empty view.
            return mPushInfos == null ? 0 : mPushInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from mPushInfos by index, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Swaps the list and redraws like setPushInfos, but keeps the current invite set and does
         * not touch the clear button.
         */
        public void notifyData(ArrayList<DataPushInfo> list) {
            this.mPushInfos = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Child views are looked up once per inflated item and cached in its tag. A recycled
            // convertView brings the state of whatever row it last showed, so each branch below
            // has to set visibility, text, colour, enabled state and listeners again.
            if (convertView == null) {
                convertView = View.inflate(ActivityMessageCenter.this, R.layout.information_list_item, null);

                mViewHolder = new ViewHolder();
                mViewHolder.timeTv = (TextView) convertView.findViewById(R.id.text_time);
                mViewHolder.msgTv = (TextView) convertView.findViewById(R.id.text_msg);

                mViewHolder.btnContainer = convertView.findViewById(R.id.btnContainer);

                mViewHolder.yesBtn = (TextView) convertView.findViewById(R.id.btn_yes);
                mViewHolder.noBtn = (TextView) convertView.findViewById(R.id.btn_no);

                mViewHolder.split = convertView.findViewById(R.id.split);
                mViewHolder.but_split = convertView.findViewById(R.id.btn_split);

                mViewHolder.butYesIcon = (ImageView) convertView.findViewById(R.id.btn_yes_icon);
                mViewHolder.butNoIcon = (ImageView) convertView.findViewById(R.id.btn_no_icon);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            final DataPushInfo pushInfo = mPushInfos.get(position);
            // pushType -10001 marks a holiday notice; such rows are DataHolidayInfo objects, are
            // shown from their raw mMsg and skip DataPush parsing altogether.
            if(pushInfo.pushType == -10001){
                //holiday info display on message page;
                mViewHolder.timeTv.setText(pushInfo.mReceiveTime);
                mViewHolder.btnContainer.setVisibility(View.GONE);
                try{
                    // endtime is read as twelve digits giving year, month, day, hour and minute,
                    // interpreted in the device's default time zone.
                    SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                    Date endDate = sDateFormat.parse(((DataHolidayInfo)pushInfo).endtime);
                    long endMilTime = endDate.getTime();
                    // Once the current time is past the end time, the text gets the expiry suffix
                    // and stops being clickable; at or before the end time it is underlined and
                    // opens the web view.
                    if((System.currentTimeMillis() - endMilTime) > 0){
                        mViewHolder.msgTv.setText(pushInfo.mMsg+getString(R.string.message_failure));
                        mViewHolder.msgTv.setOnClickListener(null);
                    }else{
                        mViewHolder.msgTv.setText(Html.fromHtml("<u>"+pushInfo.mMsg+"</u>"));
                        mViewHolder.msgTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String param = "starttime = '"+ ((DataHolidayInfo) pushInfo).starttime
                                        + "' and endtime = '"+((DataHolidayInfo) pushInfo).endtime + "'";
                                // The web view receives the notice's uri and title plus type 11 as
                                // extras.
                                Intent html5 = new Intent(ActivityMessageCenter.this, ActivityWebView.class);
                                html5.putExtra("url", ((DataHolidayInfo) pushInfo).uri);
                                html5.putExtra("title", ((DataHolidayInfo) pushInfo).title);
                                html5.putExtra("type", 11);
                                startActivity(html5);
                            }
                        });
                    }
                }catch (ParseException e){
                    // A bad endtime only prints the stack trace; the row still returns with its
                    // time set and its buttons hidden.
                    e.printStackTrace();
                }
                // Returning here skips the shared time and text assignment at the end of getView,
                // which would otherwise overwrite the holiday text.
                return convertView;
            }

            // Other rows hold a serialized push in mMsg. The cast assumes DataPush.parse returns a
            // DataPushMsg, and its mId selects one of the branches below.
            DataPushMsg dataPush = (DataPushMsg) DataPush.parse(pushInfo.mMsg);
            HelperLog.i(TAG, pushInfo.mMsg + "->dataPush=" + dataPush);
            // Selection and the separator are reset first because a recycled view may come from an
            // answered row or from a row without buttons.
            mViewHolder.yesBtn.setSelected(false);
            mViewHolder.noBtn.setSelected(false);
            mViewHolder.split.setVisibility(View.VISIBLE);
            // Family invitations, family join requests and appliance share requests all use agree
            // and refuse and follow the same answered and pending drawing.
            if (dataPush.mId.equals("homegroup/member/add/send") ||
                    dataPush.mId.equals("homegroup/member/join/send") ||
                    dataPush.mId.equals("appliance/user/share/send")) {

                // Recording the row here lets disableRepeatedInvite find pending duplicates of it
                // among the rows already drawn.
                mInviteDateSet.add(pushInfo);

                mViewHolder.yesBtn.setText(R.string.agree);
                mViewHolder.noBtn.setText(R.string.refuse);

                mViewHolder.btnContainer.setVisibility(View.VISIBLE);

                mViewHolder.yesBtn.setVisibility(View.VISIBLE);
                mViewHolder.noBtn.setVisibility(View.VISIBLE);

                // The separator and the parent of butNoIcon are turned back on here because the
                // view-only branches hide them on views that may be recycled into this row.
                mViewHolder.but_split.setVisibility(View.VISIBLE);
                ((View) mViewHolder.butNoIcon.getParent()).setVisibility(View.VISIBLE);

                // mAcceptType holds the answer: -1 pending, 1 agreed, 0 refused, 2 closed as a
                // duplicate. Any answered value disables both buttons; 1 and 0 show the chosen
                // button selected in dark text with its icon, while 2 and any other value leave
                // both buttons grey without icons.
                if (pushInfo.mAcceptType != -1) {
                    mViewHolder.yesBtn.setEnabled(false);
                    mViewHolder.noBtn.setEnabled(false);
                    if (pushInfo.mAcceptType == 1) {
                        mViewHolder.yesBtn.setSelected(true);
                        mViewHolder.butYesIcon.setVisibility(View.VISIBLE);
                        mViewHolder.butNoIcon.setVisibility(View.GONE);
                        mViewHolder.yesBtn.setTextColor(Color.parseColor("#313131"));
                        mViewHolder.noBtn.setTextColor(Color.LTGRAY);
                    } else if (pushInfo.mAcceptType == 0) {
                        mViewHolder.noBtn.setSelected(true);
                        mViewHolder.butYesIcon.setVisibility(View.GONE);
                        mViewHolder.butNoIcon.setVisibility(View.VISIBLE);
                        mViewHolder.noBtn.setTextColor(Color.parseColor("#313131"));
                        mViewHolder.yesBtn.setTextColor(Color.LTGRAY);
                    } else if (pushInfo.mAcceptType == 2){
                        mViewHolder.butYesIcon.setVisibility(View.GONE);
                        mViewHolder.butNoIcon.setVisibility(View.GONE);
                        mViewHolder.noBtn.setEnabled(false);
                        mViewHolder.yesBtn.setEnabled(false);
                        mViewHolder.noBtn.setTextColor(Color.LTGRAY);
                        mViewHolder.yesBtn.setTextColor(Color.LTGRAY);
                    } else {
                        mViewHolder.yesBtn.setTextColor(Color.LTGRAY);
                        mViewHolder.noBtn.setTextColor(Color.LTGRAY);
                        mViewHolder.butYesIcon.setVisibility(View.GONE);
                        mViewHolder.butNoIcon.setVisibility(View.GONE);
                    }
                } else {
                    // A pending row shows both buttons active in the accent colour and with no
                    // icons.
                    mViewHolder.butYesIcon.setVisibility(View.GONE);
                    mViewHolder.butNoIcon.setVisibility(View.GONE);
                    mViewHolder.yesBtn.setTextColor(Color.parseColor("#5fb3d7"));
                    mViewHolder.noBtn.setTextColor(Color.parseColor("#5fb3d7"));
                    if (dataPush != null && dataPush instanceof DataPushMsg) {
                        mViewHolder.yesBtn.setEnabled(true);
                        mViewHolder.noBtn.setEnabled(true);
                        // The holder is captured for the listeners below; listeners are set again
                        // on every bind so a recycled view always acts on its current row.
                        final ViewHolder holder = mViewHolder;
                        mViewHolder.yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Local state is changed at once and both buttons are disabled to
                                // block a second tap while the SDK call runs; the store is written
                                // only when the SDK reports success.
                                pushInfo.mIsRead = "true";
                                pushInfo.mAcceptType = 1;
                                if (dataPush.mId.equals("homegroup/member/add/send")) {
                                    DataPushDatabaseHomegroupMemberAddSend dataSend = (DataPushDatabaseHomegroupMemberAddSend) dataPush;
                                    // mDBId takes the row id as an int, so a non-numeric id throws
                                    // NumberFormatException before any request is sent.
                                    dataSend.mDBId = Integer.valueOf(pushInfo.getId());
                                    holder.yesBtn.setEnabled(false);
                                    holder.noBtn.setEnabled(false);
                                    holder.yesBtn.setTextColor(Color.LTGRAY);
                                    holder.noBtn.setTextColor(Color.LTGRAY);
                                    // Accepts the invitation into mHomegroupId; the outcome
                                    // arrives later through the listener.
                                    MSmartSDK.getInstance().getFamilyManager().inviteFamilyMemberResponse(dataSend.mHomegroupId, true, new MSmartListener() {
                                        @Override
                                        public void onComplete() {
                                            // Save, clear duplicates, then reload, in that order:
                                            // setPushInfos empties mInviteDateSet, so calling
                                            // disableRepeatedInvite after it would find nothing to
                                            // update.
                                            DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "1");
                                            PushManager.setAcceptType(dataModel);
                                            disableRepeatedInvite(pushInfo);
                                            adapter.setPushInfos(PushManager.getAllItems());
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            // On failure nothing has been saved; the row goes back
                                            // to pending in memory and both buttons can be tapped
                                            // again.
                                            pushInfo.mAcceptType = -1;
                                            holder.yesBtn.setEnabled(true);
                                            holder.noBtn.setEnabled(true);
                                        }
                                    });
                                } else if (dataPush.mId.equals("homegroup/member/join/send")) {
                                    DataPushDatabaseHomegroupMemberJoinSend dataSend = (DataPushDatabaseHomegroupMemberJoinSend) dataPush;
                                    dataSend.mDBId = Integer.valueOf(pushInfo.getId());
                                    holder.yesBtn.setEnabled(false);
                                    holder.noBtn.setEnabled(false);
                                    holder.yesBtn.setTextColor(Color.LTGRAY);
                                    holder.noBtn.setTextColor(Color.LTGRAY);
                                    // Answers a join request for mHomegroupId from mMemberAccount,
                                    // with true meaning the request is approved.
                                    MSmartSDK.getInstance().getFamilyManager().joinFamilyResponse(true, dataSend.mHomegroupId, dataSend.mMemberAccount, new MSmartListener() {
                                        @Override
                                        public void onComplete() {
                                            DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "1");
                                            PushManager.setAcceptType(dataModel);
                                            disableRepeatedInvite(pushInfo);
                                            adapter.setPushInfos(PushManager.getAllItems());
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            pushInfo.mAcceptType = -1;
                                            holder.yesBtn.setEnabled(true);
                                            holder.noBtn.setEnabled(true);
                                        }
                                    });
                                } else if (dataPush.mId.equals("appliance/user/share/send")) {
                                    DataPushShareApplianceRequest dataSend = (DataPushShareApplianceRequest) dataPush;
                                    dataSend.mDBId = Integer.valueOf(pushInfo.getId());
                                    holder.yesBtn.setEnabled(false);
                                    holder.noBtn.setEnabled(false);
                                    holder.yesBtn.setTextColor(Color.LTGRAY);
                                    holder.noBtn.setTextColor(Color.LTGRAY);
                                    // Answers a share request for applianceId from loginAccount,
                                    // with true meaning the share is accepted.
                                    MSmartSDK.getInstance().getDeviceManager().responseOwnerShareDevice(dataSend.applianceId, dataSend.loginAccount, true, new MSmartListener() {
                                        @Override
                                        public void onComplete() {
                                            DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "1");
                                            PushManager.setAcceptType(dataModel);
                                            disableRepeatedInvite(pushInfo);
                                            adapter.setPushInfos(PushManager.getAllItems());
                                            // Only an accepted share adds one to AppDataSize's
                                            // device count; the refuse path below leaves the count
                                            // as it is.
                                            AppDataSize.getInstanse().addDeviceSize(1);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            pushInfo.mAcceptType = -1;
                                            holder.yesBtn.setEnabled(true);
                                            holder.noBtn.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                        // Refusing follows the same sequence as agreeing, sending false to the SDK
                        // and saving accept type "0" on success.
                        mViewHolder.noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pushInfo.mIsRead = "true";
                                pushInfo.mAcceptType = 0;
                                if (dataPush.mId.equals("homegroup/member/add/send")) {
                                    DataPushDatabaseHomegroupMemberAddSend dataSend = (DataPushDatabaseHomegroupMemberAddSend) dataPush;
                                    dataSend.mDBId = Integer.valueOf(pushInfo.getId());
                                    holder.yesBtn.setEnabled(false);
                                    holder.noBtn.setEnabled(false);
                                    holder.yesBtn.setTextColor(Color.LTGRAY);
                                    holder.noBtn.setTextColor(Color.LTGRAY);
                                    MSmartSDK.getInstance().getFamilyManager().inviteFamilyMemberResponse(dataSend.mHomegroupId, false, new MSmartListener() {
                                        @Override
                                        public void onComplete() {
                                            // "0" records a refusal, which getView later draws
                                            // with the refuse button selected.
                                            DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "0");
                                            PushManager.setAcceptType(dataModel);
                                            disableRepeatedInvite(pushInfo);
                                            adapter.setPushInfos(PushManager.getAllItems());
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            pushInfo.mAcceptType = -1;
                                            holder.yesBtn.setEnabled(true);
                                            holder.noBtn.setEnabled(true);
                                        }
                                    });
                                } else if (dataPush.mId.equals("homegroup/member/join/send")) {
                                    DataPushDatabaseHomegroupMemberJoinSend dataSend = (DataPushDatabaseHomegroupMemberJoinSend) dataPush;
                                    dataSend.mDBId = Integer.valueOf(pushInfo.getId());
                                    holder.yesBtn.setEnabled(false);
                                    holder.noBtn.setEnabled(false);
                                    holder.yesBtn.setTextColor(Color.LTGRAY);
                                    holder.noBtn.setTextColor(Color.LTGRAY);
                                    MSmartSDK.getInstance().getFamilyManager().joinFamilyResponse(false, dataSend.mHomegroupId, dataSend.mMemberAccount, new MSmartListener() {
                                        @Override
                                        public void onComplete() {
                                            DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "0");
                                            PushManager.setAcceptType(dataModel);
                                            disableRepeatedInvite(pushInfo);
                                            adapter.setPushInfos(PushManager.getAllItems());
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            pushInfo.mAcceptType = -1;
                                            holder.yesBtn.setEnabled(true);
                                            holder.noBtn.setEnabled(true);
                                        }
                                    });
                                } else if (dataPush.mId.equals("appliance/user/share/send")) {
                                    DataPushShareApplianceRequest dataSend = (DataPushShareApplianceRequest) dataPush;
                                    dataSend.mDBId = Integer.valueOf(pushInfo.getId());
                                    holder.yesBtn.setEnabled(false);
                                    holder.noBtn.setEnabled(false);
                                    holder.yesBtn.setTextColor(Color.LTGRAY);
                                    holder.noBtn.setTextColor(Color.LTGRAY);
                                    MSmartSDK.getInstance().getDeviceManager().responseOwnerShareDevice(dataSend.applianceId, dataSend.loginAccount, false, new MSmartListener() {
                                        @Override
                                        public void onComplete() {
                                            DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "0");
                                            PushManager.setAcceptType(dataModel);
                                            disableRepeatedInvite(pushInfo);
                                            adapter.setPushInfos(PushManager.getAllItems());
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            pushInfo.mAcceptType = -1;
                                            holder.yesBtn.setEnabled(true);
                                            holder.noBtn.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

            } else if (dataPush.mId.equals("icebox/fault/repair")) {
                // Repair prompts reuse the two-button layout with repair and cancel labels, but
                // they are not added to mInviteDateSet and never become duplicates.
                mViewHolder.btnContainer.setVisibility(View.VISIBLE);

                mViewHolder.yesBtn.setVisibility(View.VISIBLE);
                mViewHolder.noBtn.setVisibility(View.VISIBLE);

                mViewHolder.but_split.setVisibility(View.VISIBLE);
                ((View) mViewHolder.butNoIcon.getParent()).setVisibility(View.VISIBLE);

                mViewHolder.yesBtn.setText(R.string.service_bx_repair);
                mViewHolder.noBtn.setText(R.string.service_bx_cancel);

                // This branch has no case for 2; any value other than -1, 0 and 1 is drawn grey
                // and without icons.
                if (pushInfo.mAcceptType != -1) {
                    mViewHolder.yesBtn.setEnabled(false);
                    mViewHolder.noBtn.setEnabled(false);
                    if (pushInfo.mAcceptType == 1) {
                        mViewHolder.yesBtn.setSelected(true);
                        mViewHolder.butYesIcon.setVisibility(View.VISIBLE);
                        mViewHolder.butNoIcon.setVisibility(View.GONE);
                        mViewHolder.yesBtn.setTextColor(Color.parseColor("#313131"));
                        mViewHolder.noBtn.setTextColor(Color.LTGRAY);
                    } else if (pushInfo.mAcceptType == 0) {
                        mViewHolder.noBtn.setSelected(true);
                        mViewHolder.butYesIcon.setVisibility(View.GONE);
                        mViewHolder.butNoIcon.setVisibility(View.VISIBLE);
                        mViewHolder.noBtn.setTextColor(Color.parseColor("#313131"));
                        mViewHolder.yesBtn.setTextColor(Color.LTGRAY);
                    }else {
                        mViewHolder.yesBtn.setTextColor(Color.LTGRAY);
                        mViewHolder.noBtn.setTextColor(Color.LTGRAY);
                        mViewHolder.butYesIcon.setVisibility(View.GONE);
                        mViewHolder.butNoIcon.setVisibility(View.GONE);
                    }
                } else {
                    mViewHolder.butYesIcon.setVisibility(View.GONE);
                    mViewHolder.butNoIcon.setVisibility(View.GONE);
                    mViewHolder.yesBtn.setTextColor(Color.parseColor("#5fb3d7"));
                    mViewHolder.noBtn.setTextColor(Color.parseColor("#5fb3d7"));
                    if (dataPush != null && dataPush instanceof DataPushMsg) {
                        mViewHolder.yesBtn.setEnabled(true);
                        mViewHolder.noBtn.setEnabled(true);
                        final ViewHolder holder = mViewHolder;
                        mViewHolder.yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike invitations, no SDK call is made: the answer is saved and
                                // the list reloaded at once, and then the repair dialog opens.
                                pushInfo.mIsRead = "true";
                                pushInfo.mAcceptType = 1;
                                holder.yesBtn.setEnabled(false);
                                holder.noBtn.setEnabled(false);
                                holder.yesBtn.setTextColor(Color.LTGRAY);
                                holder.noBtn.setTextColor(Color.LTGRAY);
                                DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "1");
                                PushManager.setAcceptType(dataModel);
                                adapter.setPushInfos(PushManager.getAllItems());
                                if (dataPush.mId.equals("icebox/fault/remaid")) {
                                    DataPushBXService dataSend = (DataPushBXService) dataPush;
                                    showBxDialog(null, dataSend.mMsg, Long.parseLong(pushInfo.getId()));
                                } else if (dataPush.mId.equals("icebox/fault/repair")) {
                                    DataPushBXServiceRepair dataSend = (DataPushBXServiceRepair) dataPush;
                                    // showBxDialog receives the repair's serviceId, the message
                                    // text and the row id parsed as a long.
                                    showBxDialog(dataSend.serviceId, dataSend.mMsg, Long.parseLong(pushInfo.getId()));
                                }
                            }

                        });
                        mViewHolder.noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling only saves "0" and reloads the list; no dialog is
                                // shown.
                                pushInfo.mIsRead = "true";
                                pushInfo.mAcceptType = 0;
                                holder.yesBtn.setEnabled(false);
                                holder.noBtn.setEnabled(false);
                                holder.yesBtn.setTextColor(Color.LTGRAY);
                                holder.noBtn.setTextColor(Color.LTGRAY);
                                DataPushInfo dataModel = new DataPushInfo(String.valueOf(pushInfo.getId()), "0");
                                PushManager.setAcceptType(dataModel);
                                adapter.setPushInfos(PushManager.getAllItems());
                            }

                        });
                    }
                }
            } else if (dataPush.mId.equals("icebox/fault/remaid")) {
                // Reminders show a single view button that can be tapped any number of times,
                // since the row keeps no answer state.
                mViewHolder.btnContainer.setVisibility(View.VISIBLE);

                mViewHolder.yesBtn.setText(R.string.message_view);
                // Refuse, both icons, the separator and the icon's parent are hidden; the
                // two-button branches turn them back on when the view is recycled for them.
                mViewHolder.noBtn.setVisibility(View.GONE);

                mViewHolder.butYesIcon.setVisibility(View.GONE);
                mViewHolder.butNoIcon.setVisibility(View.GONE);
                mViewHolder.but_split.setVisibility(View.GONE);
                ((View)mViewHolder.butNoIcon.getParent()).setVisibility(View.GONE);
                mViewHolder.yesBtn.setEnabled(true);
                mViewHolder.yesBtn.setTextColor(Color.parseColor("#5fb3d7"));
                mViewHolder.yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataPush.mId.equals("icebox/fault/remaid")) {
                            DataPushBXService dataSend = (DataPushBXService) dataPush;
                            // Reminders open the same dialog as repairs but pass a null service
                            // id.
                            showBxDialog(null, dataSend.mMsg, Long.parseLong(pushInfo.getId()));
                        }
                    }
                });
            } else if (dataPush.mId.equals("user/batchpush")) {
                // Batch pushes also show a single view button; tapping it opens a dialog built
                // from the push's title and description.
                mViewHolder.btnContainer.setVisibility(View.VISIBLE);

                mViewHolder.yesBtn.setText(R.string.message_view);
                mViewHolder.noBtn.setVisibility(View.GONE);

                mViewHolder.butYesIcon.setVisibility(View.GONE);
                mViewHolder.butNoIcon.setVisibility(View.GONE);
                mViewHolder.but_split.setVisibility(View.GONE);
                ((View)mViewHolder.butNoIcon.getParent()).setVisibility(View.GONE);
                mViewHolder.yesBtn.setEnabled(true);
                mViewHolder.yesBtn.setTextColor(Color.parseColor("#5fb3d7"));
                mViewHolder.yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataPush.mId.equals("user/batchpush")) {
                            final DataPushUserBatch dataSend = (DataPushUserBatch) dataPush;
                            // The bundle carries the push fields to ActivityMain, which is started
                            // only when the push has a link or content to show.
                            final Bundle data = new Bundle();
                            data.putString("pushTitle", dataSend.pushTitle);
                            data.putString("pushDescription", dataSend.pushDescription);
                            data.putString("pushLink", dataSend.pushLink);
                            data.putString("pushContent", dataSend.pushContent);
                            data.putString("pushType", dataSend.mId);

                            String actionButton = "";
                            // With no link, the dialog uses the UpdateDialog callback with an
                            // empty action label. Because pushLink is empty on this path, its
                            // callback opens ActivityMain only when pushContent is non-empty.
                            if(StringUtil.isEmpty(dataSend.pushLink)){
                                UiUtils.showAlertTips(ActivityMessageCenter.this,
                                        dataSend.pushTitle,
                                        dataSend.pushDescription,
                                        actionButton,
                                        5,
                                        new UpdateDialog.CardMoreDialogCallback() {
                                            @Override
                                            public void onDialogCallback(int clickPosition, boolean mIsNoTip) {
                                                if(!TextUtils.isEmpty(dataSend.pushLink) || !TextUtils.isEmpty(dataSend.pushContent)){
                                                    Intent intentOpen = new Intent(ActivityMessageCenter.this, ActivityMain.class);
                                                    // With CLEAR_TOP, an ActivityMain already in the
                                                    // task is brought forward with the activities above
                                                    // it cleared, and it receives the bundle.
                                                    intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intentOpen.putExtras(data);
                                                    startActivity(intentOpen);
                                                }
                                            }
                                        });
                            }else{
                                // With a link, the dialog offers view and know-it buttons, and
                                // only the view button, reported as mIsSureBtn, opens
                                // ActivityMain.
                                actionButton = getString(R.string.message_view);
                                UiUtils.showAlertTips(
                                        ActivityMessageCenter.this,
                                        dataSend.pushTitle,
                                        dataSend.pushDescription,
                                        actionButton,
                                        getString(R.string.know_it),
                                        16777213,
                                        new CommonDialog.DialogCallback() {
                                            @Override
                                            public void onDialogCallback(boolean mIsSureBtn, boolean mIsNoTip, int clickPosition) {
                                                if(mIsSureBtn){
                                                    if(!TextUtils.isEmpty(dataSend.pushLink) || !TextUtils.isEmpty(dataSend.pushContent)){
                                                        Intent intentOpen = new Intent(ActivityMessageCenter.this, ActivityMain.class);
                                                        intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intentOpen.putExtras(data);
                                                        startActivity(intentOpen);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }

                    }
                });
            } else {
                // Unknown ids show text only, with no buttons and no separator.
                mViewHolder.btnContainer.setVisibility(View.GONE);
                mViewHolder.split.setVisibility(View.GONE);
            }
            // Every non-holiday row ends here: the time and the parsed message text are set, and
            // any click listener left on msgTv by a recycled holiday row is removed.
            mViewHolder.timeTv.setText(pushInfo.mReceiveTime);
            mViewHolder.msgTv.setText(dataPush.mMsg);
            mViewHolder.msgTv.setOnClickListener(null);
            return convertView;
        }

    }

    /**
     * Child views of one list item, found once when the item is inflated and stored in its tag so
     * getView can skip findViewById on reuse.
     */
    class ViewHolder {
        TextView timeTv;
        TextView msgTv;
        View btnContainer;
        TextView yesBtn;
        TextView noBtn;
        View split;
        ImageView butYesIcon;
        ImageView butNoIcon;
        View but_split;
    }
}

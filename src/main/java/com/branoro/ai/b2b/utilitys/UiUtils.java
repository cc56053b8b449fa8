/*
 * Shows dialogs, toasts and loading indicators from static methods, keeping the current instances
 * in static fields so a later call can replace or dismiss them. Each loading dialog gets a
 * timeout: showing it posts a delayed message carrying the dialog to timeHandler, which closes it
 * if it is still showing. Most methods catch every Throwable so a failed show never reaches the
 * caller. showProgress and dimissProgress, however, cast the context to Activity with no catch.
 * The dismiss methods act on the cached instance, so they need an Activity context and a preceding
 * matching show.
 */
package com.branoro.ai.b2b.utilitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.LoadingDialog;
import com.branoro.ai.b2b.views.UpdateDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UiUtils {
    /**
     * At most one UpdateDialog is tracked. The UpdateDialog variants of showAlertTips close a
     * showing one before replacing it.
     */
    private static UpdateDialog updateDialog = null;
    /**
     * The last dialog from showLoadingDialog, closed by dismissLoadingDialog.
     */
    private static LoadingDialog loadingDialog = null;
    /**
     * The dialog cached by getLoadingDialog, shared by showSingleLoadingDialog and
     * dismissSignleLoadingDialog.
     */
    private static LoadingDialog loadingSingleDialog = null;
    /**
     * Cached ProgressDialog, paired with pdContext, the context it was built with.
     */
    private static ProgressDialog pd;
    private static Context pdContext;
    /**
     * Timeouts in milliseconds: 20 s for showLoadingDialog and 12 s for showSingleLoadingDialog.
     */
    private static final int LONG_LOADING_TIME = 20 * 1000;
    private static final int SHORT_LOADING_TIME = 12 * 1000;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * that thread must have one, and every timeout runs there.
     */
    static Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadingDialog dialog = (LoadingDialog) msg.obj;
            // Ignores dialogs already closed. It only dismisses when the dialog's own context is
            // an Activity that is not finishing; a dialog on any other context stays open until
            // closed by hand.
            if (dialog != null && (dialog.isShowing())) {
                Context mcontext = dialog.getContext();
                if (mcontext instanceof Activity) {
                    if (!((Activity)mcontext).isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     */
    public static void showAlertTips(Context context, String title, String info,
                                            String cancleStr, int callBackType, UpdateDialog.CardMoreDialogCallback dialogCallback) {
        try {
            // A showing dialog is closed and dropped before the new one takes its place.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
                updateDialog = null;
            }
            updateDialog = new UpdateDialog(context);
            updateDialog.setValue(title, info, cancleStr, callBackType , dialogCallback);
            updateDialog.show();
        } catch (Throwable e) {//弹出提示错误
        }
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                            int callBackType, CommonDialog.DialogCallback dialogCallback) {
        // With null button texts this resolves to the overload taking sure and cancel texts, which
        // adds no list, no "do not show again" text and cancelable true.
        return showAlertTips(context, title, info, null, null, callBackType, dialogCallback);
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             String sureBtnText, int callBackType, CommonDialog.DialogCallback dialogCallback) {
        // Passes a null cancel text into the same sure/cancel overload.
        return showAlertTips(context, title, info, sureBtnText, null, callBackType, dialogCallback);
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             String sureBtnText, String cancelBtnText, int callBackType, CommonDialog.DialogCallback dialogCallback) {
        // Fills in no list, no "do not show again" text, and cancelable true.
        return showAlertTips(context, title, info, null, sureBtnText, cancelBtnText, null, callBackType, true, dialogCallback);
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             String sureBtnText, String cancelBtnText, int callBackType, boolean cancelable, CommonDialog.DialogCallback dialogCallback) {
        // Same as the overload above, but keeps the caller's cancelable flag.
        return showAlertTips(context, title, info, null, sureBtnText, cancelBtnText, null, callBackType, cancelable, dialogCallback);
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             String sureBtnText, String cancelBtnText, String doNotShowAgainText, int callBackType, CommonDialog.DialogCallback dialogCallback) {
        return showAlertTips(context, title, info, null, sureBtnText, cancelBtnText, doNotShowAgainText, callBackType, true, dialogCallback);
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             String sureBtnText, String cancelBtnText, String doNotShowAgainText, int callBackType, boolean cancelable, CommonDialog.DialogCallback dialogCallback) {
        return showAlertTips(context, title, info, null, sureBtnText, cancelBtnText, doNotShowAgainText, callBackType, cancelable, dialogCallback);
    }

    /**
     * List variants, with no "do not show again" text; this one is always cancelable.
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             List<String> list, String sureBtnText, String cancelBtnText, int callBackType,
                                             CommonDialog.DialogCallback dialogCallback) {
        return showAlertTips(context, title, info, list, sureBtnText, cancelBtnText, null, callBackType, true, dialogCallback);
    }

    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             List<String> list, String sureBtnText, String cancelBtnText, int callBackType,
                                             boolean cancelable, CommonDialog.DialogCallback dialogCallback) {
        return showAlertTips(context, title, info, list, sureBtnText, cancelBtnText, null, callBackType, cancelable, dialogCallback);
    }

    /**
     * 提示信息
     *
     * @param context
     * @param title   标题
     * @param info    提示信息
     * @param list    列表内容
     * @param sureBtnText    确定按钮名称
     * @param cancelBtnText    取消按钮名称
     * @param doNotShowAgainText    不再提示文字
     * @param callBackType 回调类型 可根据 回调类型自定义 回调监听
     * @param dialogCallback 回调监听
     * @return
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             List<String> list, String sureBtnText, String cancelBtnText, String doNotShowAgainText, int callBackType,
                                             boolean cancelable, CommonDialog.DialogCallback dialogCallback) {
        // Each call makes a new CommonDialog and none is cached, so only the returned reference
        // can close it.
        CommonDialog epolDialog = null;
        try {
            epolDialog = new CommonDialog(context);
            epolDialog.setValue(title, info, list, sureBtnText, cancelBtnText, doNotShowAgainText, callBackType, dialogCallback);
            epolDialog.show();
            // Cancelable is set after show(). The method returns null if construction threw, and
            // returns the unshown dialog if show() threw.
            epolDialog.setCancelable(cancelable);
            return epolDialog;
        } catch (Throwable e) {
        }
        return epolDialog;
    }

    /**
     * Same flow for a CopyOnWriteArrayList paired with DialogSynCallback.
     */
    public static CommonDialog showAlertTips(Context context, String title, String info,
                                             CopyOnWriteArrayList dataList, String sureBtnText, String cancelBtnText, String doNotShowAgainText, int callBackType,
                                             boolean cancelable, CommonDialog.DialogSynCallback dialogCallback) {
        CommonDialog epolDialog = null;
        try {
            epolDialog = new CommonDialog(context);
            epolDialog.setValue(title, info, dataList, sureBtnText, cancelBtnText, doNotShowAgainText, callBackType, dialogCallback);
            epolDialog.show();
            epolDialog.setCancelable(cancelable);
        } catch (Throwable e) {
        }
        return epolDialog;
    }


    // 显示短时间提醒
    public static void showToast(Context context, String text) {
        // Unlike showShortToast, this neither checks for a finishing Activity nor catches errors.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showAlertTips(Context context, String title,
                                     String info, String cancleStr) {
        try {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
                updateDialog = null;
            }
            updateDialog = new UpdateDialog(context);
            // Fixed callback type 5 with an empty callback, for tips that only need to be closed.
            updateDialog.setValue(title, info, cancleStr, 5, new UpdateDialog.CardMoreDialogCallback() {
                @Override
                public void onDialogCallback(int code, boolean isNottip) {

                }
            });
            updateDialog.show();
        } catch (Throwable e) {// 弹出提示错误
        }
    }

    public static void showShortToast(Context context, String text) {
        try {
            // Skips the toast for a finishing Activity; any other context always shows it.
            if(context instanceof Activity){
                if(!((Activity)context).isFinishing()){
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {//弹出出错
        }
    }

    public static void showSingleLoadingDialog(Context context) {
        // For a finishing Activity nothing is shown and no timeout is posted.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            // If getLoadingDialog hands back this same instance, it is dismissed here and then
            // shown again.
            if (loadingSingleDialog != null && loadingSingleDialog.isShowing()) {
                loadingSingleDialog.dismiss();
            }
            loadingSingleDialog = getLoadingDialog(context);
            loadingSingleDialog.show();
            Message msg = new Message();
            msg.obj = loadingSingleDialog;
            // Each call queues its own timeout; earlier ones for the same instance are removed
            // first, so a reused instance is only closed by the timeout from its latest show.
            timeHandler.removeMessages(0, loadingSingleDialog);
            timeHandler.sendMessageDelayed(msg, SHORT_LOADING_TIME);
        } catch (Throwable e) {//处理未能成功显示转转圈
        }
    }

    /**
     * 圆形的Loading对话框
     *
     * @param context    不能为null，这是此对话框的窗口令牌的来源
     * @param loadingTip loading tips to show
     */
    public static void showLoadingDialog(Context context, String loadingTip) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Each call builds a new dialog, so its timeout only ever targets that instance. A
            // timeout still pending for an earlier one finds it already closed.
            loadingDialog = new LoadingDialog(context);
            if (loadingTip != null) {
                loadingDialog.setTip(loadingTip);
            }
            loadingDialog.show();
            Message msg = new Message();
            msg.obj = loadingDialog;
            // Message.what stays 0, the code that showSingleLoadingDialog clears with
            // removeMessages.
            timeHandler.sendMessageDelayed(msg, LONG_LOADING_TIME);
        } catch (Throwable e) {//处理未能成功显示转转圈
        }
    }

    /**
     * Same as the two-argument form, but the timeout is millis.
     */
    public static void showLoadingDialog(Context context, String loadingTip, long millis) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new LoadingDialog(context);
            if (loadingTip != null) {
                loadingDialog.setTip(loadingTip);
            }
            loadingDialog.show();
            Message msg = new Message();
            msg.obj = loadingDialog;
            timeHandler.sendMessageDelayed(msg, millis);
        } catch (Throwable e) {//弹出出错
        }
    }

    public static void dismissSignleLoadingDialog(Context context) {
        try {
            // The cast needs an Activity; any other context throws, the exception is swallowed,
            // and nothing is dismissed.
            if (!((Activity) context).isFinishing() && loadingSingleDialog != null && loadingSingleDialog.isShowing()) {
                loadingSingleDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    public static void dismissLoadingDialog(Context context) {
        try {
            // Only the last dialog from showLoadingDialog is closed. Its timeout stays queued and
            // later finds it no longer showing.
            if (!((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 圆形的Loading对话框
     *
     * @param context 不能为null，这是此对话框的窗口令牌的来源
     */
    public static LoadingDialog getLoadingDialog(Context context) {
        // Locks on the passed context, so it only serialises callers that share that context
        // object. The cached dialog is reused only when its context is the very object passed in.
        synchronized (context) {
            if (loadingSingleDialog == null || (context != loadingSingleDialog.getContext())) {
                loadingSingleDialog = new LoadingDialog(context);
            }
        }
        return loadingSingleDialog;
    }


    // 小菊花
    public static ProgressDialog getProgressDialog(Context context) {
        // Rebuilt whenever the context differs from the one the cached dialog was built with,
        // since a dialog belongs to its context's window.
        if (pd == null || pdContext != context) {
            synchronized (context) {
                if (pd == null || pdContext != context) {
                    pd = new ProgressDialog(context);
                    pdContext = context;
                }
            }
        }
        return pd;
    }

    public static void showProgress(Context mContext, String msg) {
        // Reuses or rebuilds the cached dialog and updates its style and message in place. show()
        // is skipped when the dialog is already up, so a repeat call only changes the text.
        pd = getProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(msg);
        pd.setCanceledOnTouchOutside(false);
        // This cast is not caught, so the context must be an Activity.
        if(!((Activity) mContext).isFinishing()){
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }


    public static void dimissProgress(Context mContext) {
        // Same Activity requirement. Nothing happens if no progress dialog has been built.
        if(!((Activity) mContext).isFinishing()){
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

}

/*
 * Fills a grid of service-entrance cells, each showing a service name and an icon loaded with
 * Glide. A click is routed by the exact service name: two fixed names go to their own handlers,
 * and any other entry with a service_link opens it in ActivityWebView. Entries that need login
 * first check the login state. Links containing the token placeholder are opened only after a
 * token has been fetched from the MSmartSDK server manager and put into the link. A null data list
 * shows no cells.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityWebView;
import com.branoro.ai.b2b.datas.HomeEntranceBean;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.CustomErrorCode;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.List;
import java.util.Map;

/**
 * Description : 首页的服务入口 item 的 adapter
 */
public class HomeEntranceItemGridAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();
    /**
     * String.replace swaps every occurrence of this placeholder in service_link for the fetched
     * token.
     */
    private final String URL_TOKEN_WORD = "@token@";// 服务入口地址上的替换字段

    private List<HomeEntranceBean.Data> mDataList;
    private Context mContext;

    public HomeEntranceItemGridAdapter(Context context, List<HomeEntranceBean.Data> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public HomeEntranceBean.Data getItem(int position) {
        // This returns null only when the whole list is null; an out-of-range position still
        // throws from List.get.
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells keep their ViewHolder in the view tag, so the child views are looked up
        // only once per inflated cell.
        if (convertView == null) {
            holder = new ViewHolder();
            // Because the parent is null, the layout parameters on the root of the XML layout are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_entrance_item, null, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HomeEntranceBean.Data bean = getItem(position);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.service_name)) {
                holder.titleView.setText(bean.service_name);
            } else {
                // The title is cleared so a recycled cell does not keep the previous entry's name.
                holder.titleView.setText("");
            }

            // The listener is set again on every bind, so a recycled cell always opens the bean it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                               // 进入服务入口
                    gotoEntranceDetail(bean);
                }
            });
            if (!TextUtils.isEmpty(bean.service_icon)) {
                Glide.with(mContext)
                        .load(bean.service_icon)
                        .placeholder(R.drawable.img_loading_bg)
                        .centerCrop()
                        .into(holder.iconView);
            } else {
                // Clearing the view cancels any Glide load still pending on the recycled cell, so
                // an older request cannot overwrite the placeholder image.
                Glide.clear(holder.iconView);
                holder.iconView.setImageResource(R.drawable.img_loading_bg);
            }

        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
    }

    /**
     * 点击服务入口
     */
    private void gotoEntranceDetail(HomeEntranceBean.Data bean) {
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.service_name)) {
                // An analytics event is sent for any named entry, before routing, whichever branch
                // follows.
                UMEvent.onEvent(mContext, "pageClick", "[服务入口]" + bean.service_name);
            }
            // TextUtils.equals handles a null name. The two names are checked before the link, so
            // these entries ignore service_link.
            if (TextUtils.equals(bean.service_name, "在线客服")) {              // 在线客服
                gotoOnlineConversation();
            } else if (TextUtils.equals(bean.service_name, "社区")) {                // 社区
                gotoBBSConversation();
            } else if (!TextUtils.isEmpty(bean.service_link)) {                                             // 打开页面
                String link = bean.service_link;
                // Login and the token check apply only to entries that need login. Other links
                // open as they are, even if they contain the placeholder.
                if (bean.isNeedLogin()) {
                    if (!MainApplication.isAccountLogined()) {
                        // 跳转去登录页面
                        Intent intent = new Intent(mContext, ActivityLogin.class);
                        mContext.startActivity(intent);
                        // Returning here means the page is not reopened after login; the user must
                        // tap the entry again.
                        return;
                    }
                    if (link.contains(URL_TOKEN_WORD)) {                                                // 需要token的
                        loadTokenThenGotoDetail(bean);
                        return;
                    }
                }
                // The WebView screen receives the link, the service name as its title, and type
                // 11.
                Intent intent = new Intent(mContext, ActivityWebView.class);
                intent.putExtra("url", link);
                intent.putExtra("title", bean.service_name);
                intent.putExtra("type", 11);
                mContext.startActivity(intent);
            }

        }

    }

    private void gotoOnlineConversation() {
    }

    private void gotoBBSConversation() {
        mContext.startActivity(MangerFrgamentActivity.actioBBSFrgament(mContext, null));
    }

    /**
     * 获得token之后加工地址信息
     *
     * @param bean
     */
    private void loadTokenThenGotoDetail(final HomeEntranceBean.Data bean) {
        // The loading dialog stays up until the asynchronous token request calls back. Both
        // callbacks dismiss it before doing anything else.
        UiUtils.showLoadingDialog(mContext, mContext.getString(R.string.loading));
        MSmartSDK.getInstance().getServerManager().getToken(new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> response) {
                String token = (String) response.get("token");
                HelperLog.d(TAG, "entrance getToken success");
                // The placeholder is replaced in the original service_link. For example, a link
                // ending in ?t=@token@ ends with the returned token value once the request
                // succeeds.
                String url = bean.service_link.replace(URL_TOKEN_WORD, token);
                UiUtils.dismissLoadingDialog(mContext);
                Intent intent = new Intent(mContext, ActivityWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", bean.service_name);
                intent.putExtra("type", 11);
                mContext.startActivity(intent);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.i(TAG, "entrance getToken failed , " + errorCode + " , " + errorMsg);
                UiUtils.dismissLoadingDialog(mContext);
                UiUtils.showShortToast(mContext, CustomErrorCode.getCodeMessage(errorCode));
                // Every failure shows a toast. Only for these three codes does the adapter also
                // post a USER_EXPIRES event, clear the stored user info and open the login screen.
                if (errorCode == 3223 ||
                        errorCode == 3205 ||
                        errorCode == 1001) {
                    //token过期重新登录一下
                    EventBus.getDefault().post(new UserEvent(EventAction.USER_EXPIRES));
                    MainApplication.clearUserInfo();
                    //跳转登录页面去
                    Intent intent = new Intent(mContext, ActivityLogin.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}

/*
 * Passes analytics events to Umeng's MobclickAgent and holds the event names and labels that
 * callers send. The keyed variant also logs each event before reporting it.
 */
package com.branoro.ai.b2b.utilitys;

import android.app.Activity;
import android.content.Context;

import com.branoro.ai.b2b.utility.HelperLog;
import com.umeng.analytics.MobclickAgent;

public class UMEvent {
    /**
     * Reports an event ID only and writes nothing to the log.
     */
    public static void onEvent(Activity act, String str) {
        MobclickAgent.onEvent(act, str);
    }

    /**
     * Logs "key:value" first, so each reported event can be followed in the log output.
     */
    public static void onEvent(Context context, String key, String value) {
        HelperLog.i("UMEvent", key + ":" + value);
        MobclickAgent.onEvent(context, key, value);
    }

    /**
     * These are interface fields, so each is implicitly public static final and used as a
     * compile-time constant.
     */
    public interface CONSTANT {
        /**
         * 界面浏览次数
         */
        String PAGE_VIEW = "pageView";
        /**
         * 每个卡片点击次数
         */
        String CARD_CLICK_COUNT = "card_click_count";
        /**
         * 界面点击
         */
        String PAGE_CLICK = "pageClick";
        /***
         * 配网
         */
        String NETWORK_CONFIG = "networkConfig";
        /**
         * 启动页
         */
        String START_PAGE = "[启动页]";
        /**
         * 首页
         */
        String HOME_PAGE = "[tab]首页";
        /**
         * 智能
         */
        String DEVICE_PAGE = "[tab]智能";
        /**
         * 商城
         */
        String MALL_PAGE = "[tab]商城";
        /**
         * 论坛
         */
        String BBS_PAGE = "[tab]论坛";
        /**
         * 我
         */
        String MY_PAGE = "[tab]我";
        /**
         * 轮播图
         */
        String BANNER = "[轮播图]";
        /**
         * 天气
         */
        String WEATHER = "[天气]";
        /**
         * 资讯
         */
        String APPLIANCE_NEWS = "[资讯]";
        /**
         * 服务入口
         */
        String SERVICE_ENTRANCE = "[服务入口]";
        /**
         * 配网状态
         */
        String CONFIG_MODE_JD = "[京东]";
        /**
         * Further labels in the 配网状态 group. The bracketed ones follow the same pattern as the page
         * labels above.
         */
        String CONFIG_MODE_AP = "[AP]";
        String CONFIG_MODE_MSC = "[快连]";
        String CONFIG_SUCCESS = "配网成功";
        String CONFIG_FAILED = "配网失败";
        String CONFIG_APPLIANCE = "配网家电";
    }
}

package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import stubs.cloud.CloudStub;

/**
 * Card and app updates from the "Me" tab: the update list shows the newer plug-in the cloud
 * offers, its detail shows version, size, time and notes, the download runs with progress and the
 * card on the devices tab is replaced; a forced app update opens its detail that cannot be left.
 */
@RunWith(RobolectricTestRunner.class)
public class CardUpdateTest {

    @After
    public void down() {
        CardApp.stop();
    }

    @Test
    public void updateListDetailDownloadReplacesTheCard() throws Exception {
        CardApp.signIn("13900000301", "000000P0000000Q1B88C0A2E0E0A0301", "客厅空调");
        byte[] zip = CardApp.pluginZip("0xAC");
        CardApp.offer("0xAC", "2", CardApp.serve("0xAC.zip", zip), zip.length);
        ActivityMain main = CardApp.main(1);
        ExDataDevice card = CardApp.devices(main).getDeviceList().get(0);
        Fragment before = card.fragment;

        CardApp.tab(main, FragmentCenter.class).getView().findViewById(R.id.version_update).performClick();
        MangerFrgamentActivity updates = CardApp.next(main, MangerFrgamentActivity.class);
        RecyclerView rows = (RecyclerView) updates.findViewById(R.id.listview);
        CardApp.until(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("空调插件有更新", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        row.performClick();
        MangerFrgamentActivity detail = CardApp.next(updates, MangerFrgamentActivity.class);
        TextView version = (TextView) detail.findViewById(R.id.info_version);
        CardApp.until(() -> version.getText().length() > 0);
        assertEquals("版本：2", version.getText().toString());
        assertEquals("大小：" + (zip.length + 1023) / 1024 + ".0K", ((TextView) detail.findViewById(R.id.info_size)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) detail.findViewById(R.id.info_des)).getText().toString());

        detail.findViewById(R.id.info_update_btn).performClick();
        ProgressBar progress = (ProgressBar) detail.findViewById(R.id.info_bar);
        CardApp.until(detail::isFinishing);
        assertEquals(100, progress.getProgress());
        assertEquals("2", JSONHelper.getValueByKey("0xAC", "versionCode",
                (String) SharedPreferencesUtils.getParam(main, "local_card_data", "")));
        // the devices tab gets a new card for the appliance; the update list drops the done entry
        CardApp.until(() -> card.fragment != before && card.status == 1);
        CardApp.until(() -> rows.getVisibility() == View.GONE);
        assertTrue(updates.findViewById(R.id.empty).isShown());
    }

    @Test
    public void forcedAppUpdateOpensItsDetailThatCannotBeLeft() throws Exception {
        CardApp.signIn("13900000302");
        String apk = CardApp.serve("0x00.apk", null);
        CloudStub.hold("app", "{\"appType\":\"0x00\",\"versionCode\":\"99\",\"url\":\"" + apk
                + "\",\"des\":\"必须升级\",\"packageSize\":\"20480\",\"updateTime\":\"2026-12-01\",\"imposed\":\"1\"}");
        // the start-up version check (MainApplication runs it before the cloud is up here)
        MainApplication.getInstance().initUpdateData();
        CardApp.until(() -> MainApplication.getUpdateAppBean() != null);
        ActivityMain main = CardApp.main(0);

        // the next login learns that the cloud serves version 99 at the lowest: the screen in front forces the update
        CardApp.login("13900000302");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        MangerFrgamentActivity detail = CardApp.next(main, MangerFrgamentActivity.class);
        // the download starts at once (the server refuses it here), without a button to start or leave
        CardApp.until(() -> CardApp.downloads.contains("/0x00.apk"));
        assertEquals("版本：99", ((TextView) detail.findViewById(R.id.info_version)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.info_update_btn).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.top_bar_left).getVisibility());
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(detail.isFinishing());
    }
}

/*
 * Checks CardManagerDao's plug-in bookkeeping, kept as two JSON-array strings in the app's shared
 * preferences: "local_card_data" for installed cards and "update_card_data" for pending updates,
 * each entry holding an appType and a versionCode. Each test seeds those keys, and for downloaded
 * cards a T-prefixed directory under FileUtils.CUSPATH. It then calls the singleton dao and reads
 * the strings back through stored() and JSONHelper.getValueByKey. CompareToCard decides what is
 * pending, while the insert, update and remove calls edit one entry chosen by appType.
 */
package com.branoro.ai.b2b.fragments.card.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The card store's rules: which offered plug-in versions become pending updates, and how the
 * installed and pending lists are written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardManagerDaoTest {
    /**
     * The Robolectric application whose shared preferences every dao call here reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One shared instance from getInstance, so any state it holds carries across the calls within
     * a test.
     */
    private final CardManagerDao dao = CardManagerDao.getInstance();

    /**
     * A device list entry as CompareToCard reads it, with only "deviceType" set; device("0xAC")
     * gives {deviceType=0xAC}.
     */
    private static Map<String, Object> device(String type) {
        Map<String, Object> d = new HashMap<>();
        d.put("deviceType", type);
        return d;
    }

    private static UpdateResultBean offer(String type, String version) {
        UpdateResultBean b = new UpdateResultBean(type, version);
        b.url = "http://127.0.0.1/" + type + ".zip";
        return b;
    }

    /**
     * Reads a preference as a string and falls back to the empty string when the key was never
     * written.
     */
    private String stored(String key) {
        return (String) SharedPreferencesUtils.getParam(app, key, "");
    }

    @Test
    public void compareQueuesNewerPluginsOfOwnedTypesOnly() throws Exception {
        // A T-prefixed directory per type marks that card as already on disk; 0xFC gets none,
        // which is what makes it "never downloaded".
        new File(FileUtils.CUSPATH, "T0xAC").mkdirs();
        new File(FileUtils.CUSPATH, "T0xFA").mkdirs();
        SharedPreferencesUtils.setParam(app, "local_card_data",
                "[{\"appType\":\"0xAC\",\"versionCode\":\"1\"},{\"appType\":\"0xFA\",\"versionCode\":\"3\"}]");
        // 0xFA is pending at version 3 beforehand but is also installed at 3, so the compare must
        // drop it rather than keep it.
        SharedPreferencesUtils.setParam(app, "update_card_data", "[{\"appType\":\"0xFA\",\"versionCode\":\"3\"}]");
        HashMap<String, UpdateResultBean> offered = new HashMap<>();
        offered.put("0xAC", offer("0xAC", "2"));   // owned, newer: pending
        offered.put("0xFA", offer("0xFA", "3"));   // owned, installed as offered: not pending
        offered.put("0xB6", offer("0xB6", "5"));   // no device of that type: ignored
        offered.put("0xFC", offer("0xFC", "1"));   // owned, never downloaded: pending
        List<Map<String, Object>> mine = new ArrayList<>();
        for (String t : new String[]{"0xAC", "0xFA", "0xFC"}) {
            mine.add(device(t));
        }

        // True because at least one owned type ends up pending; the stored list is rewritten as a
        // side effect.
        assertTrue(dao.CompareToCard(app, offered, mine));
        JSONArray pending = new JSONArray(stored("update_card_data"));
        // Two entries, 0xAC and 0xFC: 0xB6 matches no deviceType, and 0xFA's installed version
        // equals the offer.
        assertEquals(2, pending.length());
        assertEquals("2", JSONHelper.getValueByKey("0xAC", "versionCode", stored("update_card_data")));
        assertEquals("1", JSONHelper.getValueByKey("0xFC", "versionCode", stored("update_card_data")));
        // An absent type reads back as the empty string, so this asserts that 0xFA left the list.
        assertEquals("", JSONHelper.getValueByKey("0xFA", "versionCode", stored("update_card_data")));
    }

    @Test
    public void compareWithNothingToUpdateKeepsThePendingListMinusCurrentOnes() throws Exception {
        new File(FileUtils.CUSPATH, "T0xAC").mkdirs();
        // The installed 0xAC card is already at the offered version 2.
        SharedPreferencesUtils.setParam(app, "local_card_data", "[{\"appType\":\"0xAC\",\"versionCode\":\"2\"}]");
        // 0x00 is neither offered nor owned; it shows that entries without an offer are kept.
        SharedPreferencesUtils.setParam(app, "update_card_data",
                "[{\"appType\":\"0xAC\",\"versionCode\":\"2\"},{\"appType\":\"0x00\",\"versionCode\":\"9\"}]");
        HashMap<String, UpdateResultBean> offered = new HashMap<>();
        offered.put("0xAC", offer("0xAC", "2"));

        // False means nothing new is pending, yet the stored list is still rewritten without 0xAC.
        assertFalse(dao.CompareToCard(app, offered, Collections.singletonList(device("0xAC"))));
        assertEquals("", JSONHelper.getValueByKey("0xAC", "versionCode", stored("update_card_data")));
        assertEquals("9", JSONHelper.getValueByKey("0x00", "versionCode", stored("update_card_data")));
    }

    @Test
    public void installedListReplacesByTypeAndAppendsNewTypes() throws Exception {
        dao.insertToLocalJson(app, offer("0xAC", "1"));
        // Same appType as the inserted entry, so its versionCode is replaced rather than a second
        // entry added.
        dao.updateToLocalJson(app, offer("0xAC", "2"));
        // A new appType is appended, giving the two entries counted below.
        dao.updateToLocalJson(app, offer("0xFA", "1"));

        JSONArray local = new JSONArray(stored("local_card_data"));
        assertEquals(2, local.length());
        assertEquals("2", JSONHelper.getValueByKey("0xAC", "versionCode", stored("local_card_data")));
        assertEquals("1", JSONHelper.getValueByKey("0xFA", "versionCode", stored("local_card_data")));
    }

    @Test
    public void pendingListUpdatesByTypeAndDropsDoneEntries() throws Exception {
        // Starts without an app-wide update bean before the pending list is built.
        MainApplication.setUpdateAppBean(null);
        dao.updateToUpdateJson(app, offer("0xAC", "2"));
        // Replaces 0xAC's pending version 2 with 3 instead of adding a second 0xAC entry.
        dao.updateToUpdateJson(app, offer("0xAC", "3"));
        dao.updateToUpdateJson(app, offer("0xFC", "1"));
        // Removing 0xAC at version 3 leaves only 0xFC, which getUpdateList reads back as beans.
        dao.removeToUpdateJson(app, offer("0xAC", "3"));

        List<UpdateResultBean> pending = dao.getUpdateList(app);
        assertEquals(1, pending.size());
        assertEquals("0xFC", pending.get(0).appType);
    }

    @Test
    public void firstPendingUpdateKeepsItsUrl() throws Exception {
        MainApplication.setUpdateAppBean(null);
        dao.updateToUpdateJson(app, offer("0xAC", "2"));

        assertEquals("http://127.0.0.1/0xAC.zip", dao.getUpdateList(app).get(0).url);
    }
}

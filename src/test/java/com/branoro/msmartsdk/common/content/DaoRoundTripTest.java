/*
 * Opens a greenDAO session over Robolectric's SQLite through DaoMaster.DevOpenHelper and writes
 * entities through the generated DAOs. It then reads them back through query builders and loads.
 * One test round-trips a Device with text, byte, short and boolean columns. The other shows that
 * insertOrReplace with the same key overwrites a User, while plain inserts of UserFriend rows add
 * one row each.
 */
package com.branoro.msmartsdk.common.content;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The DAOs store every column kind and read it back (Robolectric's SQLite).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoRoundTripTest {
    private DaoSession mSession;

    @Before
    public void open() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "dao-test.db", null);
        // No identity scope, so reads come from the table rather than from cached entities.
        mSession = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    @Test
    public void deviceColumnsSurviveRoundTrip() {
        // A null first argument leaves the key to the database, and byte 0xAC and short -2 check
        // that negative narrow values survive storage.
        Device device = new Device(null, "SN0001", "17592186044416", "客厅空调", "midea_ac_0001",
                (byte) 0xAC, (byte) 3, (short) -2, true, false, "描述");
        mSession.getDeviceDao().insert(device);

        // unique() expects at most one row with this SN.
        Device read = mSession.getDeviceDao().queryBuilder()
                .where(DeviceDao.Properties.Device_sn.eq("SN0001")).unique();
        assertEquals("17592186044416", read.getDevice_id());
        assertEquals((byte) 0xAC, read.getDevice_type());
        assertEquals((short) -2, read.getDevice_sub_type());
        // The flags were stored as true and false and come back the same, so they are not swapped
        // or lost.
        assertTrue(read.getIs_lan_online() && !read.getIs_wan_online());
        assertEquals("客厅空调", read.getDevice_name());
    }

    @Test
    public void keyedRowsReplaceAndKeylessRowsAdd() {
        // Both users share key 7, so the second insertOrReplace overwrites the first, leaving one
        // row with the second nickname.
        mSession.getUserDao().insertOrReplace(new User(7L, "甲", "a@b.cn", "", "", "", "", "a@b.cn", ""));
        mSession.getUserDao().insertOrReplace(new User(7L, "乙", "a@b.cn", "", "", "", "", "a@b.cn", ""));
        assertEquals(1, mSession.getUserDao().loadAll().size());
        assertEquals("乙", mSession.getUserDao().load(7L).getUser_nick_name());

        // Plain insert adds both rows for user 7, one of them with a null last field, so the query
        // finds two.
        mSession.getUserFriendDao().insert(new UserFriend(7L, 8L, null));
        mSession.getUserFriendDao().insert(new UserFriend(7L, 9L, "朋友"));
        List<UserFriend> friends = mSession.getUserFriendDao().queryBuilder()
                .where(UserFriendDao.Properties.User_id.eq(7L)).list();
        assertEquals(2, friends.size());
    }
}

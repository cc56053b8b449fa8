/*
 * Exercises the local device store end to end on Robolectric's SQLite. After the SDK is
 * initialised, DBManager hands out the user, device and user-device stores, which work on shared
 * rows. A device link is refused until both user rows exist, a repeated insert of the same SN
 * updates instead of adding, reads return the stored fields with the binding user's nickname
 * joined in, and deleting the link also removes the device row.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.app.Application;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Local store: a user's devices go in through UserDeviceDBImpl and come back out (Robolectric's SQLite).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDeviceDBTest {

    /**
     * Builds a fresh device on each call with a fixed id, name, type and subtype, so only the SN
     * tells devices apart and a second call with the same SN models sending the same device again.
     */
    private static DataDevice device(String sn) {
        DataDevice device = new DataDevice();
        device.setSN(sn);
        device.setDeviceId("17592186044417");
        device.setName("卧室空调");
        device.setType((byte) 0xAC);
        device.setSubType((short) 21);
        return device;
    }

    @Test
    public void storesUserDevicesAndReadsThemBack() {
        // Initialises the SDK with the Robolectric application before any store is fetched from
        // DBManager.
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "app-key", "101");
        DBManager db = DBManager.getInstance();
        IUserDeviceDB userDeviceDB = db.getUserDeviceDB();

        // No user row yet: nothing is stored.
        assertFalse(userDeviceDB.insertDevice(7L, device("SN-A").getDeviceEntity(), 8L));

        // Both the owner (7) and the user named by insertDevice's third argument (8) need a row
        // before the link can be stored.
        db.getUserDB().insertUser(new DataUser(7L, "a@example.cn", "甲").getUserEntity());
        db.getUserDB().insertUser(new DataUser(8L, "b@example.cn", "乙").getUserEntity());
        assertTrue(userDeviceDB.insertDevice(7L, device("SN-A").getDeviceEntity(), 8L));
        // The same device again updates the rows instead of adding new ones.
        assertTrue(userDeviceDB.insertDevice(7L, device("SN-A").getDeviceEntity(), 8L));

        // One row after two inserts, both for this user and across the whole user-device table.
        List<DataDevice> devices = userDeviceDB.queryAllDevicesByUeserIdBySingle(7L);
        assertEquals(1, devices.size());
        assertEquals(1, userDeviceDB.queryAllUserDevices().size());
        DataDevice read = devices.get(0);
        assertEquals("SN-A", read.getSN());
        assertEquals("17592186044417", read.getDecDeviceId());
        assertEquals((byte) 0xAC, read.getType());
        // The nickname comes from user 8's row, the third argument of insertDevice, not from the
        // device itself.
        assertEquals("乙", read.getBindUserNickName());

        assertTrue(userDeviceDB.deleteDeviceByUserIdAndSN(7L, "SN-A"));
        assertTrue(userDeviceDB.queryAllDevicesByUeserId(7L).isEmpty());
        // Removing the only link for SN-A also drops the device from the device table.
        assertNull(db.getDeviceDB().queryDeviceBySnBySingle("SN-A"));
    }
}

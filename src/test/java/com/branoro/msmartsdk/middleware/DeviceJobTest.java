package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import stubs.appliance.StandInAppliance;

/**
 * The user's appliances through the device manager: the LAN scan finds the stand-in appliance, it
 * is bound by its SN, renamed, shared with a second account (which accepts), earns a coupon and is
 * unbound; a stored appliance without a device id does not stop another from being deleted.
 */
public class DeviceJobTest extends SdkJob {
    @Test
    public void scanBindRenameShareCouponUnbind() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0005", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000006");
        // getUserId reads the account signed in last, so it is taken before the owner signs in.
        String friendId = sdk().getUserManager().getUserId();
        SdkJob.signIn("13800000005");
        MSmartDeviceManager devices = sdk().getDeviceManager();

        Result scan = new Result();
        devices.startScanDeviceInWifi(scan);
        // The scan fills scan.list asynchronously. The await polls until at least one appliance is
        // in it, and the scan is stopped before anything is asserted.
        SdkJob.await(10000, () -> scan.list != null && !scan.list.isEmpty());
        devices.stopScanDeviceInWifi();
        Map<String, Object> found = scan.list.get(0);
        assertEquals(mAppliance.sn, found.get("SN"));
        // isAdded is false because the appliance is not yet bound to this account.
        assertEquals(false, found.get("isAdded"));

        Result bind = new Result();
        // Type and sub-type come from the scan answer rather than being fixed values, unlike the
        // other binds in these tests.
        devices.bindUserDeviceBySn(mAppliance.sn, "空调", (String) found.get("deviceType"), (Short) found.get("deviceSubType"), bind);
        bind.ok();
        Result all = new Result();
        devices.getAllDeviceList(all);
        // The device id used from here on is read from getAllDeviceList; the scan answer does not
        // carry it.
        String deviceId = (String) all.ok().list.get(0).get("deviceID");
        Result rename = new Result();
        devices.modifyDeviceInfo(deviceId, "卧室空调", "", rename);
        rename.ok();
        Result mine = new Result();
        devices.getConfiguredDeviceList(mine);
        assertEquals(mAppliance.sn, mine.ok().list.get(0).get("SN"));

        Result share = new Result();
        devices.shareDevice(friendId, deviceId, share);
        share.ok();
        // Switches to the friend's account for the accept, which names the owner by mobile number.
        login("13800000006");
        Result accept = new Result();
        devices.responseOwnerShareDevice(deviceId, "13800000005", true, accept);
        accept.ok();
        // Back to the owner, who lists who the device is shared with and then cancels the share.
        login("13800000005");
        Result sharedWith = new Result();
        devices.getShareUserListByDeviceIds(Collections.singletonList(deviceId), sharedWith);
        assertEquals(friendId, sharedWith.ok().list.get(0).get("userId"));
        Result cancel = new Result();
        devices.cancelShareDevice(friendId, deviceId, cancel);
        cancel.ok();

        Result qualified = new Result();
        sdk().getCouponManager().getCouponQualification(deviceId, qualified);
        qualified.ok();
        Result coupon = new Result();
        sdk().getCouponManager().getCoupon(deviceId, coupon);
        // The coupon message is expected to contain the id of the device it was granted for.
        assertTrue(((String) coupon.ok().map.get("couponMsg")).contains(deviceId));

        Result unbind = new Result();
        devices.unbindUserDevice(deviceId, unbind);
        unbind.ok();
        Result after = new Result();
        devices.getAllDeviceList(after);
        // After the unbind the full list is empty, since this account bound only this appliance.
        assertTrue(after.ok().list.isEmpty());
    }

    @Test
    public void aStoredDeviceWithoutIdDoesNotHideTheOneToDelete() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0009", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000009");
        // a configured appliance not yet activated: stored without a device id, listed first
        Device pending = new Device();
        pending.setDevice_sn("000000P0000000Q1B88C0A2E0E0A000A");
        // The row is filed under the signed-in user, whose string id is parsed into a long. The
        // pending device carries only an SN.
        DBManager.getInstance().getUserDeviceDB().insertDevice(Long.parseLong(sdk().getUserManager().getUserId()), pending, null);
        MSmartDeviceManager devices = sdk().getDeviceManager();
        Result bind = new Result();
        devices.bindUserDeviceBySn(mAppliance.sn, "空调", "0xAC", (short) 2, bind);
        bind.ok();
        Result all = new Result();
        devices.getAllDeviceList(all);
        Result delete = new Result();
        // The id comes from getAllDeviceList rather than the store, and the delete must still
        // succeed alongside the id-less row.
        devices.deleteDevice((String) all.ok().list.get(0).get("deviceID"), delete);
        delete.ok();
    }

    /**
     * Logs in an already created account with the shared test password and checks the login before
     * returning, so callers continue as that user.
     */
    private static void login(String mobile) throws Exception {
        Result r = new Result();
        sdk().getUserManager().loginWithAccount(mobile, SdkJob.PASSWORD, r);
        r.ok();
    }
}

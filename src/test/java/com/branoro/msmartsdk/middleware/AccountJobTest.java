/*
 * Drives the user manager through one account's life against the setup SdkJob provides. The
 * account signs in and is looked up by mobile number, changes its password and logs out. Logging
 * in again with the old password is then expected to be refused with 3007. A second test
 * initialises the SDK with no sign-in first and asks the family and device managers for data.
 */
package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.branoro.msmartsdk.middleware.SdkJob.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountJobTest extends SdkJob {
    @Test
    public void registerLoginChangePasswordAndLogout() throws Exception {
        SdkJob.signIn("13800000001");
        Result info = new Result();
        sdk().getUserManager().searchUserByAccount("13800000001", info);
        assertEquals("测试", info.ok().map.get("userNickName"));

        Result r = new Result();
        // SdkJob.PASSWORD is the password the account was signed up with, and it is replaced here
        // by the new one.
        sdk().getUserManager().modifyPassword(SdkJob.PASSWORD, "xyz98765", r);
        r.ok();
        r = new Result();
        sdk().getUserManager().logout(r);
        r.ok();
        r = new Result();
        // This is the old password, which modifyPassword has already replaced, so the login is
        // expected to fail with 3007 rather than succeed.
        sdk().getUserManager().loginWithAccount("13800000001", SdkJob.PASSWORD, r);
        assertEquals(3007, r.error());
    }

    /** Before a login sets them up, the managers answer 1001 rather than act or stay silent. */
    @Test
    public void managersAnswer1001BeforeLogin() throws Exception {
        // No signIn precedes these calls, so the managers are asked with no user logged in.
        sdk().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "appKey", "10");
        Result homes = new Result();
        sdk().getFamilyManager().getFamilyList(homes);
        assertEquals(1001, homes.code);
        Result devices = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(devices);
        assertEquals(1001, devices.code);
        assertNull(sdk().getDeviceManager().getCurrentSSID());
    }
}

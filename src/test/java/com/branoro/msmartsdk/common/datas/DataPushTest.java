/*
 * Checks DataPush.parse, which splits a push string into type, user id, body and time and returns
 * the subclass for the type, with its push code and a response map read from a JSON body. An
 * unknown type gives null, and so does a string with only two fields.
 */
package com.branoro.msmartsdk.common.datas;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Push messages "type;userId;body;time" become the push class of their type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataPushTest {

    @Test
    public void statusReportKeepsBodyWithSeparator() {
        // The body holds a semicolon inside a JSON string, so the split must keep everything
        // between the user id and the final time field as one body.
        DataPush push = DataPush.parse("appliance/status/report;10001;{\"applianceId\":\"17592186044416\",\"msg\":\"5a;5a\"};20240101120000");
        assertTrue(push instanceof DataPushApplianceStatusReport);
        assertEquals("10001", push.mUserId);
        assertEquals(6001, push.getPushCode());
        assertEquals("17592186044416", push.getResponse().get("applianceId"));
        assertEquals("5a;5a", push.getResponse().get("msg"));
    }

    @Test
    public void typedBodiesAndUnknownTypes() {
        // A body that is not JSON, such as abc, still yields a push for this type.
        assertEquals(6005, DataPush.parse("pro2base/msg/push/0xAC;1;abc;20240101").getPushCode());
        assertEquals(6000, DataPush.parse("user/login;1;{\"tips\":\"已在其他设备登录\"};20240101").getPushCode());
        assertEquals(6008, DataPush.parse("homegroup/delete;1;{\"homegroupId\":\"12\"};20240101").getPushCode());
        assertNull(DataPush.parse("no/such/type;1;{};20240101"));
        assertNull(DataPush.parse("user/login;1"));
    }
}

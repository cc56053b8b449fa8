/*
 * Checks that SharedPreferencesUtils stores a value under its own type and reads it back as the
 * type of the default passed in. A key with no value returns that default, and setting null makes
 * the key read as missing again.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void valuesKeepTheirTypeAndMissingKeysGiveTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1L, SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));
        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, 10086L);
        SharedPreferencesUtils.setParam(context, Const.SP_KEY_SESSION_ID, "s1");
        // The default -1L makes this a long read, so the stored 10086L comes back as a Long
        // object.
        assertEquals(10086L, (long) (Long) SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));
        assertEquals("s1", SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, ""));
        // After this the key reads as missing, giving the default again.
        SharedPreferencesUtils.setParam(context, Const.SP_KEY_USER_ID, null);
        assertEquals(-1L, SharedPreferencesUtils.getParam(context, Const.SP_KEY_USER_ID, -1L));
    }
}

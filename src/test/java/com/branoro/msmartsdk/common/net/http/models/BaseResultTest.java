/*
 * Checks that Gson fills BaseResult from the cloud envelope: isSucceed holds for an errorCode of
 * 0, even when it is sent as a string, and fails for any other code and when errorCode is absent.
 * It also checks that Util.convertGetTokenResultToMap reads the token out of a result parsed with
 * the raw type.
 */
package com.branoro.msmartsdk.common.net.http.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.common.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

public class BaseResultTest {

    @Test
    public void cloudEnvelopeAndTokenReply() {
        BaseResult<?> ok = new Gson().fromJson("{\"errorCode\":\"0\",\"msg\":\"\",\"result\":{\"token\":\"t1\"}}",
                new TypeToken<BaseResult>() {
                }.getType());
        assertTrue(ok.isSucceed());
        assertEquals("t1", Util.convertGetTokenResultToMap(ok).get("token"));

        BaseResult<?> failed = new Gson().fromJson("{\"errorCode\":3102,\"msg\":\"账号不存在\"}", BaseResult.class);
        assertFalse(failed.isSucceed());
        assertEquals(3102, failed.getErrorCode());
        assertFalse(new Gson().fromJson("{\"msg\":\"x\"}", BaseResult.class).isSucceed());
    }
}

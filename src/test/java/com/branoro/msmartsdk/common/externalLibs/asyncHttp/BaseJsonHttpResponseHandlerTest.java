/*
 * Drives BaseJsonHttpResponseHandler's raw callbacks directly, without a network, and records what
 * reaches its typed onSuccess and onFailure. The body is parsed with Gson into the BaseResult type
 * given to the constructor. A zero errorCode yields the typed result, and a non-zero one an
 * MSmartError carrying the server's code and msg. An unparsable body gives code 1011, an HTTP
 * failure its status and a socket timeout code 1006.
 */
package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import android.app.Application;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The cloud envelope: errorCode 0 hands the typed result on, any other code and transport failures
 * become an MSmartError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseJsonHttpResponseHandlerTest {

    /**
     * Written by the callbacks of the latest handler; handler() clears both, so each check sees
     * only the call just made.
     */
    private LoginIdResult mResult;
    private MSmartError mError;

    private BaseJsonHttpResponseHandler<LoginIdResult> handler() {
        mResult = null;
        mError = null;
        return new BaseJsonHttpResponseHandler<LoginIdResult>(new TypeToken<BaseResult<LoginIdResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<LoginIdResult> response) {
                mResult = response.getResult();
            }

            @Override
            public void onFailure(MSmartError error) {
                mError = error;
            }
        };
    }

    private void answer(String json) {
        // Status 200 with the JSON as UTF-8 bytes, as a successful body would be delivered;
        // headers are passed as null.
        handler().onSuccess(200, null, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void successCodeGivesTypedResult() {
        // errorCode arrives as the string "0" and still counts as success.
        answer("{\"errorCode\":\"0\",\"msg\":\"\",\"result\":{\"loginId\":\"a1b2\"}}");
        assertEquals("a1b2", mResult.getLoginId());
        assertNull(mError);
    }

    @Test
    public void otherCodesAndFailuresBecomeErrors() {
        answer("{\"errorCode\":3007,\"msg\":\"密码错误\"}");
        assertNull(mResult);
        assertEquals(3007, mError.getErrorCode());
        assertEquals("密码错误", mError.getErrorMsg());

        answer("<html>bad gateway</html>");
        assertEquals(1011, mError.getErrorCode());

        handler().onFailure(502, null, null, null);
        assertEquals(502, mError.getErrorCode());

        // Status 0 together with an exception: here the exception, not the status, decides the
        // error code.
        handler().onFailure(0, null, null, new SocketTimeoutException());
        assertEquals(1006, mError.getErrorCode());
    }
}

/*
 * Runs the HTTP clients against CloudStub, which is started once for the class, with the SDK
 * initialised before each test. Each call builds its parameters with UserRequest, posts them to a
 * Urls command and passes a Recorder, which notes whether a callback ran, on which thread, and the
 * result or error. The sync test registers, logs in and checks that a chain step given an earlier
 * error is never sent. The async test first stores the session id in the preferences, then idles
 * the main looper until the callback arrives.
 */
package com.branoro.msmartsdk.common.net.http;

import android.app.Application;
import android.os.Looper;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Type;

import stubs.cloud.CloudStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SyncClient and AsyncClient post the request builders' parameters to the cloud (the stand-in,
 * reached through the JVM hosts file) and hand the parsed envelope to the handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// The JDK's own TLS serves the stand-in and carries the client; Conscrypt would replace it in the sandbox.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudClientTest {

    /**
     * Started once per class and stopped after the last test, so every test finds the server
     * already running.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStub.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStub.stop();
    }

    @Before
    public void initSdk() {
        // Each test starts from an SDK initialised with the Robolectric application.
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "app-key", "101");
    }

    /** Records what the client hands to the handler. */
    private static class Recorder<T> extends BaseJsonHttpResponseHandler<T> {
        /**
         * Set by whichever callback ran; called tells a request that was never sent apart from one
         * with a null result, and thread shows where the client delivered it.
         */
        T result;
        MSmartError error;
        boolean called;
        Thread thread;

        /**
         * The Type is the full BaseResult<T> envelope, built by callers from an anonymous
         * TypeToken so the generic argument survives.
         */
        Recorder(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String rawJsonResponse, BaseResult<T> response) {
            called = true;
            thread = Thread.currentThread();
            result = response.getResult();
        }

        @Override
        public void onFailure(MSmartError err) {
            called = true;
            thread = Thread.currentThread();
            error = err;
        }
    }

    /**
     * SyncClient.post returns only after the handler has run, which is why callers can read the
     * recorder straight away.
     */
    private static Recorder<UserLoginResult> login(String account, String password) {
        Recorder<UserLoginResult> login = new Recorder<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {
        }.getType());
        SyncClient.post(Urls.command_login, new UserRequest().getUserLogin(account, password), login);
        return login;
    }

    private static UserLoginResult registerAndLogin(String email) {
        // Registration carries no typed result, so the raw BaseResult type is enough.
        Recorder<Void> register = new Recorder<Void>(new TypeToken<BaseResult>() {
        }.getType());
        SyncClient.post(Urls.command_register_email, new UserRequest().getUserEmailRegister(email, "测试用户", "pass1234"), register);
        assertTrue(register.called);
        assertNull(register.error);
        // Null when login fails, since result is set only by onSuccess.
        return login(email, "pass1234").result;
    }

    @Test
    public void syncClientPostsAndParsesEnvelope() {
        UserLoginResult user = registerAndLogin("sync@example.cn");
        assertTrue(user.getUserId() > 0);
        assertFalse(user.getSessionId().isEmpty());
        assertEquals("测试用户", user.getNickname());

        // An address that was never registered comes back through onFailure with server code 3009.
        Recorder<UserLoginResult> unknown = login("nobody@example.cn", "pass1234");
        assertEquals(3009, unknown.error.getErrorCode());

        // After a failed step the next one of the same chain is not sent.
        Recorder<UserLoginResult> skipped = new Recorder<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {
        }.getType());
        // The fourth argument carries the earlier step's error; when it is non-null the request is
        // not posted and neither callback runs.
        SyncClient.post(Urls.command_login, new UserRequest().getUserLogin("sync@example.cn", "pass1234"), skipped, unknown.error);
        assertFalse(skipped.called);
    }

    @Test
    public void asyncClientSendsSessionAndAnswersOnMainThread() throws Exception {
        UserLoginResult user = registerAndLogin("async@example.cn");
        // The logged-in base parameters carry the session kept in the preferences.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), Const.SP_KEY_SESSION_ID, user.getSessionId());

        Recorder<UserInfoGetResult> info = new Recorder<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
        }.getType());
        // AsyncClient.post returns at once, and the reply is delivered through the main looper,
        // which the loop below idles by hand.
        AsyncClient.post(Urls.command_user_info_get, new UserRequest().getUserInfo(), info);
        // Polls for at most 200 rounds of 50 ms, about 10 s, idling the main looper each round so
        // a posted callback can run.
        for (int i = 0; i < 200 && !info.called; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(info.result);
        // The callback is delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), info.thread);
        // The info returned for the stored session belongs to the user who just logged in.
        assertEquals(user.getUserId(), info.result.getId());
        assertEquals("async@example.cn", info.result.getUser().getUser_email());
    }
}

/*
 * Exercises two cloud request beans. The bind-mobile bean is checked offline: the URL and signed
 * query it builds, and how it parses a reply. The search-user bean goes through its real request
 * path to a local JDK HTTP server that echoes the account back. It is then sent again after that
 * server has stopped, to see the error path.
 */
package com.branoro.ai.b2b.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.utility.AES128Coder;
import com.branoro.ai.b2b.utility.SHA256Encoder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Cloud request beans: the form they build, the replies they read, and the Volley round trip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataStoreTest.App.class)
public class DataHttpTest {

    @Test
    public void bindMobileFormAndReply() {
        // The static session id is read when the URL is built, so it is set first.
        DataHttpIn.sSessionId = "sess-1";
        DataHttpUserBindMobile bind = new DataHttpUserBindMobile();
        bind.mPassword = "pw123456";
        bind.mMobileNumber = "13812345678";
        bind.mVerifyCode = "6789";
        Uri url = Uri.parse(bind.getFullUrl());
        // Comparing with the query cleared checks the base address and path apart from the
        // parameters.
        assertEquals("https://iot4.server.example:10050/v1/user/mobile/modify", url.buildUpon().clearQuery().build().toString());
        assertEquals("sess-1", url.getQueryParameter("sessionId"));
        assertEquals("13812345678", url.getQueryParameter("newMobile"));
        // The password travels AES-encoded over its SHA-256 digest; decoding it with the same key
        // must give that digest back.
        assertEquals(SHA256Encoder.encode("pw123456"),
                AES128Coder.decode(url.getQueryParameter("password"), "AES_KEY_PLACEHOLDER"));
        // The signature must be 64 lowercase hex characters, the length of a SHA-256 digest
        // written in hex.
        assertTrue(url.getQueryParameter("sign").matches("[0-9a-f]{64}"));

        assertEquals(0, bind.setResponse("{\"errorCode\":\"0\",\"result\":{\"resetId\":\"r9\"}}"));
        assertEquals(0, bind.mErrorCode);
        assertEquals("r9", bind.mResetId);
    }

    @Test
    public void searchUserRoundTripAndTransportError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/user/account/search", exchange -> {
            // The request body is a URL-encoded form; prefixing ? lets Uri parse it as a query
            // string.
            Uri form = Uri.parse("?" + read(exchange.getRequestBody()));
            String account = form.getQueryParameter("loginAccount");
            // The reply echoes the account, so the parsed nickname shows that the form reached the
            // server.
            byte[] reply = ("{\"errorCode\":\"0\",\"result\":{\"id\":\"77\",\"nickname\":\"用户" + account
                    + "\",\"mobile\":\"" + account + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // getUri is overridden so the bean talks to the local server instead of the cloud
            // address.
            DataHttpSearchUser search = new DataHttpSearchUser() {
                @Override
                public String getUri() {
                    return base + "/v1/user/account/search";
                }
            };
            search.mLoginAccount = "13812345678";
            assertEquals("success", send(search));
            assertEquals("77", search.mUserId);
            assertEquals("用户13812345678", search.mNickName);
        } finally {
            server.stop(0);
        }

        // After the server has stopped, the same address refuses connections; the bean must call
        // onError and carry error code 9998.
        DataHttpSearchUser offline = new DataHttpSearchUser() {
            @Override
            public String getUri() {
                return base + "/v1/user/account/search";
            }
        };
        assertEquals("error", send(offline));
        assertEquals(9998, offline.mErrorCode);
    }

    private static String send(DataHttp http) throws InterruptedException {
        // A one-element array lets the anonymous listener store the outcome; it stays null if
        // neither callback runs.
        final String[] result = new String[1];
        http.request(RuntimeEnvironment.getApplication(), new DataHttp.HttpResopnseListener() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onError() {
                result[0] = "error";
            }
        });
        // Polls up to 500 times 20 ms, about 10 s, draining the main looper each time because
        // Volley delivers its callbacks there. A timeout returns null and fails the caller's
        // assertion.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Stops at end of stream, where read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}

/*
 * Runs the scene-mode manager under Robolectric against a local cloud stub on fixed ports. It
 * checks that modes and appointments round-trip through the cloud into local SQLite tables, that
 * bad arguments are refused with error codes, and when the assistant data-version poll wakes.
 * setUp registers and logs in a user over HTTP, creates a home, initialises the SDK, swaps in the
 * recording transport and saves the session in shared preferences. Each test drives the manager
 * and waits on results, which every listener() fills with either a result object or an error code.
 * Private poll and task methods are invoked by reflection. The main looper is idled by hand, so
 * handler messages run on the test thread.
 */
package com.branoro.msmartssk.openapi.mode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.common.content.DBManager;
import com.branoro.msmartssk.common.datas.mode.Appointment;
import com.branoro.msmartssk.common.datas.mode.EnvironmentData;
import com.branoro.msmartssk.common.datas.mode.Mode;
import com.branoro.msmartssk.common.datas.mode.RelativeEnviroData;
import com.branoro.msmartssk.common.listener.MsmartObjectListener;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.openapi.device.RecordingTransport;
import com.branoro.msmartssk.system.task.AssistantDataVersionTask;
import com.branoro.msmartssk.system.thread.GetAssistantDataVersionThread;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.cloud.CloudStub;

/** Scene modes and appointments against the cloud stand-in, kept in the local database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneModeManagerTest {
    /**
     * HTTP port of the stub; setUp also points msmart.mode.host at it, so the manager and post()
     * reach the same server.
     */
    private static final int HTTP_PORT = 28093;
    private Application app;
    private long home;
    /**
     * Filled in callback order by every listener(): onComplete adds the result object and onError
     * adds the boxed code, so next() returns whichever arrived.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Form-POSTs key/value pairs to the stub's /v1/ API and returns the "result" object of the
     * JSON reply. kv must hold pairs, since an odd count throws on kv[i + 1]. For example,
     * post("a", "x", "1", "y", "2 3") sends x=1&y=2+3.
     */
    private static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/v1/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token. getInputStream
            // throws on an HTTP error status, which fails the test.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("result");
        }
    }

    /**
     * Checks the condition every 20 ms for up to 10 s, idling the main looper each round so posted
     * callbacks run here. The assertion fails the test instead of letting it hang.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            shadowOf(getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private MsmartObjectListener listener() {
        return new MsmartObjectListener() {
            @Override
            public void onComplete(Object result) {
                results.add(result);
            }

            @Override
            public void onError(int code, String msg) {
                results.add(code);
            }
        };
    }

    /** A version poll of the test's home whose wakes land in the given list. */
    private GetAssistantDataVersionThread poll(final List<Message> wakes) {
        // Message.obtain copies the message because the looper recycles the original once
        // handleMessage returns.
        GetAssistantDataVersionThread poll = new GetAssistantDataVersionThread(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                wakes.add(Message.obtain(msg));
            }
        }, null);
        poll.homeId = home;
        return poll;
    }

    /** One check of the poll, its wake delivered. */
    private static void check(GetAssistantDataVersionThread poll) throws Exception {
        // Calls the private check once, synchronously; the idle afterwards delivers any wake it
        // posted to the handler.
        Method check = GetAssistantDataVersionThread.class.getDeclaredMethod("getDataVersion");
        check.setAccessible(true);
        check.invoke(poll);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for one result beyond those present on entry and returns it. If the callback already
     * fired before next() was called, it waits for a further result and times out.
     */
    private Object next() throws Exception {
        final int n = results.size();
        await(() -> results.size() > n);
        return results.get(n);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("msmart.mode.host", "127.0.0.1:" + HTTP_PORT);
        // Stub ports; tearDown stops the stub so the next test can bind the same ports again.
        CloudStub.start(28443, HTTP_PORT);
        post("user/email/register", "email", "mode@example.com", "password", "pw");
        JsonObject login = post("user/login", "loginAccount", "mode@example.com", "password", "pw");
        String session = login.get("sessionId").getAsString();
        home = post("homegroup/add", "sessionId", session, "name", "家").get("homegroupId").getAsLong();

        app = RuntimeEnvironment.getApplication();
        MSmartSDK.getInstance().initSDKWithAppID(app, "appId", "appKey", "appSrc");
        // Installed after initSDKWithAppID, so the recorder replaces whatever transport
        // initialisation stored.
        RecordingTransport.install();
        MsmartSSK.getInstance().initialize(app);
        // The stored session is what the last test later swaps for an unknown one to make a cloud
        // request fail.
        SharedPreferencesUtils.setParam(app, Const.SP_KEY_SESSION_ID, session);
        SharedPreferencesUtils.setParam(app, Const.SP_KEY_USER_ID, login.get("userId").getAsLong());
    }

    @After
    public void tearDown() {
        CloudStub.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modesAndAppointmentsReachTheCloudAndTheDatabase() throws Exception {
        SceneModeManager manager = SceneModeManager.getInstance();
        Mode mode = new Mode();
        mode.homegroupId = home;
        mode.name = "回家";
        manager.addMode(mode, listener());
        // The Mode given to onComplete; an id above zero shows the add got an id back from the
        // stub.
        Mode added = (Mode) next();
        assertTrue(added.modeId > 0);
        assertEquals("回家", manager.getAllModes(home).get(0).name);

        Appointment on = new Appointment();
        on.deviceId = "dev1";
        on.startTime = "08:00";
        Appointment off = new Appointment();
        off.deviceId = "dev1";
        off.startTime = "22:00";
        manager.addAppointments(home, added.modeId, Arrays.asList(on, off), listener());
        // The appointment list returned by the add; the update and delete below reuse its entries.
        List<Appointment> stored = (List<Appointment>) next();
        assertEquals(2, manager.getAppointments(added.modeId).size());

        // Only the second appointment changes, sent as a one-element sublist. The check at index 1
        // relies on getAppointments keeping insertion order.
        stored.get(1).startTime = "23:00";
        manager.updateAppointments(home, added.modeId, stored.subList(1, 2), listener());
        next();
        assertEquals("23:00", manager.getAppointments(added.modeId).get(1).startTime);

        // both appointments go in one delete
        manager.deleteAppointments(home, added.modeId, stored, listener());
        // The delete reports the ids it removed, two here.
        List<Long> deleted = (List<Long>) next();
        assertEquals(2, deleted.size());
        assertEquals(0, manager.getAppointments(added.modeId).size());

        manager.deleteMode(added, listener());
        next();
        assertEquals(0, manager.getAllModes(home).size());
    }

    @Test
    public void aReadingFindsTheAppointmentsOfTheDevicesLinkedToItsSource() {
        SQLiteDatabase db = DBManager.getInstance().openDB();
        // Seeds an active mode, an appointment of device 7 in it, and a relation with source
        // device 3 and target device 7. The query built for a reading from device 3 must follow
        // that relation and return appointment 9002.
        db.execSQL("INSERT INTO tb_mode (mode_id, status) VALUES (9001, 1)");
        db.execSQL("INSERT INTO tb_appointment (appointment_id, mode_id, dev_id, status) VALUES (9002, 9001, 7, 1)");
        db.execSQL("INSERT INTO tb_relative_enviro (red_id, param_code, tar_dev_id, src_dev_id, status) VALUES (1, 100, 7, 3, 1)");
        EnvironmentData reading = new EnvironmentData();
        reading.sourceDevId = 3;
        reading.paramCode = EnvironmentData.PARAM_CODE_AIR_TEMPERATURE;
        Cursor c = db.rawQuery(RelativeEnviroData.buildAppointSqlStr(reading), null);
        assertTrue(c.moveToFirst());
        assertEquals(9002, c.getLong(c.getColumnIndex("appointment_id")));
        c.close();
    }

    @Test
    public void missingArgumentsAreRefusedBeforeSending() throws Exception {
        // Both API classes must throw MSmartError with 1002 for a zero home id or an empty
        // appointment list, before any request is sent.
        try {
            new ModeAPI().getAssistantDataVersion(0);
            fail();
        } catch (MSmartError e) {
            assertEquals(1002, e.getErrorCode());
        }
        try {
            new AppointmentAPI().deleteAppointments(home, 1, new ArrayList<Appointment>());
            fail();
        } catch (MSmartError e) {
            assertEquals(1002, e.getErrorCode());
        }
        // Through the manager, the same empty delete arrives at onError, so next() returns the
        // boxed code 10011.
        SceneModeManager.getInstance().deleteAppointments(home, 1, new ArrayList<Appointment>(), listener());
        assertEquals(10011, next());
    }

    @Test
    public void versionPollWakesOnlyForDataNewerThanTheLastFullUpdate() throws Exception {
        Mode mode = new Mode();
        mode.homegroupId = home;
        mode.name = "离家";
        SceneModeManager.getInstance().addMode(mode, listener());
        next();
        final List<Map<String, Object>> all = new ArrayList<>();
        // Full update of the home; its result map lists the modes under "modes", one here after
        // the add above.
        SceneModeManager.getInstance().updateAllAssistantData(home, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> result) {
                all.add(result);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        await(() -> all.size() == 1);
        assertEquals(1, ((List<?>) all.get(0).get("modes")).size());

        final List<Message> wakes = new ArrayList<>();
        GetAssistantDataVersionThread poll = poll(wakes);
        // Right after a full update, a check finds nothing newer and posts no wake.
        check(poll);
        assertEquals(0, wakes.size());

        mode.name = "离家2";
        // Changing the mode on the cloud moves its data version, so the next check wakes once with
        // DATA_VERSION_UPDATE.
        SceneModeManager.getInstance().updateMode(mode, listener());
        next();
        check(poll);
        assertEquals(1, wakes.size());
        assertEquals(GetAssistantDataVersionThread.DATA_VERSION_UPDATE, wakes.get(0).what);
        // The wake's obj equals the version stored under "dataVersion" plus the home id in
        // livingnow.pref.
        assertEquals(wakes.get(0).obj, Util.readObject(app, "livingnow.pref", "dataVersion" + home));
    }

    @Test
    public void aFailedFullUpdateIsAskedForAgainAtTheNextPoll() throws Exception {
        final List<Message> wakes = new ArrayList<>();
        GetAssistantDataVersionThread poll = poll(wakes);
        // With no full update yet, the first check already wakes.
        check(poll);
        assertEquals(1, wakes.size());

        // the session has lapsed when the task asks for the data
        SharedPreferencesUtils.setParam(app, Const.SP_KEY_CURRENT_FAMILY_ID, home);
        String session = (String) SharedPreferencesUtils.getParam(app, Const.SP_KEY_SESSION_ID, "");
        // The stub does not know this session, so the task's cloud request fails.
        SharedPreferencesUtils.setParam(app, Const.SP_KEY_SESSION_ID, "lapsed");
        Method update = AssistantDataVersionTask.class.getDeclaredMethod("updateAssistantData");
        update.setAccessible(true);
        // Runs the private update step of a new task once, by reflection.
        update.invoke(new AssistantDataVersionTask());
        // Waits until the stored version no longer equals the one carried by the first wake.
        await(() -> !wakes.get(0).obj.equals(Util.readObject(app, "livingnow.pref", "dataVersion" + home)));

        SharedPreferencesUtils.setParam(app, Const.SP_KEY_SESSION_ID, session);
        // With the session restored, the next check wakes a second time, because the failed update
        // did not record the cloud's version.
        check(poll);
        assertEquals(2, wakes.size());
    }
}

/*
 * Checks start-up of MsmartSSK: with the SDK initialized and RecordingTransport installed,
 * initialize keeps the application as its context and asks Android to start TaskService. The test
 * then builds that service by hand and checks that it is running and that its first task polls the
 * data version.
 */
package com.branoro.msmartssk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.openapi.device.RecordingTransport;
import com.branoro.msmartssk.system.service.TaskService;
import com.branoro.msmartssk.system.task.AssistantDataVersionTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Bootstrap: initialize keeps the context and starts TaskService, whose task polls the data version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsmartSSKTest {

    @Test
    public void initializeStartsTheTaskService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MSmartSDK.getInstance().initSDKWithAppID(app, "appId", "appKey", "appSrc");
        RecordingTransport.install();
        MsmartSSK.getInstance().initialize(app);
        assertSame(app, MsmartSSK.getInstance().getAppContext());

        // Robolectric only records the start request; the service runs once buildService drives
        // its lifecycle below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskService.class.getName(), started.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, take the service through the
        // calls Android would make; destroy at the end closes it.
        ServiceController<TaskService> service = Robolectric.buildService(TaskService.class, started).create().startCommand(0, 1);
        assertTrue(TaskService.isRunning());
        assertTrue(service.get().getTaskList().get(0) instanceof AssistantDataVersionTask);
        service.destroy();
    }
}

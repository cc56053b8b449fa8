/*
 * Checks SDK start-up in a fresh Robolectric application: after initSDKWithAppID the singleton
 * reports the Application and its context, the app id and source it was given, and a client type
 * of "1" that no argument supplied, and each manager getter returns its proxy class. A second test
 * passes an empty app id and expects IllegalArgumentException.
 */
package com.branoro.msmartsdk.openapi;

import android.app.Application;

import com.branoro.msmartsdk.middleware.proxy.MSmartB2bManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartCouponManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartUserManagerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * SDK start: initSDKWithAppID keeps the app's identity and hands out the manager proxies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartSDKTest {

    @Test
    public void initKeepsIdentityAndBuildsManagers() {
        Application app = RuntimeEnvironment.getApplication();
        MSmartSDK sdk = MSmartSDK.getInstance();
        // Turned on before init, so the log check at the end covers the line that init writes.
        sdk.enableLog(true);
        sdk.initSDKWithAppID(app, "1010", "app-key", "101");

        assertSame(app, sdk.getApplication());
        assertSame(app.getApplicationContext(), sdk.getAppContext());
        // No argument to initSDKWithAppID carries "1", so the SDK supplies this client type
        // itself.
        assertEquals("1", sdk.getClientType());
        assertEquals("1010", sdk.getAppId());
        assertEquals("101", sdk.getAppSrc());
        assertTrue(sdk.getUserManager() instanceof MSmartUserManagerProxy);
        assertTrue(sdk.getDeviceManager() instanceof MSmartDeviceManagerProxy);
        assertTrue(sdk.getFamilyManager() instanceof MSmartFamilyManagerProxy);
        assertTrue(sdk.getTransportManager() instanceof MSmartTransportManagerProxy);
        assertTrue(sdk.getPluginManager() instanceof MSmartPluginManagerProxy);
        assertTrue(sdk.getServerManager() instanceof MSmartServerManagerProxy);
        assertTrue(sdk.getCouponManager() instanceof MSmartCouponManagerProxy);
        assertTrue(sdk.getB2bManager() instanceof MSmartB2bManagerProxy);
        // enableLog(true) lets the SDK's own log lines through.
        boolean logged = false;
        // All captured lines are scanned because others may come first, and startsWith matches
        // because the line can carry more text after that prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.startsWith("Initializing SDK success");
        }
        assertTrue(logged);
    }

    @Test(expected = IllegalArgumentException.class)
    public void initRejectsMissingAppId() {
        // Key and source are valid here, so only the empty app id can trigger the exception.
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "", "app-key", "101");
    }
}

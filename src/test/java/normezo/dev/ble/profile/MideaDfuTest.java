/*
 * Drives MideaDfu firmware updates under Robolectric against a simulated module on a shadowed
 * Bluetooth device. The tests check which error code the callback gets when the image is empty,
 * when the module offers no services, and when the link drops during service discovery. moduleAt
 * wires a module stub into a device's GATT connection. update runs MideaDfu.execute, recording the
 * outcome in result[0] and each progress value in progress.
 */
package normezo.dev.ble.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

import stubs.ble.DfuApplianceStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MideaDfuTest {

    /**
     * On each connect, the interceptor gives the new GATT the module's service and lets the
     * CONTROL characteristic notify. It then replaces the GATT callback with the one the module's
     * serve returns, built from the app's callback.
     */
    public static BluetoothDevice moduleAt(String mac, final DfuApplianceStub module) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(module.service());
            shadow.allowCharacteristicNotification(module.service().getCharacteristic(DfuApplianceStub.CONTROL));
            shadow.setGattCallback(module.serve(gatt, shadow.getGattCallback()));
        });
        return device;
    }

    final List<Integer> progress = new ArrayList<>();
    /**
     * One-element array so the anonymous callback can set it; null means no outcome yet. Outcomes
     * are "ok" or "error " followed by the code.
     */
    final String[] result = {null};

    void update(BluetoothDevice device, byte[] image) {
        MideaDfu.execute(RuntimeEnvironment.getApplication(), device, image, new MideaDfu.IDfuCallback() {
            public void onSuccess() { result[0] = "ok"; }
            public void onFailure(int error) { result[0] = "error " + error; }
            public void onProgressUpdate(int sent) { progress.add(sent); }
        });
    }

    @Test
    public void emptyImageIsRefusedAtStart() {
        DfuApplianceStub module = new DfuApplianceStub();
        update(moduleAt("AA:BB:CC:DD:EE:02", module), new byte[0]);
        assertEquals("error " + MideaDfu.ERROR_UPDATE_FAILURE, result[0]);
        // The image is refused before any transfer, so the module never receives firmware.
        assertNull(module.getFirmware());
    }

    @Test
    public void moduleWithoutServicesFailsDiscovery() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:03");
        // Only the callback is swapped and no service is added, so discovery finds nothing.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).setGattCallback(
                new DfuApplianceStub().serve(gatt, shadowOf(gatt).getGattCallback())));
        update(device, new byte[100]);
        assertEquals("error " + MideaDfu.ERROR_DISCOVER_SERVICES, result[0]);
    }

    @Test
    public void moduleDroppingTheLinkDuringDiscoveryFailsIt() throws Exception {
        final DfuApplianceStub module = new DfuApplianceStub();
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:04");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            final BluetoothGattCallback served = module.serve(gatt, shadowOf(gatt).getGattCallback());
            shadowOf(gatt).addDiscoverableService(module.service());
            // Replaces the callback entirely, so the only event discovery produces is a disconnect
            // with status 19, sent to the module's served callback.
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    // the module goes away instead of answering
                    served.onConnectionStateChange(g, 19, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        });
        // Runs the update off the test thread and joins with a 10 s cap, so a blocking execute
        // cannot hang the test. As a daemon, a stuck thread does not keep the JVM alive, and join
        // makes result[0] visible here once the thread ends.
        Thread run = new Thread(() -> update(device, new byte[100]));
        run.setDaemon(true);
        run.start();
        run.join(10000);
        assertEquals("error " + MideaDfu.ERROR_DISCOVER_SERVICES, result[0]);
    }
}

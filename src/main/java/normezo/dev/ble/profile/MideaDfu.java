/*
 * Runs one firmware update start to finish, blocking the calling thread: connect and wait for the
 * listener, discover services, transfer the image, then check readiness. Each stage reports its
 * own error code through onFailure and stops. A full run reports onSuccess, and the connection is
 * closed on every path.
 */
package normezo.dev.ble.profile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import normezo.dev.ble.BleGattConnection;
import normezo.dev.ble.GattOperator;
import normezo.dev.ble.GattResult;
import normezo.dev.log.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class MideaDfu {

    public static final int ERROR_CONNECTION_FAILURE = 1;
    public static final int ERROR_INTERRUPTED = 2;
    public static final int ERROR_DISCOVER_SERVICES = 3;
    public static final int ERROR_UPDATE_FAILURE = 4;
    public static final int ERROR_REBOOT_FAILURE = 5;

    public static void execute(Context context, BluetoothDevice device, byte[] data,
                               final IDfuCallback cb) {
        if (context == null || device == null || data == null || cb == null) {
            throw new IllegalArgumentException();
        }

        GattOperator gatt = new BleGattConnection(context, device);

        CountDownLatch latch = new CountDownLatch(1);

        try {
            // False means no connect request was made.
            if (!gatt.addListener(new DfuStateListener(latch))) {
                cb.onFailure(ERROR_CONNECTION_FAILURE);
                return;
            }

            // Gives up after 30 seconds without onComplete; a failed connection also ends here,
            // because DfuStateListener.onFailure does not count down.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                cb.onFailure(ERROR_CONNECTION_FAILURE);
                return;
            }

            // On BleGattConnection this runs service discovery, which has to succeed before the
            // characteristics can be looked up.
            GattResult result = gatt.disconnect();
            if (!result.isSuccessful()) {
                cb.onFailure(ERROR_DISCOVER_SERVICES);
                return;
            }

            // progress is a byte count and is passed on as an int.
            if (!DfuStateListener.transferFirmware(gatt, data, new ProgressCallback() {
                @Override
                public void onProgress(final long progress) {
                    cb.onProgressUpdate((int)progress);
                }
            })) {
                cb.onFailure(ERROR_UPDATE_FAILURE);
                return;
            }

            if (!DfuStateListener.verifyReady(gatt)) {
                cb.onFailure(ERROR_REBOOT_FAILURE);
                return;
            }

            cb.onSuccess();
            Logger.info("DFU COMPLETE SUCCESSFULLY");
        } catch (InterruptedException e) {
            // Only the latch wait throws InterruptedException here; requests interrupted inside
            // BleGattConnection come back as failed results instead.
            e.printStackTrace();
            cb.onFailure(ERROR_INTERRUPTED);
        } finally {
            // close() closes the GATT client, so every path releases it.
            gatt.close();
        }
    }

    public interface IDfuCallback {

        void onSuccess();

        void onFailure(int error);

        void onProgressUpdate(int progress);
    }
}

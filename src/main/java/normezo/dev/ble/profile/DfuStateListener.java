/*
 * Bridges connection events to a latch and runs two update procedures over a GattOperator.
 * onComplete counts down the latch that the update waits on, while onFailure only logs.
 * transferFirmware and verifyReady each subscribe a listener to the command characteristic, write
 * commands there, and block on a ResponseQueue for notification replies, unsubscribing in finally.
 * Every reply check needs exactly three bytes: 0x10, the command byte just written, then 0x01.
 */
package normezo.dev.ble.profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import normezo.dev.ble.BleStateListener;
import normezo.dev.ble.ByteObserver;
import normezo.dev.ble.GattOperator;
import normezo.dev.ble.GattResult;
import normezo.dev.log.Logger;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class DfuStateListener implements BleStateListener {

    private CountDownLatch latch;

    /* package */DfuStateListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onComplete() {
        Logger.trace();
        this.latch.countDown();
    }

    /**
     * Failures do not count down, so the waiting side learns of them only through its own timeout.
     */
    @Override
    public final void onFailure(int status) {
        Logger.verbose(status);
    }

    /**
     * Sends the single command byte 0x05 and accepts only the reply 0x10 0x05 0x01. A missing
     * characteristic, a failed subscribe or write, or no reply within 30 seconds gives false.
     */
    public static boolean verifyReady(GattOperator gatt) {

        final BluetoothGattCharacteristic characteristic = gatt.getCharacteristic(
                "00001530-0000-3512-2118-0009af100700",
                "00001531-0000-3512-2118-0009af100700");

        if (characteristic == null) {
            return false;
        }

        final ResponseQueue<byte[]> mResponseQueue = new ResponseQueue();
        ByteObserver mResponseListener = new ReadyResponseListener(mResponseQueue);

        try {
            GattResult result = gatt.enableNotification(characteristic, mResponseListener);
            if (!result.isSuccessful()) {
                return false;
            }

            result = gatt.writeCharacteristic(characteristic, new byte[]{0x05});
            if (!result.isSuccessful()) {
                return false;
            }

            byte[] rsp = mResponseQueue.awaitResponse();
            Logger.debug("rsp: " + Logger.describe(rsp));
            return rsp != null && rsp.length == 3 && rsp[0] == 0x10 && rsp[1] == 0x05 && rsp[2] == 0x01;
        } finally {
            // Runs on every path, removing this listener from the command characteristic while the
            // link is up.
            gatt.disableNotification(characteristic, mResponseListener);
        }
    }

    /**
     * Sends the image through start, upload and CRC steps, each answered by a notification, and
     * reports bytes written through callback. Any failed request or mismatched reply returns false
     * at once.
     */
    public static boolean transferFirmware(GattOperator gatt, byte[] data,
                                           ProgressCallback callback) {
        final BluetoothGattCharacteristic mCommandChar =
                gatt.getCharacteristic("00001530-0000-3512-2118-0009af100700",
                        "00001531-0000-3512-2118-0009af100700");
        final BluetoothGattCharacteristic mDataChar =
                gatt.getCharacteristic("00001530-0000-3512-2118-0009af100700",
                        "00001532-0000-3512-2118-0009af100700");

        if (mCommandChar == null || mDataChar == null) {
            return false;
        }

        final ResponseQueue<byte[]> mResponseQueue = new ResponseQueue();
        ByteObserver mResponseListener = new FirmwareResponseListener(mResponseQueue);

        try {
            GattResult result = gatt.enableNotification(mCommandChar, mResponseListener);
            if (!result.isSuccessful()) {
                return false;
            }

            // The start command is 0x01 followed by the size in three little-endian bytes, so only
            // the low 24 bits are sent; for 70000 (0x011170) it writes 01 70 11 01.
            int fileSize = data.length;

            // Start DFU
            result = gatt.writeCharacteristic(mCommandChar, new byte[]{
                    0x01, (byte) fileSize, (byte) (fileSize >> 8), (byte) (fileSize >> 16)});
            if (!result.isSuccessful()) {
                return false;
            }

            // A null reply means 30 seconds passed without a notification.
            byte[] rsp = mResponseQueue.awaitResponse();

            if (rsp != null && rsp.length == 3 && rsp[0] == 0x10 && rsp[1] == 0x01 && rsp[2] == 0x01) {
            } else {
                return false;
            }

            // Start uploading
            result = gatt.writeCharacteristic(mCommandChar, new byte[]{0x03});
            if (!result.isSuccessful()) {
                return false;
            }

            // Send firmware data
            int pos = 0;
            // Each chunk is at most 20 bytes. Since 20 divides 1000, an unclipped chunk end lands
            // on every 1000-byte boundary.
            int MTU = 20;
            int windowSize = 1000;

            while (pos < fileSize) {
                // The last chunk is clipped to the data end: 45 bytes go out as 0-20, 20-40 and
                // 40-45.
                int end = pos + MTU;

                if (end >= fileSize) {
                    end = fileSize;
                }

                result = gatt.writeCharacteristic(mDataChar, Arrays.copyOfRange(data, pos, end));
                if (!result.isSuccessful()) {
                    return false;
                }

                pos = end;
                // Progress is the absolute byte count written so far, not a percentage.
                callback.onProgress(pos);

                // After every 1000 bytes, the 2902 descriptor of the command characteristic goes
                // through writeDescriptor, which blocks until its callback arrives before more
                // data is sent.
                if (end % windowSize == 0) {
                    final BluetoothGattDescriptor descriptor = gatt.getDescriptor(
                            "00001530-0000-3512-2118-0009af100700",
                            "00001531-0000-3512-2118-0009af100700",
                            "2902");
                    result = gatt.writeDescriptor(descriptor);
                    if (!result.isSuccessful()) {
                        return false;
                    }
                }
            }

            // Covers a final partial window, so each started 1000-byte window gets one such
            // request: 2500 bytes give requests at 1000, at 2000 and here, while 2000 bytes give
            // them only at 1000 and 2000. Empty data sends neither chunks nor a request.
            if ((fileSize % windowSize) > 0) {
                final BluetoothGattDescriptor descriptor = gatt.getDescriptor(
                        "00001530-0000-3512-2118-0009af100700",
                        "00001531-0000-3512-2118-0009af100700",
                        "2902");
                result = gatt.writeDescriptor(descriptor);

                if (!result.isSuccessful()) {
                    return false;
                }
            }

            // Wait for the transfer response
            rsp = mResponseQueue.awaitResponse();
            Logger.debug("rsp: " + Logger.describe(rsp));

            if (rsp != null && rsp.length == 3 && rsp[0] == 0x10 && rsp[1] == 0x03 && rsp[2] == 0x01) {
            } else {
                return false;
            }

            // The CRC goes out low byte first after command 0x04.
            int crc = crc16(data);

            // Send CRC
            result = gatt.writeCharacteristic(mCommandChar, new byte[]{0x04, (byte) (crc), (byte) (crc >> 8)});
            if (!result.isSuccessful()) {
                return false;
            }

            rsp = mResponseQueue.awaitResponse();
            Logger.debug("rsp: " + Logger.describe(rsp));

            if (rsp != null && rsp.length == 3 && rsp[0] == 0x10 && rsp[1] == 0x04 && rsp[2] == 0x01) {
            } else {
                return false;
            }

            return true;
        } finally {
            gatt.disableNotification(mCommandChar, mResponseListener);
        }
    }

    /**
     * Computes a 16-bit CRC with polynomial 0x1021 from start value 0xffff, one byte per step
     * without a table; empty data yields 0xffff.
     */
    private static int crc16(byte[] data) {
        int i;
        int crc16;
        for (i = 0, crc16 = 0xffff; i < data.length; i++) {
            // Java ints are 32 bits, so >>> and the masks keep the register at 16 bits; this line
            // swaps its two bytes.
            crc16 = ((crc16 << 8) | (crc16 >>> 8)) & 0xffff;
            // The & 0xff stops sign extension; without it the byte 0x80 would become -128 and flip
            // the upper bits.
            crc16 ^= data[i] & 0xff;
            crc16 ^= (crc16 & 0xff) >> 4;
            crc16 ^= (crc16 << 12) & 0xffff;
            crc16 ^= ((crc16 & 0xff) << 5) & 0xffff;
        }
        crc16 &= 0xffff;

        return crc16;
    }
}

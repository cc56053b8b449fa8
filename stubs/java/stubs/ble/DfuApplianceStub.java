/*
 * Stand-in for the air conditioner's BLE module on its firmware-update side (service
 * 00001530-0000-3512-2118-0009af100700: control point ...1531 with notifications, packet ...1532).
 * service() is what the module offers; serve(gatt, app) wraps the app's GATT callback so the
 * module answers each control-point write the app makes, by notification:
 *   {0x01, size LE 3 bytes}  -> {0x10,0x01,0x01} (size > 0, the module gets ready for it)
 *   {0x03}                   -> nothing yet; packets on ...1532 are kept; once the announced size
 *                               has arrived -> {0x10,0x03,0x01}
 *   {0x04, crc16 LE}         -> {0x10,0x04,0x01} when the CRC of what arrived matches, else 0x05
 *   {0x05}                   -> {0x10,0x05,0x01} after a matching CRC (the image becomes the
 *                               module's firmware), else {0x10,0x05,0x06}
 * It connects (reports STATE_CONNECTED) on its own thread a moment after serve().
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class DfuApplianceStub {
    public static final UUID SERVICE = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    public static final UUID CONTROL = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static final UUID PACKET = UUID.fromString("00001532-0000-3512-2118-0009af100700");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattService service;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int announced = -1;
    private boolean crcMatched;
    private byte[] firmware;

    public DfuApplianceStub() {
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        control.addDescriptor(cccd);
        service.addCharacteristic(control);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    public BluetoothGattService service() {
        return service;
    }

    /** The image the module runs after activation; null before. */
    public synchronized byte[] getFirmware() {
        return firmware;
    }

    public BluetoothGattCallback serve(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        Thread connect = new Thread(new Runnable() {
            @Override
            public void run() {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        }, "ble-module");
        connect.setDaemon(true);
        connect.start();
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorRead(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                byte[] reply = PACKET.equals(c.getUuid()) ? packet(value) : command(value);
                if (reply != null) {
                    BluetoothGattCharacteristic control = service.getCharacteristic(CONTROL);
                    control.setValue(reply);
                    app.onCharacteristicChanged(g, control);
                }
            }
        };
    }

    private synchronized byte[] packet(byte[] data) {
        if (announced < 0) {
            return null;
        }
        received.write(data, 0, data.length);
        return received.size() == announced ? new byte[]{0x10, 0x03, 0x01} : null;
    }

    private synchronized byte[] command(byte[] c) {
        switch (c[0]) {
            case 0x01:
                announced = (c[1] & 0xff) | (c[2] & 0xff) << 8 | (c[3] & 0xff) << 16;
                received.reset();
                crcMatched = false;
                return new byte[]{0x10, 0x01, (byte) (announced > 0 ? 0x01 : 0x02)};
            case 0x04:
                int crc = (c[1] & 0xff) | (c[2] & 0xff) << 8;
                crcMatched = received.size() == announced && crc == crc16(received.toByteArray());
                return new byte[]{0x10, 0x04, (byte) (crcMatched ? 0x01 : 0x05)};
            case 0x05:
                if (crcMatched) {
                    firmware = received.toByteArray();
                }
                return new byte[]{0x10, 0x05, (byte) (crcMatched ? 0x01 : 0x06)};
            default:
                return null;
        }
    }

    /** CRC-16/CCITT (start 0xffff, polynomial 0x1021, no reflection). */
    static int crc16(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }
}

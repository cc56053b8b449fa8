/*
 * Reaches hidden Android Bluetooth APIs by reflection and adds small BLE helpers. createGatt
 * builds a BluetoothGatt for a device without connecting it, and connectGatt then starts the
 * connection on that object with a callback, so they are called in that order. logDeviceInfo only
 * reads device and manager state for logging, while intToBytes and parseUuid are pure conversions;
 * CLIENT_CONFIG_UUID is built by parseUuid when the class initializes. Reflection failures come
 * back as unchecked exceptions, and null results fail JUnit assertions.
 */
package normezo.dev.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import normezo.dev.log.Logger;
import junit.framework.Assert;

/**
 *  BLE技术兼容；通过反射使用系统隐藏的Gatt接口，并提供若干辅助方法。
 */
public final class BleCompat {
    //————————————————————————————————————————————————————————————
    // FIELDS

    public static final UUID CLIENT_CONFIG_UUID = parseUuid("2902");

    //————————————————————————————————————————————————————————————
    // METHOD

    /**
     * 通过反射创建BluetoothGatt实例，用于连接BLE device
     */
    static BluetoothGatt createGatt(final Context context, final BluetoothDevice device) {
        // Logs the arguments through Logger.describe before any reflection, so the call is
        // recorded even if a lookup below fails.
        Logger.verbose(context, device);

        try {
            BluetoothAdapter defAdapter = BluetoothAdapter.getDefaultAdapter();
            // The manager is fetched through a non-public method, so setAccessible must precede
            // invoke or access checks reject the call.
            Method getBtManagerMethod = BluetoothAdapter.class.getDeclaredMethod("getBluetoothManager");
            getBtManagerMethod.setAccessible(true);
            Object managerObject = getBtManagerMethod.invoke(defAdapter);
            Assert.assertNotNull(managerObject);
            // The server object's class's first implemented interface serves below as the
            // constructor parameter type, so the lookup depends on that interface being listed
            // first.
            Method getGattServerMethod = managerObject.getClass().getDeclaredMethod("getBluetoothGatt");
            Object gattServer = getGattServerMethod.invoke(managerObject);
            Assert.assertNotNull(gattServer);
            BluetoothGatt gatt = null;

            // The constructor signature depends on the platform level: from LOLLIPOP on it takes
            // an extra int, passed as 0, while earlier levels take only context, server and
            // device.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Constructor<BluetoothGatt> gattConstructor = BluetoothGatt.class.getDeclaredConstructor(
                        Context.class,
                        gattServer.getClass().getInterfaces()[0],
                        BluetoothDevice.class,
                        int.class);
                gattConstructor.setAccessible(true);
                gatt = gattConstructor.newInstance(context, gattServer, device, 0);
            }
            else {
                Constructor<BluetoothGatt> gattConstructor = BluetoothGatt.class.getDeclaredConstructor(
                        Context.class,
                        gattServer.getClass().getInterfaces()[0],
                        BluetoothDevice.class);
                gattConstructor.setAccessible(true);
                gatt = gattConstructor.newInstance(context, gattServer, device);
            }

            // A null here, like the earlier assertNotNull checks, fails with a JUnit assertion
            // error, which the catch clauses below do not wrap.
            Assert.assertNotNull(gatt);
            return gatt;
        }
        catch (NoSuchMethodException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException x) {
            // Each reflection failure, including an exception thrown inside the invoked
            // constructor or method, is rethrown as a RuntimeException holding the cause.
            throw new RuntimeException(x);
        }
        catch (InstantiationException x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * 通过反射调用隐藏的connect方法，执行当前Gatt连接请求；
     */
    static boolean connectGatt(final BluetoothGatt gatt, final BluetoothGattCallback callback) {
        Logger.verbose(gatt, callback);
        try {
            // Looks up the non-public connect method by parameter types and calls it on the given
            // gatt with false first and the callback second.
            Method connectGattMethod = BluetoothGatt.class.getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
            connectGattMethod.setAccessible(true);
            Object object = connectGattMethod.invoke(gatt, false, callback);
            Assert.assertNotNull(object);
            boolean result = (Boolean) object;
            // Logger.assertTrue only records a failed request and does not throw, so false still
            // reaches the caller.
            Logger.assertTrue(result);
            return result;
        }
        catch (NoSuchMethodException
                |IllegalAccessException
                |IllegalArgumentException
                |InvocationTargetException x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * 记录BLE单元信息
     */
    static void logDeviceInfo(final Context context, final BluetoothDevice device) {
        Logger.verbose(device);
        // type, bond-state, ACL state
        final int type = device.getType();
        final int state = device.getBondState();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final int conState = manager.getConnectionState(device, BluetoothProfile.GATT);
        // Labels start empty, so a value no switch case matches is logged as an empty string
        // instead of failing.
        String _type = "";
        String _state = "";
        String _conState = "";
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN: _type = "UNKNOWN"; break;
            case BluetoothDevice.DEVICE_TYPE_LE:      _type = "LE"; break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC: _type = "CLASSIC"; break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:    _type = "DUAL"; break;
        }
        switch (state) {
            case BluetoothDevice.BOND_NONE:    _state = "NONE"; break;
            case BluetoothDevice.BOND_BONDING: _state = "BONDING"; break;
            case BluetoothDevice.BOND_BONDED:  _state = "BONDED"; break;
        }
        switch (conState) {
            case BluetoothProfile.STATE_CONNECTING:    _conState = "CONNECTING"; break;
            case BluetoothProfile.STATE_CONNECTED:     _conState = "CONNECTED"; break;
            case BluetoothProfile.STATE_DISCONNECTING: _conState = "DISCONNECTING"; break;
            case BluetoothProfile.STATE_DISCONNECTED:  _conState = "DISCONNECTED"; break;
        }
        Logger.debug("device:");
        Logger.debug("        name: " + device.getName());
        Logger.debug("     address: " + device.getAddress());
        // Only an UNKNOWN type goes out at warn level; every other field is logged at debug level.
        if (type == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            Logger.warn("        type: " + _type);
        }
        else {
            Logger.debug("        type: " + _type);
        }
        Logger.debug("  bond state: " + _state);
        Logger.debug("   ACL STATE: " + _conState);
    }

    //————————————————————————————————————————————————————————————
    // UTILITY

    public static byte[] intToBytes(int value) {
        // Packs the int little-endian, least significant byte first: 0x12345678 gives {0x78, 0x56,
        // 0x34, 0x12}. The byte cast keeps the low eight bits, so signed or unsigned shifting
        // gives the same bytes.
        return new byte[]{
                (byte) value,
                (byte) (value >> 8),
                (byte) (value >> 16),
                (byte) (value >>> 24)
        };
    }

    /**
     * A four-character short form is placed into the Bluetooth base UUID, so "2902" becomes
     * 00002902-0000-1000-8000-00805f9b34fb; any other length is parsed as a full UUID string, and
     * malformed input makes UUID.fromString throw IllegalArgumentException.
     */
    public static UUID parseUuid(final String uuid) {
        // format: 0000xxxx-0000-1000-8000-00805f9b34fb
        return (uuid.length() != 4) ? UUID.fromString(uuid)
                : UUID.fromString(String.format("0000%4s-0000-1000-8000-00805f9b34fb", uuid));
    }
}

/*
 * Operations on one GATT connection: finding characteristics and descriptors by string
 * identifiers, subscribing and unsubscribing a ByteObserver for notifications, writing,
 * disconnecting and closing. Writes, enableNotification and disconnect return a GattResult whose
 * isSuccessful gives the outcome, while close, addListener and disableNotification return only a
 * boolean.
 */
package normezo.dev.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattOperator {
    BluetoothGattCharacteristic getCharacteristic(String service, String characteristic);

    BluetoothGattDescriptor getDescriptor(String service, String characteristic, String descriptor);

    GattResult enableNotification(final BluetoothGattCharacteristic characteristic,
                                  final ByteObserver observer);
    GattResult writeCharacteristic(final BluetoothGattCharacteristic characteristic, byte[] message);

    GattResult writeDescriptor(BluetoothGattDescriptor descriptor);

    boolean close();

    boolean addListener(final BleStateListener listener);

    GattResult disconnect();

    boolean disableNotification(final BluetoothGattCharacteristic characteristic,
                                final ByteObserver observer);
}

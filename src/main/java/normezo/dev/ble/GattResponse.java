/*
 * Holds a GATT status and optional response bytes; success means the status equals
 * BluetoothGatt.GATT_SUCCESS.
 */
package normezo.dev.ble;

import android.bluetooth.BluetoothGatt;

import normezo.dev.log.Logger;

public final class GattResponse implements GattResult {
    private final byte[] response;
    private final int status;
    public GattResponse(final byte[] response, int status) {
        this.response = response;
        this.status = status;
    }
    /**
     * Status-only form: the response is null, which toString shows as "null".
     */
    public GattResponse(int status) {
        this(null, status);
    }
    @Override
    public final boolean isSuccessful() { return (status == BluetoothGatt.GATT_SUCCESS); }
    @Override
    public final String toString() {
        // Uses Logger.describe for the bytes and GattStatus for the status, e.g.
        // GattResponse{response=B[01 02], status=GATT_SUCCESS}.
        return "GattResponse{" +
                "response=" + Logger.describe(response) +
                ", status=" + GattStatus.describeStatus(status) +
                '}';
    }
}

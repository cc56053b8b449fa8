/*
 * Outcome of a GATT operation, reduced to success or failure.
 */
package normezo.dev.ble;

public interface GattResult {
    boolean isSuccessful();
}

/*
 * Callback for completion, or for failure with an int error number.
 */
package normezo.dev.ble;

public interface BleStateListener {
    void onComplete();
    void onFailure(int errno);
}

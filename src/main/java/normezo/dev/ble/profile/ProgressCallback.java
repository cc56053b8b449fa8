/*
 * Receives the number of firmware bytes written so far, once after each chunk.
 */
package normezo.dev.ble.profile;

public interface ProgressCallback {

    void onProgress(long progress);
}

/*
 * Pushes each payload this observer receives into the ResponseQueue, where a waiting awaitResponse
 * takes it in arrival order.
 */
package normezo.dev.ble.profile;

import normezo.dev.ble.ByteObserver;
import normezo.dev.log.Logger;

final class FirmwareResponseListener extends ByteObserver {

    private ResponseQueue queue;

    FirmwareResponseListener(ResponseQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void onData(byte[] data) {
        Logger.verbose(data);
        queue.enqueue(data);
    }
}

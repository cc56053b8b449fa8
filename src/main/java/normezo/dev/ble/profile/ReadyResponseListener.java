/*
 * Logs each byte notification it observes at verbose level, then hands it to the ResponseQueue its
 * creator passed in, which the creator shares.
 */
package normezo.dev.ble.profile;

import normezo.dev.ble.ByteObserver;
import normezo.dev.log.Logger;

final class ReadyResponseListener extends ByteObserver {

    private ResponseQueue queue;

    ReadyResponseListener(ResponseQueue queue) {
        this.queue = queue;
    }

    /**
     * Queues every notification payload for verifyReady to await.
     */
    @Override
    public final void onData(byte[] data) {
        Logger.verbose(data);
        queue.enqueue(data);
    }
}

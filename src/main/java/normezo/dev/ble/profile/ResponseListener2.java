package normezo.dev.ble.profile;

import normezo.dev.ble.ByteObserver;
import normezo.dev.log.Logger;

final class ResponseListener2 extends ByteObserver {

    private ResponseQueue queue;

    ResponseListener2(ResponseQueue queue) {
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

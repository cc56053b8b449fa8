/*
 * Unbounded blocking FIFO that passes notification payloads from the observer to a thread waiting
 * in awaitResponse. Both methods warn when items remain, since a leftover reply would be returned
 * to the next wait.
 */
package normezo.dev.ble.profile;

import normezo.dev.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ResponseQueue<T> extends LinkedBlockingQueue<T> {

    /**
     * @throws NullPointerException if the specified element is null
     */
    public final void enqueue(T response) {
        if (!isEmpty()) {
            Logger.log(Logger.TAG, "QUEUE SIZE: " + size(), 0, 'w');
        }

        // The queue is unbounded, so offer does not reject a non-null item.
        offer(response);
    }

    /**
     * @see LinkedBlockingQueue#poll()
     */
    public final T awaitResponse() {
        try {
            // Returns null after 30 seconds with no item, and also after an interrupt; callers
            // treat null as a failed reply.
            final T response = poll(30, TimeUnit.SECONDS);

            if (!isEmpty()) {
                Logger.log(Logger.TAG, "QUEUE SIZE: " + size(), 0, 'w');
            }

            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }
}

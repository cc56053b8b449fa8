/*
 * Publishes byte arrays; setChanged comes first because Observable skips notification otherwise.
 */
package normezo.dev.ble;

import java.util.Observable;

public final class ByteNotifier extends Observable {
    public final void publish(final byte[] message) { setChanged();notifyObservers(message); }
}

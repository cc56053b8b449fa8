/*
 * Receives published messages: update casts the argument to byte[] for onData, throwing
 * ClassCastException on other types.
 */
package normezo.dev.ble;

import java.util.Observable;
import java.util.Observer;

public abstract class ByteObserver implements Observer {
    @Override
    public void update(Observable o, Object arg) {
        onData((byte[]) arg);
    }
    public abstract void onData(byte[] message);
}

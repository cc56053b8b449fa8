/*
 * Drives one Android GATT client connection. addListener starts the connect, and
 * onConnectionStateChange sets the connected flag and informs the single BleStateListener. Each
 * request method wraps one stack call in a GuardedTask that blocks until the matching callback
 * answers. Answers travel through the single lastResult slot, handed across threads by
 * ResultSetter releasing responseGuard. Notifications bypass that path and go to the ByteNotifier
 * registered for the characteristic's UUID in observers.
 */
package normezo.dev.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import normezo.dev.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

/**
 * Holds one GATT link and serialises its requests: requestGuard (one fair permit) allows a single
 * outstanding request, and responseGuard (starts at zero) is released once per completion callback
 * through ResultSetter. Correctness relies on every request started here producing exactly one
 * callback that runs ResultSetter. A connection change other than a successful connect also
 * releases it with 0xff01 while a request holds requestGuard, since a dropped link sends no
 * completion; notifications never touch it.
 */
public final class BleGattConnection extends BluetoothGattCallback implements GattOperator {

    private final Context context;
    private final BluetoothDevice device;
    /**
     * Set by addListener and used by every request, lookup and close; it stays null until
     * addListener has run.
     */
    BluetoothGatt gatt;

    /**
     * The one state listener; addListener accepts it only while none is set, and
     * onConnectionStateChange asserts that it is present.
     */
    private BleStateListener callback;

    /* 订阅者们，响应Characteristic变化 */
    private final Map<UUID, ByteNotifier> observers =
            Collections.synchronizedMap(new HashMap<UUID, ByteNotifier>());

    /* 连接状态 */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    /* 限一次只能有一个请求 */
    private final Semaphore requestGuard = new Semaphore(1, true);

    /* 响应到达信号 */
    private final Semaphore responseGuard = new Semaphore(0, true);

    /* 最近一次响应 */
    private GattResponse lastResult = null;

    /**
     * Only stores its arguments, so no Bluetooth work happens until addListener. Null arguments
     * fail the junit assertions, which throw AssertionFailedError after the call has been logged.
     */
    public BleGattConnection(Context context, BluetoothDevice device) {
        Logger.verbose(context, device);

        Assert.assertNotNull(context);
        Assert.assertNotNull(device);

        this.context = context;
        this.device = device;
    }

    /**
     * Registers the listener and opens the connection, but only while no listener is set and the
     * link is down; otherwise no connect is attempted. Observers are cleared so that subscriptions
     * from earlier use get nothing from the new link. The outcome of the connect arrives later
     * through onConnectionStateChange.
     */
    @Override
    public final boolean addListener(final BleStateListener callback) {
        Logger.verbose(callback);
        Assert.assertNotNull(callback);
        Logger.assertTrue(!this.connected.get());
        boolean success = false;
        if (!this.connected.get()) {
            Logger.assertTrue(this.callback == null);
            if (this.callback == null) {
                this.callback = callback;
                this.observers.clear();
                BleCompat.logDeviceInfo(this.context, this.device);
                // The return value only says whether the connect request was issued. Android 15
                // has neither the hidden members BleCompat.createGatt/connectGatt reflect on
                // (IBluetoothManager.getBluetoothGatt, the BluetoothGatt(Context, IBluetoothGatt,
                // BluetoothDevice, int) constructor, connect(Boolean, BluetoothGattCallback)), so the
                // public connectGatt makes the client and connects it in one step.
                this.gatt = this.device.connectGatt(this.context, false, this);
                // The listener is already stored at this point, so after a null client this
                // instance cannot retry through addListener.
                success = this.gatt != null;
            }
        }

        return success;
    }

    /**
     * Closes the GATT client and clears the connected flag. It always
     * returns true. Leftover observers and threads still queued on either semaphore are only
     * logged.
     */
    @Override
    public final boolean close() {

        Logger.trace();
        // Leftover subscribers are reported with their observer counts but are not unsubscribed.
        if (!this.observers.isEmpty()) {
            Logger.warn("mCharacteristicChangedCallbacks: " + this.observers.size());
            for (Map.Entry<UUID, ByteNotifier> entry : this.observers.entrySet()) {
                Logger.warn(entry.getKey() + ": " + entry.getValue().countObservers());
            }
        }

        // close releases neither semaphore, so threads queued here are only logged.
        if (this.requestGuard.hasQueuedThreads()) {
            Logger.warn("mGattRequestGuard.hasQueuedThreads");
        }

        if (this.responseGuard.hasQueuedThreads()) {
            Logger.warn("mGattResponseGuard.hasQueuedThreads");
        }

        // gatt is dereferenced here, so close expects addListener to have created a client.
        // Clearing connected makes GuardedTask reject new requests with 0xff01 right after close.
        this.gatt.close();
        this.connected.set(false);

        return true;
    }

    /**
     * Reflects the last connection-state callback or close; GuardedTask checks it before taking
     * requestGuard.
     */
    public final boolean isConnected() {
        return this.connected.get();
    }

    /**
     * Subscribes observer to value changes of characteristic. A second observer on a registered
     * UUID only joins its ByteNotifier and gets code 0 without any stack call. The first observer
     * triggers setCharacteristicNotification and then a guarded write of the client configuration
     * descriptor, which onDescriptorWrite completes.
     */
    @Override
    public final GattResult enableNotification(final BluetoothGattCharacteristic characteristic,
                                               final ByteObserver observer) {
        Logger.verbose(characteristic, observer);
        Assert.assertNotNull(characteristic);
        Assert.assertNotNull(observer);
        // Rejected before any bookkeeping, so a disconnected link leaves observers untouched.
        if (!this.connected.get()) {
            return new GattResponse(0xff01);
        }

        // An entry means an earlier call already set up this UUID, so the observer only joins it.
        if(this.observers.containsKey(characteristic.getUuid())){
            ByteNotifier notifier = this.observers.get(characteristic.getUuid());
            notifier.addObserver(observer);

            return new GattResponse(0);
        }

        // The notifier is registered before the descriptor write, so a change reported as soon as
        // the device enables delivery already finds it in onCharacteristicChanged.
        ByteNotifier notifier = new ByteNotifier();
        this.observers.put(characteristic.getUuid(), notifier);
        notifier.addObserver(observer);

        // Let the stack know that we've subscribed
        boolean enabled = this.gatt.setCharacteristicNotification(characteristic, true);
        Logger.assertTrue(enabled);
        // On refusal the entry is dropped again, leaving the map as it was before the call.
        if (!enabled) {
            this.observers.remove(characteristic.getUuid());
            return new GattResponse(0xff02);
        }

        // Depending on property, enable either notifications or indications.
        final BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(BleCompat.CLIENT_CONFIG_UUID);
        // Example: properties 0x30 (notify and indicate) has the 0x20 indicate bit set, so
        // indications are chosen; 0x10 alone selects notifications.
        final boolean indication = (characteristic.getProperties() &
                BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
        final byte[] value = indication
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;

        Logger.verbose(descriptor, value);
        // A one-element array carries the issued flag out of the anonymous Callable, which can
        // only capture effectively final locals.
        final boolean[] issued = new boolean[1];
        GattResult result = new GuardedTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A missing descriptor makes descriptor null, so this throws; GuardedTask turns
                // that into 0xff00 and issued stays false.
                issued[0] = descriptor.setValue(value)
                        && BleGattConnection.this.gatt.writeDescriptor(descriptor);
                return issued[0];
            }
        }).execute();
        // issued stays false when GuardedTask returns 0xff01 before running the task, when the
        // write was not issued, or when it threw. In each of these cases the new entry is removed.
        // A write that was issued but then failed is cleaned up by onDescriptorWrite instead.
        if (!issued[0]) {
            this.observers.remove(characteristic.getUuid());
        }
        return result;
    }

    /**
     * Removes one observer. Once the characteristic has none left, this drops its entry and turns
     * off local delivery with setCharacteristicNotification; the client configuration descriptor
     * is not written back. Returns false when disconnected or when the UUID has no entry, and true
     * while other observers remain.
     */
    @Override
    public final boolean disableNotification(BluetoothGattCharacteristic characteristic,
                                             ByteObserver observer) {

        Logger.verbose(characteristic, observer);
        Assert.assertNotNull(characteristic);
        if (!this.connected.get()) {
            return false;
        }

        if (!this.observers.containsKey(characteristic.getUuid())) {
            return false;
        }

        ByteNotifier notifier = this.observers.get(characteristic.getUuid());
        notifier.deleteObserver(observer);
        if (notifier.countObservers() > 0) {
            return true;
        }

        this.observers.remove(characteristic.getUuid());

        boolean disabled = this.gatt.setCharacteristicNotification(characteristic, false);
        Logger.assertTrue(disabled);

        return disabled;
    }

    /**
     * Issues service discovery and blocks until onServicesDiscovered reports its status. No
     * disconnect request is made here, so the link stays up.
     */
    @Override
    public final GattResult disconnect() {
        Logger.trace();
        return new GuardedTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return BleGattConnection.this.gatt.discoverServices();
            }
        }).execute();
    }

    /**
     * Sets the value on the characteristic object, issues the write, then blocks until
     * onCharacteristicWrite gives the status. A false from either call yields 0xff02 without
     * waiting.
     */
    @Override
    public final GattResult writeCharacteristic(final BluetoothGattCharacteristic characteristic,
                                                final byte[] value) {
        Logger.verbose(characteristic, value);

        return new GuardedTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return characteristic.setValue(value)
                        && BleGattConnection.this.gatt.writeCharacteristic(characteristic);
            }
        }).execute();
    }

    /**
     * Issues readDescriptor on the given descriptor and blocks until onDescriptorRead supplies the
     * descriptor's value and status.
     */
    @Override
    public final GattResult writeDescriptor(final BluetoothGattDescriptor descriptor) {
        Logger.verbose(descriptor);

        return new GuardedTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return BleGattConnection.this.gatt.readDescriptor(descriptor);
            }
        }).execute();
    }

    /**
     * connected is true only for a successful transition to CONNECTED. Every other combination
     * fails a request waiting for its callback with 0xff01 (not connected) and reaches onFailure
     * with the status. The listener must already be set by addListener.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status,
                                              int newState) {
        String state;
        // Unknown states throw before connected or the listener is touched.
        switch (newState) {
            case BluetoothGatt.STATE_DISCONNECTED:
                state = "DISCONNECTED";
                break;
            case BluetoothGatt.STATE_CONNECTING:
                state = "CONNECTING";
                break;
            case BluetoothGatt.STATE_CONNECTED:
                state = "CONNECTED";
                break;
            case BluetoothGatt.STATE_DISCONNECTING:
                state = "DISCONNECTING";
                break;
            default:
                throw new IllegalArgumentException("state = " + newState);
        }
        Logger.verbose(gatt, GattStatus.describeStatus(status), state);
        Logger.assertTrue(status == 0);

        // Set before the listener runs, so isConnected and any request made from inside onComplete
        // or onFailure see the new state.
        this.connected.set((status == BluetoothGatt.GATT_SUCCESS)
                && (newState == BluetoothGatt.STATE_CONNECTED));
        Assert.assertNotNull(this.callback);

        if ((status == BluetoothGatt.GATT_SUCCESS)
                && (newState == BluetoothGatt.STATE_CONNECTED)) {
            this.callback.onComplete();
        } else {
            // Zero free permits means a GuardedTask holds requestGuard. Releasing it before
            // onFailure lets that request return without depending on the listener.
            if (this.requestGuard.availablePermits() == 0) {
                new ResultSetter(new GattResponse(0xff01)).run();
            }
            this.callback.onFailure(status);
        }
    }

    /**
     * Completes the disconnect() request with the discovery status.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Logger.verbose(gatt, status);
        new ResultSetter(new GattResponse(status)).run();
    }

    /**
     * Carries the value read together with the status into lastResult.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic, int status) {
        Logger.verbose(gatt, characteristic, status);
        new ResultSetter(new GattResponse(characteristic.getValue(), status)).run();
    }

    /**
     * Completes writeCharacteristic with the write status.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status) {
        Logger.verbose(gatt, characteristic, status);
        new ResultSetter(new GattResponse(status)).run();
    }

    /**
     * A value change for a UUID with no notifier entry is dropped; otherwise the value goes to
     * that notifier's publish.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        Logger.verbose(gatt, characteristic);

        ByteNotifier notifier = this.observers.get(characteristic.getUuid());
        if (notifier != null) {
            notifier.publish(characteristic.getValue());
        }
    }

    /**
     * Completes writeDescriptor, which issues a read, with the descriptor's current value.
     */
    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                       int status) {
        Logger.verbose(gatt, descriptor, status);
        new ResultSetter(new GattResponse(descriptor.getValue(), status)).run();
    }

    /**
     * A failed write to the client configuration descriptor removes that characteristic's
     * notifier, like enableNotification does for writes never issued. The status still completes
     * the waiting request.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt,
                                        BluetoothGattDescriptor descriptor, int status) {
        Logger.verbose(gatt, descriptor, status);
        if (status != BluetoothGatt.GATT_SUCCESS
                && BleCompat.CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
            this.observers.remove(descriptor.getCharacteristic().getUuid());
        }
        new ResultSetter(new GattResponse(status)).run();
    }

    /**
     * RSSI and MTU are turned into bytes by BleCompat.intToBytes so they fit GattResponse's byte
     * payload.
     */
    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Logger.verbose(gatt, rssi, status);
        new ResultSetter(new GattResponse(BleCompat.intToBytes(rssi), status)).run();
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Logger.verbose(gatt, mtu, status);
        new ResultSetter(new GattResponse(BleCompat.intToBytes(mtu), status)).run();
    }

    /**
     * Reliable writes are not handled; this callback throws if it is delivered.
     */
    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Logger.verbose(gatt, status);
        throw new UnsupportedOperationException();
    }

    /**
     * Looks up by parsed UUID strings and returns null when either the service or the
     * characteristic is absent; callers treat null as failure.
     */
    @Override
    public final BluetoothGattCharacteristic getCharacteristic(String serviceUuid,
                                                               String characteristicUuid) {
        Assert.assertNotNull(serviceUuid);
        Assert.assertNotNull(characteristicUuid);
        final BluetoothGattService service = this.gatt
                .getService(BleCompat.parseUuid(serviceUuid));
        return (service == null) ? null
                : service.getCharacteristic(BleCompat.parseUuid(characteristicUuid));
    }

    /**
     * Same lookup one level deeper; a miss at any level gives null.
     */
    @Override
    public final BluetoothGattDescriptor getDescriptor(String serviceUuid,
                                                       String characteristicUuid, String descriptorUuid) {
        Assert.assertNotNull(serviceUuid);
        Assert.assertNotNull(characteristicUuid);
        Assert.assertNotNull(descriptorUuid);
        final BluetoothGattService service = this.gatt
                .getService(BleCompat.parseUuid(serviceUuid));
        if (service != null) {
            final BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(BleCompat.parseUuid(characteristicUuid));
            if (characteristic != null) {

                return characteristic
                        .getDescriptor(BleCompat.parseUuid(descriptorUuid));
            }
        }
        return null;
    }

    // 下位机回调/响应在这里分发
    final class ResultSetter implements Runnable {
        private final GattResponse result;
        private BleGattConnection owner = BleGattConnection.this;

        public ResultSetter(GattResponse response) {
            this.result = response;
        }

        /**
         * lastResult is written before release, so the Semaphore's happens-before edge makes it
         * visible to the thread returning from responseGuard.acquire. Each run adds one permit,
         * which is why exactly one ResultSetter must run per issued request.
         */
        @Override
        public final void run() {
            owner.lastResult = this.result;
            owner.responseGuard.release();
        }
    }

    /**
     * Runs one stack request under requestGuard, waits for its callback, and maps each way it can
     * end to a GattResponse code.
     */
    final class GuardedTask implements Callable {
        private BleGattConnection owner = BleGattConnection.this;
        private final Callable<Boolean> task;

        /**
         * Lets the task be used as a plain Callable; it just runs execute.
         */
        @Override
        public Object call() throws Exception {
            return execute();
        }

        public GuardedTask(Callable<Boolean> task) {
            this.task = task;
        }

        public final GattResponse execute() {
            // Tracks whether this call owns the permit, so finally releases only what it took.
            // Releasing after the early 0xff01 return would raise requestGuard to two permits and
            // let two requests overlap.
            boolean acquired = false;
            try {
                // Checked before acquiring, so a disconnected link fails at once instead of
                // queueing behind another request.
                if (!owner.isConnected()) {
                    return new GattResponse(0xff01);
                }
                owner.requestGuard.acquire();
                acquired = true;

                // A false from the task means the stack did not start the request, so no callback
                // is awaited.
                if (!this.task.call()) {
                    return new GattResponse(0xff02);
                }

                // Waits with no timeout for the callback answering this request.
                owner.responseGuard.acquire();

                // Read after the acquire, which orders it after ResultSetter's write.
                return owner.lastResult;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return new GattResponse(0xff03);
            } catch (TimeoutException e) {
                e.printStackTrace();
                return new GattResponse(0xff04);
            } catch (Exception e) {
                e.printStackTrace();
                return new GattResponse(0xff00);
            } finally {
                if (acquired) {
                    owner.requestGuard.release();
                }
            }
        }
    }
}

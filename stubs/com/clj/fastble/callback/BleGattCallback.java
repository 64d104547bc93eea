package com.clj.fastble.callback;

// Replaces com.clj.fastble.callback.BleGattCallback (FastBle): the outcome of BleManager.connect, on the main thread.

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Lacks FastBle's onStartConnect, called before connecting.
 */
public abstract class BleGattCallback {
    /** The connection could not be made (after the reconnect tries). */
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Connected and its services discovered (gatt.getServices()). */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** A connection made before has ended: by disconnectAllDevice (active) or lost. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}

package com.clj.fastble.data;

// Replaces com.clj.fastble.data.BleDevice (FastBle): a found BLE device, kept by its address so it can travel in an Intent.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * Lacks FastBle's RSSI, scan record and Parcelable.
 */
public class BleDevice implements Serializable {
    private final String mac;
    private final String name;

    public BleDevice(BluetoothDevice device) {
        mac = device.getAddress();
        name = device.getName();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /** BluetoothDevice is not Serializable: the adapter gives it back from the address. */
    public BluetoothDevice getDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }
}

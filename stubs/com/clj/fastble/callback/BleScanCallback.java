package com.clj.fastble.callback;

// Replaces com.clj.fastble.callback.BleScanCallback (FastBle): the course of BleManager.scan, on the main thread.

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Lacks FastBle's onLeScan.
 */
public abstract class BleScanCallback {
    /** false when Bluetooth is off or missing: then nothing else follows. */
    public abstract void onScanStarted(boolean success);

    /** Once for each device found. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}

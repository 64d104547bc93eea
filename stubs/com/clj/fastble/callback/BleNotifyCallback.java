package com.clj.fastble.callback;

// Replaces com.clj.fastble.callback.BleNotifyCallback (FastBle): notify set-up and the values the device sends, on the main thread.

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}

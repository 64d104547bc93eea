package com.clj.fastble.callback;

// Replaces com.clj.fastble.callback.BleWriteCallback (FastBle): the outcome of BleManager.write, on the main thread.

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /** Free for the caller: MainActivity marks a request as ended with it. */
    public boolean isOver;

    /** One call per packet of at most 20 bytes: packet number current (from 1) of total, and its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

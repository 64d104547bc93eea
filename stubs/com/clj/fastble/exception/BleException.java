package com.clj.fastble.exception;

// Replaces com.clj.fastble.exception.BleException (FastBle): why a BLE operation failed.
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    /**
     * Description only; FastBle's adds the code.
     */
    @Override
    public String toString() {
        return description;
    }
}

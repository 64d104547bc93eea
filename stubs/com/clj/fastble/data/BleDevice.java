package com.clj.fastble.data;

import java.io.Serializable;

// SKELETON
public class BleDevice implements Serializable {
    public String getName() {
        return null;
    }
}

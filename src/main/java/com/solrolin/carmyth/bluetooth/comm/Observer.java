/*
 * Callback contract for being told that a given BleDevice has disconnected.
 */
package com.solrolin.carmyth.bluetooth.comm;

import com.clj.fastble.data.BleDevice;

public interface Observer {

    void disConnected(BleDevice bleDevice);
}

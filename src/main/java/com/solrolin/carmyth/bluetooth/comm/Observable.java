/*
 * Contract for registering and removing Observer instances and notifying them with a BleDevice.
 */
package com.solrolin.carmyth.bluetooth.comm;

import com.clj.fastble.data.BleDevice;

public interface Observable {

    void addObserver(Observer obj);

    void deleteObserver(Observer obj);

    void notifyObserver(BleDevice bleDevice);
}

package com.clj.fastble;

// Replaces com.clj.fastble.BleManager (FastBle): scan, connect, write and notify over android.bluetooth, callbacks on the main thread.

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One manager for the app. All state is kept on the main thread: calls from other threads and the
 * gatt callbacks (binder threads) are posted there first.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Connected devices (services discovered), by address. */
    private final Map<String, Link> links = new HashMap<>();
    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private Scan scan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * This stub only stores the application and replaces any earlier one, and the adapter is
     * looked up at each scan. FastBle's init sets its context only once, and it also gets the
     * Bluetooth adapter and builds its controllers there.
     */
    public void init(Application application) {
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** After a failed or lost connection, try again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** Time limit of a write packet or a notify set-up. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    /** Scans for timeOut ms (a running scan ends first); each device found once goes to onScanning. */
    public void scan(long timeOut, BleScanCallback callback) {
        cancelScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onScanStarted(false);
            return;
        }
        scan = new Scan(adapter.getBluetoothLeScanner(), callback);
        callback.onScanStarted(true);
        log("scan for " + timeOut + " ms");
        scan.scanner.startScan(scan);
        handler.postDelayed(scan, timeOut);
    }

    public void cancelScan() {
        if (scan != null) {
            scan.run();
        }
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        new Link(bleDevice, callback, reConnectCount).connect();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return link(bleDevice) != null;
    }

    public void write(final BleDevice bleDevice, final String serviceUuid, final String characteristicUuid,
                      final byte[] data, final BleWriteCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Link link = link(bleDevice);
                BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
                if (link == null) {
                    callback.onWriteFailure(new BleException("device not connected"));
                } else if (characteristic == null || (characteristic.getProperties()
                        & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                    callback.onWriteFailure(new BleException("this characteristic not support write"));
                } else {
                    link.write = new Write(characteristic, data, callback);
                    link.writePacket();
                }
            }
        });
    }

    public void notify(final BleDevice bleDevice, final String serviceUuid, final String characteristicUuid,
                       final BleNotifyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Link link = link(bleDevice);
                BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
                if (link == null) {
                    callback.onNotifyFailure(new BleException("device not connected"));
                } else if (characteristic == null || (characteristic.getProperties()
                        & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                    callback.onNotifyFailure(new BleException("this characteristic not support notify"));
                } else {
                    link.notify(characteristic, callback);
                }
            }
        });
    }

    public void disconnectAllDevice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Link link : new ArrayList<>(links.values())) {
                    link.close(true, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
    }

    private Link link(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getMac());
    }

    private void log(String text) {
        if (log) {
            Log.i(TAG, text);
        }
    }

    /** A running scan; run() ends it. */
    private class Scan extends ScanCallback implements Runnable {
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        final List<BleDevice> found = new ArrayList<>();

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scan != Scan.this) return;
                    BleDevice bleDevice = new BleDevice(result.getDevice());
                    for (BleDevice known : found) {
                        if (known.getMac().equals(bleDevice.getMac())) return;
                    }
                    log("found " + bleDevice.getMac() + " " + bleDevice.getName());
                    found.add(bleDevice);
                    callback.onScanning(bleDevice);
                }
            });
        }

        @Override
        public void run() {
            handler.removeCallbacks(this);
            scan = null;
            scanner.stopScan(this);
            log("scan finished, " + found.size() + " found");
            callback.onScanFinished(found);
        }
    }

    /** A data write in packets of PACKET_SIZE bytes. */
    private static class Write {
        final BluetoothGattCharacteristic characteristic;
        final byte[] data;
        final BleWriteCallback callback;
        final int total;
        int done;
        byte[] packet;

        Write(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.data = data;
            this.callback = callback;
            total = Math.max(1, (data.length + PACKET_SIZE - 1) / PACKET_SIZE);
        }
    }

    /** One connection attempt to a device and, once made, the connection. */
    private class Link extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        int tries;
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        Write write;
        BleNotifyCallback notifyPending;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();

        final Runnable connectOver = new Runnable() {
            @Override
            public void run() {
                lost(-1, "connect timeout");
            }
        };
        final Runnable writeOver = new Runnable() {
            @Override
            public void run() {
                failWrite("write timeout");
            }
        };
        final Runnable notifyOver = new Runnable() {
            @Override
            public void run() {
                failNotify("notify timeout");
            }
        };

        Link(BleDevice bleDevice, BleGattCallback callback, int tries) {
            this.bleDevice = bleDevice;
            this.callback = callback;
            this.tries = tries;
        }

        void connect() {
            log("connect " + bleDevice.getMac() + ", tries left " + tries);
            handler.postDelayed(connectOver, connectOverTime);
            gatt = bleDevice.getDevice().connectGatt(context, false, this);
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) return;
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        log("connected " + bleDevice.getMac() + ", discovering services");
                        if (!g.discoverServices()) lost(status, "discover services fail");
                    } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                        lost(status, "connect fail, status " + status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        lost(status, "discover services fail, status " + status);
                        return;
                    }
                    handler.removeCallbacks(connectOver);
                    connected = true;
                    tries = reConnectCount;
                    links.put(bleDevice.getMac(), Link.this);
                    log("ready " + bleDevice.getMac() + ", " + g.getServices().size() + " services");
                    callback.onConnectSuccess(bleDevice, g, status);
                }
            });
        }

        void writePacket() {
            int from = write.done * PACKET_SIZE;
            write.packet = Arrays.copyOfRange(write.data, from, Math.min(write.data.length, from + PACKET_SIZE));
            write.characteristic.setValue(write.packet);
            log("write " + (write.done + 1) + "/" + write.total + " " + HexUtil.formatHexString(write.packet, true));
            handler.postDelayed(writeOver, operateTimeout);
            if (!gatt.writeCharacteristic(write.characteristic)) failWrite("write characteristic fail");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed || write == null) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failWrite("write fail, status " + status);
                        return;
                    }
                    handler.removeCallbacks(writeOver);
                    Write done = write;
                    done.done++;
                    if (done.done == done.total) write = null;
                    done.callback.onWriteSuccess(done.done, done.total, done.packet);
                    if (write == done) writePacket();
                }
            });
        }

        void failWrite(String why) {
            handler.removeCallbacks(writeOver);
            Write failed = write;
            write = null;
            log(why);
            failed.callback.onWriteFailure(new BleException(why));
        }

        void notify(BluetoothGattCharacteristic characteristic, BleNotifyCallback notifyCallback) {
            notifyPending = notifyCallback;
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (!gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
                failNotify("set characteristic notification fail");
                return;
            }
            descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            log("notify " + characteristic.getUuid());
            handler.postDelayed(notifyOver, operateTimeout);
            if (!gatt.writeDescriptor(descriptor)) failNotify("write descriptor fail");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed || notifyPending == null) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failNotify("write descriptor fail, status " + status);
                        return;
                    }
                    handler.removeCallbacks(notifyOver);
                    BleNotifyCallback done = notifyPending;
                    notifyPending = null;
                    // a new notify on a characteristic takes the place of the one before
                    notifyCallbacks.put(descriptor.getCharacteristic().getUuid(), done);
                    done.onNotifySuccess();
                }
            });
        }

        void failNotify(String why) {
            handler.removeCallbacks(notifyOver);
            BleNotifyCallback failed = notifyPending;
            notifyPending = null;
            log(why);
            failed.onNotifyFailure(new BleException(why));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue().clone();
            final UUID uuid = characteristic.getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                    log("changed " + uuid + " " + HexUtil.formatHexString(value, true));
                    if (!closed && notifyCallback != null) notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        /** The connection failed or dropped: close it, then try again while tries are left. */
        void lost(int status, String why) {
            boolean wasConnected = connected;
            log(why);
            close(false, status);
            if (tries > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Link(bleDevice, callback, tries - 1).connect();
                    }
                }, reConnectInterval);
            } else if (!wasConnected) {
                callback.onConnectFail(bleDevice, new BleException(why));
            }
        }

        void close(boolean active, int status) {
            closed = true;
            handler.removeCallbacks(connectOver);
            if (links.get(bleDevice.getMac()) == this) links.remove(bleDevice.getMac());
            gatt.disconnect();
            gatt.close();
            if (write != null) failWrite("disconnected");
            if (notifyPending != null) failNotify("disconnected");
            if (connected) {
                connected = false;
                log("disconnected " + bleDevice.getMac() + (active ? "" : ", lost"));
                callback.onDisConnected(active, bleDevice, gatt, status);
            }
        }
    }
}

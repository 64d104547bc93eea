/*
 * Fakes one BLE peripheral for Robolectric tests, with its state held in static fields shared by
 * its methods. offer() grants permissions, clears earlier state through forget(), enables the
 * shadow adapter and puts one scan result on the LE scanner. When the app opens a GATT connection
 * to that device, the interceptor hands the new BluetoothGatt to accept(), which registers
 * services, wraps the app's callback and connects. written() and drop() then act on that stored
 * connection, so they need accept() to have run first, and each characteristic write reads
 * whatever answer a test has set at that moment.
 */
package com.solrolin.carmyth;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.solrolin.carmyth.bluetooth.BluetoothActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/** The one stand-in BLE box, played through Robolectric's Bluetooth shadows; like a real box it lists the standard services first. */
public class BleBox {
    public static final String MAC = "0C:8B:95:12:34:56", NAME = "CarMyth-Box";
    public static final UUID SEND = uuid(0xffe0), WRITE = uuid(0xffe1), NOTIFY_SERVICE = uuid(0xffe5), NOTIFY = uuid(0xffe4);
    /** What the box sends back for each frame written to it; null: it stays silent. */
    public static byte[] answer;
    /**
     * The connection from the latest accept(), replaced on each reconnect; written() and drop()
     * read it, so they must come after the app has connected.
     */
    private static BluetoothGatt gatt;

    /** Call before the app scans: Bluetooth on and allowed, no box connected yet, this box advertising. */
    public static void offer() {
        // These grants let the app's scan and connect calls pass Android's runtime permission
        // checks in the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION");
        // Clears leftovers first, so each offer() starts with no device connected even when an
        // earlier test left one.
        forget();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        // Every GATT connection the app opens to this device is routed to accept(), so a reconnect
        // gets a fresh set of services and a fresh callback wrapper.
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            public void onNewGattConnection(BluetoothGatt g) {
                accept(g);
            }
        });
        // The scan result has no scan record, an RSSI of -50 and a zero timestamp; it is the only
        // result this class adds.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /** No box connected: the app's statics outlive a test. */
    public static void forget() {
        BleManager.getInstance().disconnectAllDevice();
        // Idling runs work posted by the disconnect before the fields below are reset, rather than
        // after.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothActivity.bleDeviceConn = null;
        BluetoothActivity.BluetoothGattService_send = BluetoothActivity.BluetoothGattService_notify = null;
        BluetoothActivity.openBleNotify = false;
        answer = null;
    }

    /** The bytes last written to the box (a frame, or the notify switch 01 00). */
    public static byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** The box drops the connection. */
    public static void drop() {
        // Calls the callback installed in accept() directly with a non-zero status and
        // STATE_DISCONNECTED, so the app sees a lost link without a disconnect request of its own.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** A connection request: the box offers its services, answers writes, and takes the connection. */
    private static void accept(final BluetoothGatt g) {
        // Stored first, so written() and drop() address this connection.
        gatt = g;
        ShadowBluetoothGatt box = shadowOf(g);
        // SEND holds the WRITE characteristic that frames are written to; NOTIFY_SERVICE holds
        // NOTIFY, on which the box sends replies.
        BluetoothGattService send = service(SEND, WRITE, PROPERTY_WRITE), notify = service(NOTIFY_SERVICE, NOTIFY, PROPERTY_NOTIFY);
        final BluetoothGattCharacteristic out = notify.getCharacteristic(NOTIFY);
        // NOTIFY gets the descriptor that the app's notify-switch write lands on; it has no
        // permissions.
        out.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), 0));
        // Two further services are built from 16-bit ids through the same uuid() template: one
        // with a read/write characteristic, one with an indicate characteristic that has its own
        // descriptor.
        BluetoothGattService access = service(uuid(0x1800), uuid(0x2a00), PROPERTY_READ | PROPERTY_WRITE),
                attribute = service(uuid(0x1801), uuid(0x2a05), PROPERTY_INDICATE);
        attribute.getCharacteristic(uuid(0x2a05)).addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), 0));
        // All four services are registered for discovery; scansConnectsAndChoosesServices checks
        // that the app still picks SEND and NOTIFY_SERVICE among them.
        box.addDiscoverableService(access);
        box.addDiscoverableService(attribute);
        box.addDiscoverableService(send);
        box.addDiscoverableService(notify);
        // Marks out as a characteristic the shadow accepts in setCharacteristicNotification calls.
        box.allowCharacteristicNotification(out);
        // Keeps the app's callback, then installs a wrapper that forwards the four callbacks below
        // to it; any other callback method falls to BluetoothGattCallback's empty defaults.
        final BluetoothGattCallback app = box.getGattCallback();
        box.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                // Each characteristic write, including every packet of a split frame, is followed
                // at once by a change notification on out that carries answer. answer is read at
                // write time, so a test can change it between clicks.
                if (answer != null) {
                    out.setValue(answer);
                    app.onCharacteristicChanged(g, out, answer);
                }
            }
        });
        // connect() runs on a later main-looper turn, after the interceptor and the app's
        // connection request have returned, so a test reaches it only by idling the looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                g.connect();
            }
        });
    }

    /**
     * Builds a primary service that holds one characteristic with the given properties and no
     * permissions.
     */
    private static BluetoothGattService service(UUID service, UUID characteristic, int properties) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(characteristic, properties, 0));
        return s;
    }

    /**
     * Places the id as four lowercase hex digits into the Bluetooth base UUID: uuid(0xffe0) gives
     * 0000ffe0-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}

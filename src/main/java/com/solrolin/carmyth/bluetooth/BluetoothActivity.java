package com.solrolin.carmyth.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.solrolin.carmyth.R;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.fragment.WifiFragment;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.SCUIActionBar;
import com.solrolin.carmyth.view.loading.KyLoadingBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for boxes and lists them (name and address). A tap connects a box, or opens the connected
 * one's BluetoothDetailActivity. The statics tell the rest of the app which box and services to use.
 */
public class BluetoothActivity extends AppCompatActivity {
    /**
     * Set on a connect and cleared when that box disconnects. WifiFragment.bleIsOk reads these
     * three together.
     */
    public static BleDevice bleDeviceConn;
    public static BluetoothGattService BluetoothGattService_send;
    public static BluetoothGattService BluetoothGattService_notify;
    /**
     * Reset to false on every connect and disconnect.
     */
    public static boolean openBleNotify;

    private static final long SCAN_TIME = 10000;
    /**
     * From API 31, scanning needs the Bluetooth runtime permissions. Earlier versions need fine
     * location for a BLE scan.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 31
            ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private SCUIActionBar mActionBar;
    private TextView tv_scan;
    private LinearLayout ll_devices;
    private KyLoadingBuilder loading;
    private boolean cn;
    private final List<BleDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        // Labels are Chinese only when the stored "type" equals Constants.TYPE_CN. A missing
        // setting gives English.
        cn = Constants.TYPE_CN.equals(Utils.getValue("type", this));
        mActionBar = findViewById(R.id.mActionBar);
        tv_scan = findViewById(R.id.tv_scan);
        ll_devices = findViewById(R.id.ll_devices);
        mActionBar.setMiddleText(cn ? "蓝牙" : "Bluetooth");
        mActionBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_scan.setText(cn ? "扫描" : "Scan");
        tv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        // Scanning waits until every permission is granted. The answer to the request arrives in
        // onRequestPermissionsResult.
        if (granted()) {
            scan();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions again instead of grantResults, so a partial grant never starts a
        // scan.
        if (granted()) {
            scan();
        }
    }

    private boolean granted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Lists the connected box (a connected box stops advertising) and the boxes found. */
    private void scan() {
        devices.clear();
        if (bleDeviceConn != null) {
            devices.add(bleDeviceConn);
        }
        show();
        BleManager.getInstance().scan(SCAN_TIME, new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (success) {
                    tv_scan.setText(cn ? "正在扫描..." : "Scanning...");
                } else {
                    Toast.makeText(BluetoothActivity.this, cn ? "请打开蓝牙" : "Please turn on Bluetooth", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                for (BleDevice known : devices) {
                    // Rows are unique by MAC, so the connected box and repeated advertisements
                    // each show once.
                    if (known.getMac().equals(bleDevice.getMac())) return;
                }
                devices.add(bleDevice);
                show();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                tv_scan.setText(cn ? "扫描" : "Scan");
            }
        });
    }

    private void show() {
        // Rebuilds every row so each state label reflects isConnected at this moment.
        ll_devices.removeAllViews();
        for (final BleDevice bleDevice : devices) {
            View row = getLayoutInflater().inflate(R.layout.item_bluetooth, ll_devices, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(bleDevice.getName());
            ((TextView) row.findViewById(R.id.tv_mac)).setText(bleDevice.getMac());
            boolean connected = BleManager.getInstance().isConnected(bleDevice);
            ((TextView) row.findViewById(R.id.tv_state)).setText(connected ? (cn ? "已连接" : "connected") : (cn ? "连接" : "connect"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, because the connection may have changed since the row
                    // was built.
                    if (BleManager.getInstance().isConnected(bleDevice)) {
                        startActivity(new Intent(BluetoothActivity.this, BluetoothDetailActivity.class).putExtra("bleDevice", bleDevice));
                    } else {
                        connect(bleDevice);
                    }
                }
            });
            ll_devices.addView(row);
        }
    }

    private void connect(BleDevice bleDevice) {
        // Ends any running scan so no more rows arrive while connecting.
        BleManager.getInstance().cancelScan();
        loading = new KyLoadingBuilder(this);
        loading.setText(cn ? "连接中..." : "connecting...");
        loading.show();
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                loading.dismiss();
                Toast.makeText(BluetoothActivity.this, cn ? "连接失败" : "connect fail", Toast.LENGTH_SHORT).show();
                show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                loading.dismiss();
                BluetoothGattService send = null, notify = null;
                // Send is the first service whose first characteristic is writable. Notify is the
                // first whose first characteristic notifies or indicates. One service can be both,
                // and only the first characteristic of each service is looked at.
                for (BluetoothGattService service : gatt.getServices()) {
                    String uuid = service.getUuid().toString();
                    // Skips services without characteristics, and the standard Generic Access
                    // (0x1800) and Generic Attribute (0x1801) services.
                    if (service.getCharacteristics().isEmpty() || uuid.startsWith("00001800-") || uuid.startsWith("00001801-")) continue;
                    int properties = service.getCharacteristics().get(0).getProperties();
                    if (send == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        send = service;
                    }
                    if (notify == null && (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notify = service;
                    }
                }
                // Stored even when a service is missing. bleIsOk is then false, and the failure
                // toast shows.
                bleDeviceConn = bleDevice;
                BluetoothGattService_send = send;
                BluetoothGattService_notify = notify;
                // Notify is not yet open for this connection. MainActivity.openBleNotify runs only
                // when both services were found.
                openBleNotify = false;
                if (WifiFragment.bleIsOk()) {
                    MainActivity.openBleNotify();
                } else {
                    Toast.makeText(BluetoothActivity.this, cn ? "连接失败" : "connect fail", Toast.LENGTH_SHORT).show();
                }
                show();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Clears the statics only when the box that dropped is the stored one. Another
                // device's disconnect leaves them alone.
                if (bleDeviceConn != null && bleDeviceConn.getMac().equals(device.getMac())) {
                    bleDeviceConn = null;
                    BluetoothGattService_send = null;
                    BluetoothGattService_notify = null;
                    openBleNotify = false;
                }
                show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the scan so its callbacks no longer reach this page's views after it is gone.
        BleManager.getInstance().cancelScan();
        super.onDestroy();
    }
}

package com.solrolin.carmyth.bluetooth;

import android.bluetooth.BluetoothGattService;
import android.support.v7.app.AppCompatActivity;

import com.clj.fastble.data.BleDevice;

// SKELETON
public class BluetoothActivity extends AppCompatActivity {
    public static BleDevice bleDeviceConn;
    public static BluetoothGattService BluetoothGattService_send;
    public static BluetoothGattService BluetoothGattService_notify;
    public static boolean openBleNotify;
}

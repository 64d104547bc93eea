/*
 * Shows whether a box is linked over BLE, opens BluetoothActivity for linking, and switches the
 * app between Chinese and English labels. The language choice is stored as "type" through Utils.
 * The host activity, which must implement CallListener, is then told through up() to relabel its
 * own views, and showState redraws this page's texts. The state is read again on every onResume
 * and onShow, so it follows changes made while BluetoothActivity was on top or while another page
 * was shown.
 */
package com.solrolin.carmyth.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.bluetooth.BluetoothActivity;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.Utils;

/**
 * Connection page: the box's BLE state, the way to BluetoothActivity and the CN/EN choice.
 */
public class WifiFragment extends ReposeBaseFragment {

    private TextView tv_ble_title, tv_ble_state, tv_bluetooth;

    /**
     * Implemented by the host activity. setType casts baseactivity to it, so a host without it
     * throws ClassCastException on the first language change.
     */
    public interface CallListener {
        void up();
    }

    /** True while a box is connected over BLE with its send and notify services found. */
    public static boolean bleIsOk() {
        // All three static fields of BluetoothActivity must be set. A linked device whose services
        // are not found yet still counts as not connected.
        return BluetoothActivity.bleDeviceConn != null
                && BluetoothActivity.BluetoothGattService_send != null
                && BluetoothActivity.BluetoothGattService_notify != null;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_wifi;
    }

    @Override
    protected void initView() {
        setTitleViewHidden(true);
        tv_ble_title = view.findViewById(R.id.tv_ble_title);
        tv_ble_state = view.findViewById(R.id.tv_ble_state);
        tv_bluetooth = view.findViewById(R.id.tv_bluetooth);
        tv_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(baseactivity, BluetoothActivity.class));
            }
        });
        view.findViewById(R.id.tv_cn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(Constants.TYPE_CN);
            }
        });
        view.findViewById(R.id.tv_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(Constants.TYPE_EN);
            }
        });
        // Nothing stored yet gives null, so a first start falls back to English and stores that
        // choice.
        String type = Utils.getValue("type", getContext());
        setType(type == null ? Constants.TYPE_EN : type);
    }

    private void setType(String type) {
        Utils.putValue("type", type, getContext());
        ((CallListener) baseactivity).up();
        // Runs after the store, since showState reads "type" back from the settings rather than
        // taking the argument.
        showState();
    }

    private void showState() {
        boolean cn = Constants.TYPE_CN.equals(Utils.getValue("type", getContext()));
        tv_ble_title.setText(cn ? "蓝牙" : "BLUETOOTH");
        tv_bluetooth.setText(cn ? "连接蓝牙" : "CONNECT BLUETOOTH");
        if (bleIsOk()) {
            tv_ble_state.setText(BluetoothActivity.bleDeviceConn.getName());
        } else {
            tv_ble_state.setText(cn ? "未连接" : "not connected");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from BluetoothActivity resumes this page, so the device name or "not
        // connected" is refreshed here.
        showState();
    }

    @Override
    public void onShow() {
        super.onShow();
        ((MainActivity) baseactivity).choose(Constants.TYPE_WIFI);
        showState();
    }
}

/*
 * Screen for renaming a BLE device. It reads a BleDevice passed in the launching Intent and shows
 * its name in an editable field. On save it sends the new name through
 * MainActivity.bleSendUpdateNameMsg, waits two seconds behind a loading indicator, disconnects
 * every BLE device and closes. Labels and the save image come from one of two sets, chosen by the
 * stored "type" setting.
 */
package com.solrolin.carmyth.bluetooth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.solrolin.carmyth.R;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.SCUIActionBar;
import com.solrolin.carmyth.view.loading.KyLoadingBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothDetailActivity extends AppCompatActivity {
    private SCUIActionBar mActionBar;
    private BleDevice bleDevice;
    private TextView ble_name,tv_bt_name;
    private ImageView btn_save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_detail);
        initView();
        initListener();
    }

    private void initView(){
        // The extra is read as Serializable under key "bleDevice". If it is absent, bleDevice
        // stays null and the name field starts empty.
        bleDevice = (BleDevice) getIntent().getSerializableExtra("bleDevice");
        mActionBar = findViewById(R.id.mActionBar);
        ble_name = findViewById(R.id.ble_name);
        tv_bt_name = findViewById(R.id.tv_bt_name);
        btn_save = findViewById(R.id.btn_save);
        if(bleDevice != null){
            // Any exception from reading the name is printed and ignored, so the field is left
            // unchanged and the screen keeps running.
            try {
                ble_name.setText(bleDevice.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This must run after every findViewById above, because it writes to the action bar, both
        // text views and the button.
        setCNOrEN();
    }

    private void initListener(){
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so whatever the user typed is what gets sent.
                final String name = ble_name.getText().toString();
                if(!TextUtils.isEmpty(name)){
                    final KyLoadingBuilder loading = new KyLoadingBuilder(BluetoothDetailActivity.this);
                    loading.show();
                    MainActivity.bleSendUpdateNameMsg(name);
                    // A new Timer is created for each valid click, so repeated clicks each
                    // schedule their own disconnect and finish.
                    Timer timer = new Timer();
                    // Give the device time to apply the new name, then drop the connection
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the timer inside its only run ends the timer's background
                            // thread.
                            timer.cancel();
                            try {

                                // Disconnect errors are swallowed so that the dialog is still
                                // dismissed and the screen still closes.
                                BleManager.getInstance().disconnectAllDevice();
                            } catch (Exception ignored) {
                            }
                            // TimerTask runs on the timer thread, so dismissing the dialog and
                            // finishing the activity are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    finish();
                                }
                            });
                        }
                    },2000);
                }else {
                    Toast.makeText(BluetoothDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mActionBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen without sending anything.
                finish();
            }
        });
    }
    private void setCNOrEN() {
        // The setting is read each time the screen is built, so a language change applies the next
        // time it opens.
        String type = Utils.getValue("type",BluetoothDetailActivity.this);
        if(type.equals("1")) {
            mActionBar.setMiddleText("");
            tv_bt_name.setText("");
            ble_name.setHint("");
            btn_save.setImageResource(R.drawable.bt_detail_save);
        }else {
            mActionBar.setMiddleText("Bluetooth properties");
            tv_bt_name.setText("Bluetooth name");
            ble_name.setHint("Please Enter Bluetooth Name");
            btn_save.setImageResource(R.drawable.bt_detail_save_en);
        }
    }
}

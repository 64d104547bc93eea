/*
 * Hosts the bottom menu and fragment frame, configures the shared BleManager, and offers static
 * helpers that send frames to the connected device and report results as toasts. onCreate stores
 * this instance in a static field, and every static helper uses it for UI-thread work and toasts,
 * so the activity has to be created before they are called. bleSendMsg subscribes to the notify
 * characteristic and then writes the frame. The first of a reply, a failure or a 1.2-second
 * timeout ends the request through the caller's isOver flag. Texts are Chinese when the stored
 * "type" value is "1" and English otherwise.
 */
package com.solrolin.carmyth.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.solrolin.carmyth.R;
import com.solrolin.carmyth.bluetooth.BluetoothActivity;
import com.solrolin.carmyth.fragment.WifiFragment;
import com.solrolin.carmyth.util.CrcUtil;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.ReposeBottomView;
import com.solrolin.carmyth.view.loading.KyLoadingBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ReposeBaseActivity implements WifiFragment.CallListener {

    public ReposeBottomView myBottomView;

    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static reference shared by every static method below; each new instance replaces it.
        mainActivity = MainActivity.this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在进行中...");
        myBottomView = findViewById(R.id.myBottomView); //底部menu
        contentFrame = findViewById(R.id.content_frame);

        add(WifiFragment.class);

        BleManager.getInstance().init(getApplication());

        // One reconnect attempt after 5000 ms, a 20000 ms connect timeout and a 5000 ms limit for
        // each read, write or notify operation on the shared singleton.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

    }

    @Override
    public void setTitleBg() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public int getParentId() {
        return R.id.content_frame;
    }

    /**
     * Forwards a tab index to the bottom menu; the null check covers calls made before the view
     * has been found.
     */
    public void choose(int pos) {
        if (myBottomView != null) {
            myBottomView.choose(pos);
        }
    }

    @Override
    public void getResult(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reached through WifiFragment.CallListener; it passes the current language setting to the
     * bottom menu so the menu can relabel itself.
     */
    @Override
    public void up() {  //替换菜单文字
        String type = Utils.getValue("type", MainActivity.this);
        myBottomView.setType(type);
    }

    /**
     * 设备名称
     *
     * @param msg
     */
    public static void bleSendUpdateNameMsg(String msg) {
        // Null or empty names send nothing. The frame is 0x31, then the length bytes from
        // shortToByteArray, one zero byte, the name's ASCII bytes, and two trailing zero bytes.
        // For a three-character name the length field carries 3. Because the length is cast to
        // short, a name longer than 32767 bytes would wrap.
        if (!TextUtils.isEmpty(msg)) {
            byte[] msgByte = Utils.stringToAscii(msg);
            final byte[] framePrefix = {0x31};
            byte[] lengthByte = Utils.shortToByteArray((short) msgByte.length);
            byte[] value = new byte[]{0, 0};

            byte[] updateNameByte = CrcUtil.concatAll(CrcUtil.concatAll(CrcUtil.concatAll(CrcUtil.concatAll(framePrefix, lengthByte), new byte[]{0}), msgByte), value);
            String message = "发送名字-" + msg;
            // One-shot timer: the task runs after 200 ms and cancels its own timer, so the timer
            // thread ends after this single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    try {
                        // The "sending" toast is posted before the write, so it appears even when
                        // the write then fails.
                        mainActivity.runOnUiThread(new Runnable() {     //提示
                            @Override
                            public void run() {
                                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Writes to the first characteristic of BluetoothActivity's send service.
                        // An exception here, such as an unset device or service, is swallowed by
                        // the catch below, and no result toast follows.
                        BleManager.getInstance().write(
                                BluetoothActivity.bleDeviceConn,
                                BluetoothActivity.BluetoothGattService_send.getUuid().toString(),
                                BluetoothActivity.BluetoothGattService_send.getCharacteristics().get(0).getUuid().toString(),
                                updateNameByte,
                                new BleWriteCallback() {
                                    @Override
                                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mainActivity, "成功-" + message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onWriteFailure(final BleException exception) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mainActivity, "失败-" + message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {

                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Moves to the UI thread and calls showLoading2, which posts again. runOnUiThread runs at once
     * when it is already on the UI thread, so the second hop adds no delay.
     */
    private static void showLoading() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loading dialog created on first use and reused for every later request.
     */
    private static KyLoadingBuilder hud;
    private static MainActivity mainActivity;
    private static ProgressDialog progressDialog;

    private static void initLoadingDialog() {
        hud = new KyLoadingBuilder(mainActivity);
        hud.canCancel = true;
    }

    private static void showLoading2() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first call creates the dialog. Later calls dismiss the existing one
                    // before setting the text and showing it again, so repeated requests reuse one
                    // dialog.
                    if (hud == null) {
                        initLoadingDialog();
                    } else {
                        dismissLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Utils.getValue("type", mainActivity).equals("1"))
                        hud.setText("加载中...");
                    else
                        hud.setText("loading...");
                    hud.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Goes through runOnUiThread so BLE callback threads and timer threads can call it. Before the
     * first showLoading the dialog is null, and the resulting exception is caught and printed.
     */
    private static void dismissLoading() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hud.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When WifiFragment.bleIsOk() is false, only a "connect first" toast is shown. Otherwise the
     * timing, measured from the call, is: loading dialog at once, notify subscription at 50 ms,
     * write 200 ms after the subscription succeeds, and timeout at 1200 ms.
     */
    public static void bleSendMsg(byte[] sendData, final BleWriteCallback topcallback) {    //低功耗模式
        if (WifiFragment.bleIsOk()) {
            showLoading();
            // This timer carries both the 50 ms subscription task and the 1200 ms timeout task;
            // only the timeout task cancels it.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        BleManager.getInstance().notify(
                                BluetoothActivity.bleDeviceConn,
                                BluetoothActivity.BluetoothGattService_notify.getUuid().toString(),
                                BluetoothActivity.BluetoothGattService_notify.getCharacteristics().get(0).getUuid().toString(),
                                new BleNotifyCallback() {
                                    @Override
                                    public void onNotifySuccess() {
                                        // A request that has already ended, for example by
                                        // timeout, does not go on to write.
                                        if (topcallback.isOver) return;

                                        BluetoothActivity.openBleNotify = true;
                                        // Separate one-shot timer for the write, cancelled by its
                                        // own task.
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                timer.cancel();
                                                try {
                                                    BleManager.getInstance().write(
                                                            BluetoothActivity.bleDeviceConn,
                                                            BluetoothActivity.BluetoothGattService_send.getUuid().toString(),
                                                            BluetoothActivity.BluetoothGattService_send.getCharacteristics().get(0).getUuid().toString(),
                                                            sendData,
                                                            new BleWriteCallback() {
                                                                @Override
                                                                public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                                                                    // The loading dialog stays until a reply or the
                                                                    // timeout ends the request.
                                                                }

                                                                @Override
                                                                public void onWriteFailure(final BleException exception) {
                                                                    // Only the first of failure, reply or timeout sets
                                                                    // isOver and reports; later arrivals return here.
                                                                    if (topcallback.isOver) return;
                                                                    topcallback.isOver = true;
                                                                    mainActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                dismissLoading();
                                                                                if (Utils.getValue("type", mainActivity).equals("1"))
                                                                                    Toast.makeText(mainActivity, "发送消息失败" + exception.toString(), Toast.LENGTH_SHORT).show();
                                                                                else
                                                                                    Toast.makeText(mainActivity, "fail" + exception.toString(), Toast.LENGTH_SHORT).show();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                } catch (Exception e) {
                                                    // the timeout below reports it
                                                }
                                            }
                                        }, 200);
                                    }

                                    @Override
                                    public void onNotifyFailure(final BleException exception) {
                                        if (topcallback.isOver) return;
                                        topcallback.isOver = true;
                                        // Clearing the flag lets openBleNotify try a fresh
                                        // subscription later.
                                        BluetoothActivity.openBleNotify = false;
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    dismissLoading();
                                                    if (Utils.getValue("type", mainActivity).equals("1"))
                                                        Toast.makeText(mainActivity, "发送消息失败" + exception.toString(), Toast.LENGTH_SHORT).show();
                                                    else
                                                        Toast.makeText(mainActivity, "fail" + exception.toString(), Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCharacteristicChanged(final byte[] data) {
                                        // The loading dialog is dismissed before the isOver check.
                                        // A reply arriving after a timeout or failure therefore
                                        // still closes the dialog, but shows no toast.
                                        dismissLoading();
                                        if (topcallback.isOver) return;
                                        topcallback.isOver = true;
                                        // Byte 3 of the reply carries the status; a reply shorter
                                        // than four bytes throws here on the callback thread.
                                        final byte code = data[3];
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Statuses 0x00 and 0x01 report success and 0x02 to
                                                // 0x04 report failure. Any other status ends the
                                                // request with no toast.
                                                switch (code) {
                                                    case 0x00:
                                                    case 0x01:
                                                        try {
                                                            if (Utils.getValue("type", mainActivity).equals("1"))
                                                                Toast.makeText(mainActivity, "成功", Toast.LENGTH_SHORT).show();
                                                            else
                                                                Toast.makeText(mainActivity, "success", Toast.LENGTH_SHORT).show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    case 0x02:
                                                    case 0x03:
                                                    case 0x04:
                                                        try {
                                                            if (Utils.getValue("type", mainActivity).equals("1"))
                                                                Toast.makeText(mainActivity, "失败", Toast.LENGTH_SHORT).show();
                                                            else
                                                                Toast.makeText(mainActivity, "fail", Toast.LENGTH_SHORT).show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        // the timeout below reports it
                    }
                }
            }, 50);

            // Example: if the subscription succeeds at 100 ms, the write starts near 300 ms. That
            // leaves about 900 ms for a reply before this task marks the request over and shows
            // the timeout toast.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (topcallback.isOver) return;
                    topcallback.isOver = true;
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismissLoading();
                                if (Utils.getValue("type", mainActivity).equals("1"))
                                    Toast.makeText(mainActivity, "发送消息超时", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(mainActivity, "fail long", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 1200);
        } else {
            // Not connected: no loading dialog, no isOver change and no timers, just the toast.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utils.getValue("type", mainActivity).equals("1"))
                            Toast.makeText(mainActivity, "请先链接蓝牙", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mainActivity, "please conn ble", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Long-lived subscription that is skipped while the flag says one is already open. The flag is
     * shared with bleSendMsg, so a subscription opened there also skips this call.
     */
    public static void openBleNotify() {    //开启蓝牙接收
        if (BluetoothActivity.openBleNotify) return;
        BleManager.getInstance().notify(
                BluetoothActivity.bleDeviceConn,
                BluetoothActivity.BluetoothGattService_notify.getUuid().toString(),
                BluetoothActivity.BluetoothGattService_notify.getCharacteristics().get(0).getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        BluetoothActivity.openBleNotify = true;
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        BluetoothActivity.openBleNotify = false;
                    }

                    @Override
                    public void onCharacteristicChanged(final byte[] data) {
                        // Only status 0x01 is acted on, by logging and toasting the whole reply as
                        // hex; other statuses are ignored. As above, a reply shorter than four
                        // bytes throws here.
                        final byte code = data[3];
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (code) {
                                    case 0x01:
                                        Log.i("lmj", " 成功: " + HexUtil.formatHexString(data, false));
                                        Toast.makeText(mainActivity, " 成功: " + HexUtil.formatHexString(data, false), Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                });
    }
}

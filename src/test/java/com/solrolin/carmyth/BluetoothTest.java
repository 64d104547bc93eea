/*
 * Tests the app's Bluetooth flow end to end against BleBox. setUp makes the box advertise and
 * builds MainActivity, and tearDown resets the shared statics through BleBox.forget(). connect()
 * opens BluetoothActivity from the intent the main page starts, taps the box's row, and polls
 * until WifiFragment.bleIsOk() reports a connection. waitFor both idles the main looper and
 * sleeps, so the connection steps BleBox posts and any timed work get a chance to run; click()
 * waits for a given toast. The three tests cover scanning, service choice and reconnecting, frames
 * and replies from the control page, and the rename frame followed by a disconnect.
 */
package com.solrolin.carmyth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.solrolin.carmyth.bluetooth.BluetoothActivity;
import com.solrolin.carmyth.bluetooth.BluetoothDetailActivity;
import com.solrolin.carmyth.fragment.ControlFragment;
import com.solrolin.carmyth.fragment.WifiFragment;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.RxUtils;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.CustomProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private MainActivity main;
    private BluetoothActivity ble;

    @Before
    public void setUp() {
        RxUtils.init(RuntimeEnvironment.getApplication());
        // Also clears any connection statics a previous test left behind.
        BleBox.offer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BleBox.forget();
    }

    /** Connection page, BluetoothActivity, tap the box. */
    private void connect() throws Exception {
        main.findViewById(R.id.tv_bluetooth).performClick();
        // The click only records an intent; building the activity from that intent is what runs
        // BluetoothActivity.
        ble = Robolectric.buildActivity(BluetoothActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        row().performClick();
        waitForBle(true);
    }

    private View row() {
        // First child of the device list; BleBox adds a single scan result, so that row is the
        // box.
        return ((ViewGroup) ble.findViewById(R.id.ll_devices)).getChildAt(0);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks before each round, then idles the main looper and sleeps 10 ms; 500 rounds give
        // about 5 s of real time plus the time spent idling.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Rechecked after the loop, so a condition that is still false fails the test instead of
        // returning silently.
        assertTrue(done.call());
    }

    private static void waitForBle(final boolean ok) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WifiFragment.bleIsOk() == ok;
            }
        });
    }

    @Test
    public void scansConnectsAndChoosesServices() throws Exception {
        connect();
        // Name, address and state are joined, so one assertion checks the whole row.
        assertEquals(BleBox.NAME + BleBox.MAC + "connected", text(R.id.tv_name) + text(R.id.tv_mac) + text(R.id.tv_state));
        assertEquals(BleBox.SEND, BluetoothActivity.BluetoothGattService_send.getUuid());
        assertEquals(BleBox.NOTIFY_SERVICE, BluetoothActivity.BluetoothGattService_notify.getUuid());
        assertTrue(BluetoothActivity.openBleNotify); // the long-lived listener is on
        // The notify switch is still the latest write, so connecting sent no frame after it.
        assertArrayEquals(new byte[]{1, 0}, BleBox.written());
        // With the box connected, a second tap on its row opens the detail page; the device
        // travels in the serializable "bleDevice" extra.
        row().performClick();
        Intent detail = shadowOf(ble).getNextStartedActivity();
        assertEquals(BleBox.MAC, ((BleDevice) detail.getSerializableExtra("bleDevice")).getMac());

        BleBox.drop(); // lost: the statics are cleared, then one reconnect after 5 s
        // Runs the app's disconnect handling, posted by the drop, before the row is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WifiFragment.bleIsOk());
        assertEquals("connect", text(R.id.tv_state));
        // Moves the looper clock forward 5 s so the delayed reconnect fires; the connection then
        // comes back through BleBox again.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        waitForBle(true);
    }

    private String text(int id) {
        return ((TextView) row().findViewById(id)).getText().toString();
    }

    @Test
    public void controlPageSendsFramesAndShowsTheReply() throws Exception {
        // Child 1 of the bottom menu is the control page.
        main.myBottomView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any connection, tapping apply shows a request to connect instead of sending
        // anything.
        click(R.id.ivApplyOn, "please conn ble");
        connect();
        // The reply's fourth byte decides the toast: 0x01 gives "success" here, 0x02 gives "fail"
        // below, and no reply at all gives "fail long".
        BleBox.answer = new byte[]{0x2A, 0, 1, 0x01};
        click(R.id.ivApplyOn, "success");
        assertArrayEquals(new byte[0], BleBox.written()); // the mode frame (hidden bytes)
        ((CustomProgressBar) main.findViewById(R.id.bar_accelerate3_2)).setNum(45);
        click(R.id.ll_apply, "success"); // the table frame, 2 + 24 bytes: 20 in a packet, then the rest
        // The fragment is found by its class name used as tag; its accelerate array holds the
        // table values that were sent.
        int[] table = ((ControlFragment) main.getSupportFragmentManager().findFragmentByTag(ControlFragment.class.getName())).accelerate;
        // The value set on bar_accelerate3_2 lands at index 11 of the table.
        assertEquals(45, table[11]);
        // 12 table values become 24 bytes. After the 2 leading bytes, the first 20-byte packet
        // carries table bytes 0 to 17, so the last write is bytes 18 to 23, six bytes.
        assertArrayEquals(Arrays.copyOfRange(Utils.shortArrayToByteArray(table), 18, 24), BleBox.written());
        BleBox.answer[3] = 0x02;
        ((TextView) main.findViewById(R.id.tvCurSpped)).setText("3000");
        click(R.id.ivApply, "fail");
        // 3000 is 0x0BB8, so the speed goes out high byte first, as 0B B8, after two leading
        // bytes.
        assertArrayEquals(new byte[]{0, 2, 0x0B, (byte) 0xB8}, BleBox.written());
        BleBox.answer = null;
        click(R.id.ivApplyOff, "fail long");
    }

    private void click(int id, final String toast) throws Exception {
        // Cleared first, so a matching toast from an earlier step cannot end the wait at once.
        ShadowToast.reset();
        main.findViewById(id).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void renameSendsTheNameFrameThenDisconnects() throws Exception {
        connect();
        // The second tap on the connected row starts the detail page, which is built from that
        // intent.
        row().performClick();
        final BluetoothDetailActivity detail = Robolectric.buildActivity(BluetoothDetailActivity.class,
                shadowOf(ble).getNextStartedActivity()).setup().get();
        EditText name = detail.findViewById(R.id.ble_name);
        // The name field starts with the advertised device name.
        assertEquals(BleBox.NAME, name.getText().toString());
        name.setText("");
        ShadowToast.reset();
        detail.findViewById(R.id.btn_save).performClick();
        // Real time plus a looper pass give any send triggered by the empty name a chance to
        // happen before the checks that none did.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount()); // only the (hidden) hint
        // The latest write is still the notify switch, so the empty name sent no frame.
        assertArrayEquals(new byte[]{1, 0}, BleBox.written());

        name.setText("AB");
        detail.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The name's two characters follow four leading bytes and are followed by two zero
                // bytes.
                return Arrays.equals(new byte[]{0x31, 0, 2, 0, 'A', 'B', 0, 0}, BleBox.written());
            }
        });
        assertTrue(WifiFragment.bleIsOk()); // disconnects 2 s later
        // waitFor's roughly 5 s covers the 2 s delay before the disconnect and the detail page
        // finishing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !WifiFragment.bleIsOk() && detail.isFinishing();
            }
        });
    }
}

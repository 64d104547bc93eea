/*
 * Drives MainActivity against a WifiBox on the app's box port that reports engine speed 3000.
 * start() builds a fresh box and activity for each test, and stop() closes the box. Pages are
 * opened by clicking children of the bottom menu. Background threads reach the UI through posts to
 * the main looper, which runs only when it is idled here, so await() idles it in a loop. The tests
 * check the box's frame log and what the app logged or toasted.
 */
package com.solrolin.carmyth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrolin.carmyth.bluetooth.BluetoothActivity;
import com.solrolin.carmyth.fragment.ControlFragment;
import com.solrolin.carmyth.fragment.MonitoringFragment;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.CrcUtil;
import com.solrolin.carmyth.util.GetInfoThread;
import com.solrolin.carmyth.util.MonitoringThread;
import com.solrolin.carmyth.util.RxUtils;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.ReposeBottomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import box.WifiBox;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /**
     * The box's 16-byte reply in hex: 3000 = 0x0BB8 sits in bytes 5 and 6, high byte first.
     */
    private static final String STATUS = "00000000000BB8000000000000000000";
    private WifiBox box;
    private MainActivity activity;
    private ReposeBottomView menu;

    @Before
    public void start() throws Exception {
        RxUtils.init(RuntimeEnvironment.getApplication());
        box = new WifiBox(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.box_port), 3000);
        // The field is static, so a connection left by an earlier test is cleared before the
        // activity is built.
        BluetoothActivity.bleDeviceConn = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = activity.findViewById(R.id.myBottomView);
    }

    @After
    public void stop() {
        // Frees the port for the next test's box. Closing a box that is already closed does
        // nothing.
        box.close();
    }

    /** Idles the main looper until done, up to 5 s. */
    private void await(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of idle plus a 10 ms sleep, about 5 s in all, so background
        // threads have time to post. The final check fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private Object page(Class<?> page) {
        // Relies on the activity adding each page with its class name as tag. It gives null if the
        // page was never added.
        return activity.getSupportFragmentManager().findFragmentByTag(page.getName());
    }

    @Test
    public void monitoringPollsWhileShownAndDisconnectsWhenLeft() throws Exception {
        // the page also posts its thread to a Handler: run() off its own thread must not poll
        final MonitoringThread posted = new MonitoringThread(new byte[]{0x2A, 0x23}, activity);
        // If a poll did happen and report, the listener stops the loop, so run() returns instead
        // of hanging.
        posted.set_run(true);
        posted.setListener(new MonitoringThread.Listener() {
            @Override
            public void up(String[] s) {
                posted.set_run(false);
            }
        });
        posted.run();
        assertEquals(0, box.frames().size());

        // Menu children are picked by index: 2 opens the monitoring page, 1 the control page, and
        // 0 leaves monitoring.
        menu.getChildAt(2).performClick();
        MonitoringFragment monitoring = (MonitoringFragment) page(MonitoringFragment.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("monitoringThread").size() >= 2;
            }
        });
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("monitoringThread");
        // The last log line shows the STATUS bytes in lowercase hex after a bb prefix.
        assertEquals("bb[00, 00, 00, 00, 00, 0b, b8, 00, 00, 00, 00, 00, 00, 00, 00, 00]", logs.get(logs.size() - 1).msg);
        // Every frame so far is a poll. Leaving the page must add exactly one more such frame
        // before the thread ends.
        final int polls = box.frames().size();
        for (byte[] frame : box.frames()) assertEquals("2AFFFF23", Utils.printHexString(frame));

        menu.getChildAt(0).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.frames().size() > polls;
            }
        });
        // join waits at most 5 s, so a thread that never stops fails the next assertion instead of
        // blocking.
        monitoring.monitoringThread.join(5000);
        assertFalse(monitoring.monitoringThread.isAlive());
        List<byte[]> frames = box.frames();
        assertEquals(polls + 1, frames.size());
        assertEquals("2AFFFF23", Utils.printHexString(frames.get(polls)));
    }

    @Test
    public void applyWithoutBleSendsTablesToBox() throws Exception {
        menu.getChildAt(1).performClick();
        ControlFragment control = (ControlFragment) page(ControlFragment.class);
        control.custom_bar_accelerate1_1.setNum(45);
        control.custom_bar_Slow_down3_2.setNum(90);
        activity.findViewById(R.id.ll_apply).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "submit successfully".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The expected payload is the 12 accelerate values followed by the 12 Slow_down values,
        // each cast down to its low byte.
        byte[] tables = new byte[24];
        for (int i = 0; i < 12; i++) {
            tables[i] = (byte) control.accelerate[i];
            tables[12 + i] = (byte) control.Slow_down[i];
        }
        assertEquals(1, box.frames().size());
        assertEquals(45, box.frames().get(0)[2]);
        assertEquals(90, box.frames().get(0)[23]);
        assertArrayEquals(CrcUtil.concatAll(CrcUtil.setParamCRC(tables), new byte[]{0x23}), box.frames().get(0));
        assertArrayEquals(control.getStringBuffer(), box.frames().get(0));
        // With the box gone the connection fails, so a second apply must end in the fail toast.
        box.close();
        activity.findViewById(R.id.ll_apply).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "fail".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void getInfoThreadKeepsTheReplyOrNoneWhenBoxIsAway() throws Exception {
        GetInfoThread poll = new GetInfoThread(new byte[]{0x2A, 0x23});
        poll.start();
        poll.join(5000);
        assertEquals(STATUS, poll.getBytes());
        box.close();
        GetInfoThread lost = new GetInfoThread(new byte[]{0x2A, 0x23});
        lost.start();
        lost.join(5000);
        // With the box closed, the thread still ends within the 5 s join and keeps no reply.
        assertFalse(lost.isAlive());
        assertNull(lost.getBytes());
    }
}

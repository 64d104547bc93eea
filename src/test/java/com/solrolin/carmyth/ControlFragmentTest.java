/*
 * Tests ControlFragment inside a real MainActivity. open() builds the activity, taps bottom-menu
 * item 1 and fetches the fragment by its class-name tag; controller is kept so the last test can
 * tear the activity down and open it again. Each action helper idles the main looper afterwards,
 * so posted UI work runs before the asserts. The dialog helpers act on whatever ShadowDialog
 * reports as the latest dialog, so each call must follow the click that opens that dialog. touch()
 * sends a press at one x and a move and release at another, and drag() maps bar values to those x
 * positions.
 */
package com.solrolin.carmyth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolin.carmyth.bean.ControlBean;
import com.solrolin.carmyth.fragment.ControlFragment;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.CrcUtil;
import com.solrolin.carmyth.util.RxUtils;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.Bar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ControlFragment page;

    @Before
    public void setUp() {
        RxUtils.init(RuntimeEnvironment.getApplication());
        open();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.myBottomView)).getChildAt(1).performClick();
        idle();
        page = (ControlFragment) activity.getSupportFragmentManager().findFragmentByTag(ControlFragment.class.getName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View v(int id) {
        // Searches only the fragment's own view, so ids resolve on the control page.
        return page.getView().findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private static Dialog dlg() {
        // text, type and confirm all act on this, so they address whichever dialog the last click
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) dlg().findViewById(id)).getText().toString();
    }

    private static void type(int id, String text) {
        ((EditText) dlg().findViewById(id)).setText(text);
    }

    /** Types the texts into the latest dialog's fields, then clicks its confirm control. */
    private static void confirm(int button, int[] ids, String... texts) {
        // texts are paired with ids by index, so texts needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) type(ids[i], texts[i]);
        dlg().findViewById(button).performClick();
        idle();
    }

    private static void touch(View view, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All three events share one timestamp and y = 0; DOWN goes to x0 and MOVE and UP to x1,
        // so the view sees a press at x0 and a release at x1.
        for (int a : actions) view.dispatchTouchEvent(MotionEvent.obtain(t, t, a, a == MotionEvent.ACTION_DOWN ? x0 : x1, 0, 0));
        idle();
    }

    /** Drags a bar from one value to another (bar units). */
    private static void drag(Bar bar, int from, int to) {
        // Bar value v maps to paddingLeft + v * barWidth / 100, so 0 is the left end of the track
        // and 100 its right end; with barWidth 500, value 60 lies 300 px past the padding.
        touch(bar, bar.getPaddingLeft() + from * Bar.barWidth / 100f, bar.getPaddingLeft() + to * Bar.barWidth / 100f);
    }

    @Test
    public void speedDialogAndDashboardSetTheSpeed() {
        // Apply stays hidden until a speed has been set.
        assertEquals(View.INVISIBLE, v(R.id.ivApply).getVisibility());
        click(R.id.ivZSSD);
        int[] speed = {R.id.etSpeed};
        // An empty speed is refused with a toast, and the dialog stays open.
        confirm(R.id.ivSave, speed, "");
        assertEquals("not a empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dlg().isShowing());
        // The field corrects input as it is typed: "0" becomes "1" at once, and later 20000 is
        // capped to 10000.
        type(R.id.etSpeed, "0");
        assertEquals("1", text(R.id.etSpeed));
        confirm(R.id.ivSave, speed, "20000");
        assertEquals("10000", text(R.id.etSpeed));
        assertTrue(!dlg().isShowing());
        assertEquals("10000", ((TextView) v(R.id.tvCurSpped)).getText().toString());
        // Integer arithmetic: 120 * 83 = 9960, / 10 = 996, * 10 = 9960 for speed 10000; speed 5000
        // below gives 60 * 83 / 10 * 10 = 4980, half as much.
        assertEquals(120 * 83 / 10 * 10, page.dashboardView2.mcurSpeed);
        assertEquals(View.VISIBLE, v(R.id.ivApply).getVisibility());
        click(R.id.ivZSSD);
        // Reopening the dialog fills in the speed set last.
        assertEquals("10000", text(R.id.etSpeed));
        confirm(R.id.ivSave, speed, "5000");
        assertEquals(60 * 83 / 10 * 10, page.dashboardView2.mcurSpeed);
        assertTrue(!dlg().isShowing());
        // a drag on the dial at 45 degrees above the left of the pivot
        View dial = page.dashboardView2;
        // With y = 0 and x = width/2 - (height - 50), the touch lies height - 50 to the left of
        // and above the point (width/2, height - 50), hence the 45 degrees; the page then shows
        // 3730.
        touch(dial, dial.getWidth() / 2f - (dial.getHeight() - 50), dial.getWidth() / 2f - (dial.getHeight() - 50));
        assertEquals("3730", ((TextView) v(R.id.tvCurSpped)).getText().toString());
    }

    @Test
    public void editDialogsKeepTheirRules() {
        int[] two = {R.id.etMax, R.id.etMin};
        click(R.id.ivBianJi1);
        // The first edit dialog shows the allowed range in its labels.
        assertEquals("Max(1000)", text(R.id.tvMax));
        assertEquals("Min(0)", text(R.id.tvMin));
        // An empty max is refused first; then a min above the max, then a max over 1000.
        confirm(R.id.btnConfirm, two, "", "10");
        assertEquals("please input max and min", ShadowToast.getTextOfLatestToast());
        confirm(R.id.btnConfirm, two, "500", "600");
        assertEquals("please input current value", ShadowToast.getTextOfLatestToast());
        confirm(R.id.btnConfirm, two, "1006", "10");
        assertEquals("please input current max value", ShadowToast.getTextOfLatestToast());
        // Accepted values reach the bars at a tenth, rounded to nearest: 494 gives 49, and 105
        // (10.5) gives 11. bar_accelerate3 follows with start and blue at 49.
        confirm(R.id.btnConfirm, two, "494", "105");
        assertTrue(!dlg().isShowing());
        assertEquals(49, page.bar_accelerate1.getRed());
        assertEquals(11, page.bar_accelerate1.getBlue());
        assertEquals(49, page.bar_accelerate3.start);
        assertEquals(49, page.bar_accelerate3.getBlue());

        click(R.id.ivBianJi2);
        // The second dialog's minimum is the first bar's red times ten, 490, so 480 is refused.
        assertEquals("Min(490)", text(R.id.tvMin));
        confirm(R.id.btnConfirm, two, "600", "480");
        assertEquals("please input current min value", ShadowToast.getTextOfLatestToast());
        // The same rounding to a tenth: 1004 gives 100, and 495 (49.5) gives 50.
        confirm(R.id.btnConfirm, two, "1004", "495");
        assertEquals(100, page.bar_accelerate2.getRed());
        assertEquals(50, page.bar_accelerate2.getBlue());
        assertEquals(100, page.bar_accelerate3.getBlue());

        // The single-value dialog wants a number from 0 to 90; accepted values snap to a multiple
        // of 5, so 47 becomes 45 and 88 becomes 90.
        click(R.id.img_et_no1);
        int[] one = {R.id.et_num};
        confirm(R.id.btnConfirm, one, "");
        assertEquals("Please enter the value correctly", ShadowToast.getTextOfLatestToast());
        confirm(R.id.btnConfirm, one, "95");
        assertEquals("Please enter a value within 0 ~ 90", ShadowToast.getTextOfLatestToast());
        confirm(R.id.btnConfirm, one, "47");
        assertEquals(45, page.custom_bar_accelerate1_1.getNum());
        click(R.id.img_et_no3);
        confirm(R.id.btnConfirm, one, "88");
        assertEquals(90, page.custom_bar_accelerate3_1.getNum());
    }

    @Test
    public void aBarsLiftMovesTheNextBarsStart() {
        assertTrue(Bar.barWidth > 0);
        // Raising bar_accelerate1's red to 60 also moves bar_accelerate2's start and
        // bar_accelerate3's red to 60.
        drag(page.bar_accelerate1, 0, 60);
        assertEquals(60, page.bar_accelerate1.getRed());
        assertEquals(0, page.bar_accelerate1.getBlue());
        assertEquals(60, page.bar_accelerate2.start);
        assertEquals(60, page.bar_accelerate3.getRed());
        drag(page.bar_accelerate2, 60, 30); // the red cannot go below the start
        assertEquals(60, page.bar_accelerate2.getRed());
        drag(page.bar_accelerate1, 0, 20); // the nearer (blue) thumb moves
        assertEquals(20, page.bar_accelerate1.getBlue());
        assertEquals(60, page.bar_accelerate1.getRed());

        // bar_Slow_down2 gets red 70 and blue 20 first, so the asserts show what the drag changes:
        // its red stays 70, while its blue and bar_Slow_down3's red follow to 40.
        page.bar_Slow_down2.setNum(70, 20);
        drag(page.bar_Slow_down1, 0, 40);
        assertEquals(70, page.bar_Slow_down2.getRed());
        assertEquals(40, page.bar_Slow_down2.getBlue());
        assertEquals(40, page.bar_Slow_down3.getRed());

        // A drag from x 0 to the view's full width leaves this bar at 90.
        touch(page.custom_bar_accelerate2_2, 0, page.custom_bar_accelerate2_2.getWidth());
        assertEquals(90, page.custom_bar_accelerate2_2.getNum());
    }

    @Test
    public void sectionsFoldAndUnfold() {
        int[][] sections = {{R.id.iv_open_accelerate, R.id.ll_accelerate}, {R.id.iv_open_Slow_down, R.id.ll_Slow_down},
                {R.id.iv_open_Booster_state, R.id.ll_Booster_state}, {R.id.iv_open_Engine_torque, R.id.ll_Engine_torque},
                {R.id.iv_open_Inlet_flow, R.id.ll_Inlet_flow}};
        // Each toggle is clicked twice: the first click hides its section and shows the open_ll
        // icon, the second shows the section again with ll_close.
        for (int[] s : sections) {
            click(s[0]);
            assertEquals(View.GONE, v(s[1]).getVisibility());
            assertEquals(R.mipmap.open_ll, shadowOf(((ImageView) v(s[0])).getDrawable()).getCreatedFromResId());
            click(s[0]);
            assertEquals(View.VISIBLE, v(s[1]).getVisibility());
            assertEquals(R.mipmap.ll_close, shadowOf(((ImageView) v(s[0])).getDrawable()).getCreatedFromResId());
        }
    }

    private View saveDialog() {
        click(R.id.ll_save);
        // The save dialog is a DialogFragment added with tag "container"; its view is returned so
        // tests can click inside it directly.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("container")).getView();
    }

    private static void click(View dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void saveToASlotAndDeleteIt() {
        page.custom_bar_accelerate1_1.setNum(35);
        View save = saveDialog();
        assertEquals("SAVE TO", ((TextView) save.findViewById(R.id.tv_title)).getText().toString());
        // While no slot is saved, slot 1 has no delete button.
        assertEquals(View.GONE, save.findViewById(R.id.btn_delete1).getVisibility());
        click(save, R.id.btn_mood1);
        assertTrue(!dlg().isShowing());
        // Slot 1 is stored under "MOOD - 1" and keeps, at accelerate index 2, the 35 set on
        // custom_bar_accelerate1_1; slot 2 stays empty.
        assertEquals(35, ((ControlBean) Utils.getObject(activity, "MOOD - 1")).getAccelerate()[2]);
        assertNull(Utils.getValue("MOOD - 2", activity));

        // btn_close dismisses the dialog.
        click(saveDialog(), R.id.btn_close);
        assertTrue(!dlg().isShowing());
        save = saveDialog();
        // Reopened after the save, slot 2 still has no delete button, while slot 1's is used next.
        assertEquals(View.GONE, save.findViewById(R.id.btn_delete2).getVisibility());
        click(save, R.id.btn_delete1);
        // Tapping delete closes the save dialog, records "0" under delete_type and opens a
        // confirmation DialogFragment tagged "delete".
        assertTrue(!save.isShown());
        assertEquals("0", Utils.getValue("delete_type", activity));
        DialogFragment delete = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete");
        delete.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        // Confirming removes the stored slot and shows a toast.
        assertNull(Utils.getValue("MOOD - 1", activity));
        assertEquals("Delete the success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameBytesAndStateAfterTheAppIsStartedAgain() {
        // MODBUS CRC-16, low byte first: the textbook read frame 01 03 00 00 00 01 ends in 84 0A
        assertEquals("01030000000184" + "0A", Utils.printHexString(CrcUtil.setParamCRC(new byte[]{1, 3, 0, 0, 0, 1})));
        ControlBean bean = new ControlBean();
        bean.setAccelerate(new int[]{100, 10, 90, 5, 70, 50, 0, 45, 80, 70, 30, 60});
        bean.setSlow_down(new int[]{40, 20, 15, 0, 90, 40, 5, 10, 95, 90, 85, 20});
        // The bean is set and ShowControl puts its 24 values on the page, which getStringBuffer
        // then encodes.
        page.mControlBean = bean;
        page.ShowControl();
        // the 24 values one byte each, their CRC (DF57 over those bytes) low byte first, then '#'
        String frame = "640A5A054632002D50461E3C" + "28140F005A28050A5F5A5514" + "57DF23";
        assertEquals(frame, Utils.printHexString(page.getStringBuffer()));

        // After a full lifecycle teardown, open() builds a new activity and fragment; the same
        // frame shows that the values outlive the earlier activity instance.
        controller.pause().stop().destroy();
        open();
        assertEquals(frame, Utils.printHexString(page.getStringBuffer()));
    }
}

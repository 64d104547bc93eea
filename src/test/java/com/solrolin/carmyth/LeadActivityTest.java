/*
 * Tests the start screen. launch() builds LeadActivity and advances the main looper 1.5 s, so
 * delayed steps after setup run. The first test launches three times, and stored preferences carry
 * over between launches: a cancelled agreement stores nothing, an accepted one stores "1" under
 * isAgress and starts MainActivity, and a later launch skips the dialog. The second test finishes
 * the activity before time advances and expects no dialog.
 */
package com.solrolin.carmyth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.solrolin.carmyth.ui.LeadActivity;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LeadActivityTest {

    private LeadActivity launch() {
        LeadActivity activity = Robolectric.buildActivity(LeadActivity.class).setup().get();
        // 1500 ms of looper time lets work the activity posts with a delay in that window run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    @Test
    public void firstRunAsksForAgreementThenLaterRunsGoStraightToMain() {
        LeadActivity activity = launch();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.VideoView));
        // The video plays the raw lead resource through an android.resource URI built from the
        // package name.
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.lead, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel finishes the activity and leaves the agreement flag unset, so the next launch
        // asks again.
        assertNull(SPUtils.getString("isAgress"));

        activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("1", SPUtils.getString("isAgress"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Clears the recorded dialogs, so a null latest dialog below means none was shown on this
        // launch.
        ShadowDialog.reset();
        activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheVideoEndsOpensNothing() {
        // Finished right after setup, before the looper is advanced.
        Robolectric.buildActivity(LeadActivity.class).setup().get().finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Tests MainActivity's shell. start() builds it and keeps its bottom menu, whose children are the
 * tab items. shown() looks a page up by its class-name tag and requires it to be both added and
 * visible, which tells the current tab from hidden ones. The tests check tab switching and
 * selection marks, the language setting stored under "type" with the relabelled texts, and the
 * person page's agreement link and call confirmation.
 */
package com.solrolin.carmyth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrolin.carmyth.fragment.ControlFragment;
import com.solrolin.carmyth.fragment.PersonFragment;
import com.solrolin.carmyth.fragment.WifiFragment;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.ui.XYActivity;
import com.solrolin.carmyth.util.RxUtils;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.ReposeBottomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;
    private ReposeBottomView menu;

    @Before
    public void start() {
        RxUtils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = activity.findViewById(R.id.myBottomView);
    }

    private String item(int index) {
        // Each menu child is a TextView, so its text is the tab label.
        return ((TextView) menu.getChildAt(index)).getText().toString();
    }

    private boolean shown(Class<?> page) {
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(page.getName());
        // A fragment that was never added gives null and counts as not shown.
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void menuShowsEachPageAndMarksItsItem() {
        assertTrue(shown(WifiFragment.class));
        // English is the default and is stored as "0".
        assertEquals("0", Utils.getValue("type", activity));
        assertEquals("CONNECT", item(0));
        assertTrue(menu.getChildAt(0).isSelected());
        // The activity keeps its support action bar hidden.
        assertFalse(activity.getSupportActionBar().isShowing());

        menu.getChildAt(1).performClick();
        assertTrue(shown(ControlFragment.class));
        assertFalse(shown(WifiFragment.class));
        assertTrue(menu.getChildAt(1).isSelected());
        // Selecting a tab clears the previous tab's selected state.
        assertFalse(menu.getChildAt(0).isSelected());

        menu.getChildAt(3).performClick();
        assertTrue(shown(PersonFragment.class));
        assertTrue(menu.getChildAt(3).isSelected());
        assertEquals("SYSTEM VERSION\uff1a1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        menu.getChildAt(0).performClick();
        assertTrue(shown(WifiFragment.class));
        assertTrue(menu.getChildAt(0).isSelected());
    }

    @Test
    public void languageChoiceRelabelsMenuAndPages() {
        // tv_cn switches to Chinese, stores "1" under type, and relabels the menu and the current
        // page at once.
        activity.findViewById(R.id.tv_cn).performClick();
        assertEquals("1", Utils.getValue("type", activity));
        assertEquals("控制", item(1));
        assertEquals("未连接", ((TextView) activity.findViewById(R.id.tv_ble_state)).getText().toString());
        // Pages opened later also use the new language.
        menu.getChildAt(3).performClick();
        assertEquals("\u793a\u4f8b\u54c1\u724c\u8fd0\u8425\u4e2d\u5fc3", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        // Back on the connect page, tv_en switches the labels back to English.
        menu.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_en).performClick();
        assertEquals("CONTROL", item(1));
        menu.getChildAt(3).performClick();
        assertEquals("Brand Operations Center", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void personPageOpensAgreementsAndCallsService() {
        menu.getChildAt(3).performClick();
        // The agreement link starts XYActivity with type 1; the built activity shows its title as
        // the second child of its action bar.
        activity.findViewById(R.id.tv_xsxy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XYActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", -1));
        XYActivity xy = Robolectric.buildActivity(XYActivity.class, intent).setup().get();
        TextView title = (TextView) ((android.view.ViewGroup) xy.findViewById(R.id.mActionBar)).getChildAt(1);
        assertEquals("Privacy agreement", title.getText().toString());

        // The phone entry opens a dialog, and confirming it starts an ACTION_CALL intent with a
        // tel: URI.
        activity.findViewById(R.id.tv_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:4000000000", intent.getDataString());
    }
}

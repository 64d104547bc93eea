/*
 * Runs the launcher screen in Robolectric against the loopback Wi-Fi box and a BLE box offered
 * through BleBox, then captures what the screen shows. The launcher class comes from the package's
 * launch intent, so this follows whichever activity the manifest marks as launcher. After setup()
 * drives the activity to resumed, the paused main looper is advanced so that delayed posts run.
 * The decor view is then drawn into one bitmap, with any showing dialog drawn on top of it, and
 * each visible view tree is walked for its texts.
 */
package com.solrolin.carmyth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import box.WifiBox;

/**
 * The start (an example, not a test): the host's part of starting the app. Starts the Wi-Fi box
 * stand-in, offers one stand-in BLE box, launches the launcher activity, lets its 1.5 s pass, then
 * prints the texts the screen shows and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The box binds the app's box_port on loopback and reports engine speed 3000 in its status
        // replies.
        WifiBox wifiBox = new WifiBox(app.getResources().getInteger(R.integer.box_port), 3000);
        BleBox.offer();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper's clock by 1.5 s and runs each task posted to fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: a 1080 px wide screen and a 960 px wide dialog
            // shift it right by (1080 - 960) / 2 = 60 px.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            System.out.println("Dialog:");
            printTexts(top);
        }
        // The path is relative to the working directory, so a missing target folder makes this
        // throw.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
        wifiBox.close();
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE hides its whole
     * subtree, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

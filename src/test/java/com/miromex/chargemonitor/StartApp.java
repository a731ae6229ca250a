/*
 * Starts the app the way a launcher would, under Robolectric, on a fixed 411 × 820 dp screen. A
 * sticky battery broadcast is put in place first, and the main looper is run until the first
 * screen settles. The test then walks the view tree to print every visible non-empty text and
 * draws the decor view into a PNG.
 */
package com.miromex.chargemonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app as a user starts it, under Robolectric. Prints the window's
 * visible texts and writes target/start.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The sticky broadcast is sent before the activity starts, so any read of the battery
        // state during startup finds it.
        final Application app = RuntimeEnvironment.getApplication();
        // The battery as a phone reports it: 67 %, charging over USB.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 67).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // The launch intent comes from the package manager, so the manifest's launcher activity is
        // started without naming its class.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Fifty rounds of looper idling with 20 ms sleeps, about one second, give background work
        // time to post its results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        final View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + ", application " + app.getClass().getName());
        printTexts(root);
        // The size comes from the layout done by setup(). ARGB_8888 keeps full colour and alpha.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must exist or
        // the stream throws.
        final File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        // A view that is invisible or gone skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses of TextView, such as buttons, are printed too.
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

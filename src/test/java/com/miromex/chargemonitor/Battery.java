package com.miromex.chargemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The battery as the tests' device reports it, and waiting for the app's background work. */
public final class Battery {
    private Battery() {
    }

    /** Sends a sticky ACTION_BATTERY_CHANGED, as the system does, with the current in µA. */
    public static void report(int level, int plugged, int tenthsOfDegree, int millivolts, int status, int microAmps) {
        // A minute between readings; the device's clock is well past boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        final Context app = RuntimeEnvironment.getApplication();
        // The current is read through BatteryManager's property, not from the broadcast, so both
        // are set.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, microAmps);
        // Sticky, so later registerReceiver(null, …) calls such as BatteryUtils.isCharging see
        // this reading.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // Lets the app's receivers and background writes run before the caller checks anything.
        settle();
    }

    /** Runs the main looper, its clock and animations too, while the app's executors finish their work. */
    public static void settle() {
        // 15 rounds give 750 ms of looper clock and about 150 ms of real time for the executor
        // threads.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 settles: about 45 s of real sleep and 225 s of looper clock.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) return;
            settle();
        }
        throw new AssertionError("condition not met in time");
    }
}

/*
 * Static helpers that read the charging state from the sticky battery broadcast, convert
 * temperatures, format durations and pick the plug-type icon.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.service.BatteryService;

import java.util.Locale;

public final class BatteryUtils {

    /**
     * Reads the sticky battery broadcast: any plug type means charging power is connected.
     */
    public static boolean isCharging(Context context) {
        final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With a null receiver, registerReceiver only returns the last sticky intent. If none
        // exists, the result counts as not charging, and a missing EXTRA_PLUGGED defaults to 0,
        // which is unplugged.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * Calibration runs inside the monitor service while power is connected.
     */
    public static boolean isCalibrating(Context context) {
        // The static monitoring flag is checked first, so the broadcast is only read while the
        // service is monitoring.
        return BatteryService.monitoring && isCharging(context);
    }

    public static float toFahrenheit(float celsius) {
        // For example, 30 °C gives 30 × 1.8 + 32 = 86 °F.
        return celsius * 1.8f + 32f;
    }

    /**
     * 3725 gives "1h 02m", 65 gives "1m 05s".
     */
    public static String formatDuration(int seconds) {
        // Leftover seconds are dropped once an hour is reached. Locale.US keeps the digits ASCII.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%dh %02dm", seconds / 3600, seconds % 3600 / 60);
        }
        return String.format(Locale.US, "%dm %02ds", seconds / 60, seconds % 60);
    }

    public static int getPlugIcon(int plugType) {
        if (plugType == BatteryManager.BATTERY_PLUGGED_AC) return R.drawable.ic_power_44dp;
        if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) return R.drawable.ic_battery_charging_wireless_outline;
        if (plugType == BatteryManager.BATTERY_PLUGGED_USB) return R.drawable.ic_usb_44dp;
        // Any other plug type, including 0 for unplugged, gets the unknown icon.
        return R.drawable.ic_battery_unknown_44dp;
    }
}

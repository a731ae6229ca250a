/*
 * Keeps the monitoring switch and the running services in step. Each toggle first stores the new
 * state under the "on" preference. Switching on starts BatteryService with the power-connected
 * action if the device is plugged in, or otherwise, on API 26 and later, starts
 * ConnectedMonitorService in the foreground. Switching off sends BatteryService its stop action
 * and, on API 26 and later, also stops ConnectedMonitorService.
 */
package fragments;

import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.service.ConnectedMonitorService;
import com.miromex.chargemonitor.ui.main.MainActivity;

import prefs.PreferenceWriter;
import util.BatteryUtils;

/**
 * The toolbar's monitor switch: stores "on" and starts or stops monitoring.
 */
public class MonitorSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Serves as the Context for the preference write, the plug check and every service start in
     * onCheckedChanged.
     */
    public final MainActivity activity;

    public MonitorSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is written before any service is started or stopped, in both branches.
        PreferenceWriter.putBoolean(PreferenceManager.getDefaultSharedPreferences(activity), "on", isChecked);
        if (isChecked) {
            // Reads the plug state from the sticky battery broadcast, so no receiver has to be
            // registered first.
            if (BatteryUtils.isCharging(activity)) {
                BatteryService.startWithAction(activity, BatteryService.ACTION_POWER_CONNECTED);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below API 26 with no power connected, switching on starts no service at all.
                ConnectedMonitorService.launchForeground(activity);
            }
        } else {
            BatteryService.sendStopAction(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Sends the stop as an action on a start command, so the service itself handles it
                // instead of being stopped by stopService.
                activity.startService(new Intent(activity, ConnectedMonitorService.class).setAction("com.miromex.chargemonitor.ACTION_STOP"));
            }
        }
    }
}

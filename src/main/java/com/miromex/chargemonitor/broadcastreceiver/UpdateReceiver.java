/*
 * Reacts only to this app being replaced by an update. It restarts monitoring and flags the
 * changelog for the next start. If the on preference is true or absent, a charging device whose
 * battery service is not already monitoring gets that service started. Otherwise, on Android 8.0
 * and later, the connected-monitor service is launched in the foreground.
 */
package com.miromex.chargemonitor.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.service.ConnectedMonitorService;

import util.BatteryUtils;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // Start BatteryService or ConnectedMonitorService
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("on", true)) {
                // The monitoring check keeps the service from being started twice. When the device
                // is charging and already monitored, control falls to the else branch and, on API
                // 26+, launches the connected-monitor service instead.
                if (BatteryUtils.isCharging(context) && !BatteryService.monitoring) {
                    BatteryService.startWithAction(context, BatteryService.ACTION_POWER_CONNECTED);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ConnectedMonitorService.launchForeground(context);
                }
            }
            // Show changelog
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("show_changelog_on_start", true)
                    .apply();
        }
    }
}

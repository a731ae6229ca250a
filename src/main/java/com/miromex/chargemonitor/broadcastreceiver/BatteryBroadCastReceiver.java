/*
 * Starts the battery service with its power-connected action when the system reports that power
 * was connected, unless the on preference is false.
 */
package com.miromex.chargemonitor.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miromex.chargemonitor.service.BatteryService;

public class BatteryBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing on key counts as enabled, so monitoring is active before the user ever changes
        // it.
        if (prefs.getBoolean("on", true)) {
            String action = intent.getAction();
            // The null check skips broadcasts without an action; the match ignores case.
            if ((action != null) && action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
                BatteryService.startWithAction(context, BatteryService.ACTION_POWER_CONNECTED);
            }
        }
    }
}

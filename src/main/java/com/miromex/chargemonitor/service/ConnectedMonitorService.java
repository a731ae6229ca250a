/*
 * Foreground service that waits for the device to be plugged in. It shows an ongoing "Plug in
 * monitor" notification and listens for the system power-connected broadcast through a receiver
 * registered in onCreate and removed in onDestroy. On plug-in it starts BatteryService for the
 * charge and stops itself.
 */
package com.miromex.chargemonitor.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.main.MainActivity;

import battery2.NotificationHelper;

public class ConnectedMonitorService extends Service {

    public static final int notificationId = 0;
    /**
     * Lives only between onCreate and onDestroy. On a power connection it hands over to
     * BatteryService, whose start helper also stops this service, and then leaves the foreground.
     */
    public final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                        BatteryService.startChargingService(context);
                        stopSelf();
                        stopForeground(true);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        showPlugInNotification();
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(powerReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tapping the notification opens MainActivity in a fresh task, using request code 0 and
     * FLAG_IMMUTABLE. Id 204 keeps this notification apart from BatteryService's 101.
     */
    public final void showPlugInNotification() {
        Context context = new NotificationHelper(getApplicationContext());
        Intent notificationIntent = new Intent(context, MainActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        notificationIntent.setFlags(flags);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "Connected monitor");

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentText("Plug in monitor");
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_power);
        notificationBuilder.setOngoing(true); // can't be removed
        notificationBuilder.setCategory("service");
        notificationBuilder.setShowWhen(false);

        startForeground(204, notificationBuilder.build());
    }

    /**
     * ACTION_START, sent by launchForeground, posts the notification again, and ACTION_STOP stops
     * the service. Both strings differ from BatteryService's own stop action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.miromex.chargemonitor.ACTION_START":
                        showPlugInNotification();
                        break;
                    case "com.miromex.chargemonitor.ACTION_STOP":
                        stopSelf();
                        stopForeground(true);
                        break;
                }
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Oreo-only entry point. startForegroundService depends on the startForeground call made in
     * onCreate and repeated on ACTION_START.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void launchForeground(Context context) {
        Intent intent = new Intent(context, ConnectedMonitorService.class);
        intent.setAction("com.miromex.chargemonitor.ACTION_START");
        context.startForegroundService(intent);
    }
}

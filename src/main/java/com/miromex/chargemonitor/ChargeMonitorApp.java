package com.miromex.chargemonitor;

import android.app.Application;

import battery2.NotificationHelper;

public class ChargeMonitorApp extends Application {
    public boolean finishActionModeOnStop;

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the Application is set up before it is handed to
        // NotificationHelper.
        super.onCreate();
        // The notification channels exist from the start, so the settings can read them.
        new NotificationHelper(this);
    }
}

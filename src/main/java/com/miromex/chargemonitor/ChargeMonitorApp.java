package com.miromex.chargemonitor;

import android.app.Application;

public class ChargeMonitorApp extends Application {
    public boolean finishActionModeOnStop;
}

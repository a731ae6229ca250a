/*
 * Publishes a BatteryInfo for each battery-changed broadcast while observers are active: onActive
 * registers the receiver and onInactive removes it. Preferences read in the constructor choose the
 * current source and the divider. Each broadcast is converted on a single worker thread and handed
 * to observers on the main thread.
 */
package battery2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import battery.BatteryInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * LiveData that publishes battery info from battery-changed broadcasts.
 */

@SuppressLint("InlinedApi")
public class CalibrationSettings extends LiveData<BatteryInfo> {
    public static final int DEFAULT_STATUS = 0;

    public int currentDivider;
    public boolean useKitKatCurrent;

    public final Context context;

    public final BatteryManager mBatteryManager;
    public final Executor executor;

    public CalibrationSettings(Context context) {
        this.context = context;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // With no stored preference, the KitKat path is chosen only below Lollipop, where
        // BatteryManager has no current properties.
        useKitKatCurrent = settings.getBoolean("KitKatBatteryManager", (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP));
        // On the KitKat path mBatteryManager stays null, and BatteryInfo receives null there.
        mBatteryManager = useKitKatCurrent ? null : (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
        // useKitKatCurrent and currentDivider are read once; a changed preference needs a new instance.
        currentDivider = settings.getInt("currentDivider", 1);

        // One worker thread runs the conversions one at a time in arrival order, keeping the work
        // off the main thread where onReceive runs.
        executor = Executors.newSingleThreadExecutor();
    }


    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BatteryInfo info;
                        if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
                            info = new BatteryInfo(intent, useKitKatCurrent, mBatteryManager, currentDivider);
                        } else {
                            info = new BatteryInfo();
                        }
                        // postValue is required from this worker thread; if several values are
                        // posted before the main thread runs, observers get only the last.
                        postValue(info);
                    }
                });
            }
        }
    };


    @Override
    public void onActive() {
        // The battery broadcast is sticky, so registering delivers the current state at once.
        this.context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onInactive() {
        this.context.unregisterReceiver(batteryReceiver);
    }
}

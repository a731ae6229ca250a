/*
 * Runs as a foreground service for the length of a charge, turning each BatteryInfo reading from a
 * CalibrationSettings LiveData into a stored history row and a series of graph points. A
 * power-connected command loads the preferences and clears per-charge state. The first plugged
 * reading then creates the history row through a blocking task, saves its id in preferences and
 * broadcasts it. Later readings save a point and queue an update that carries only the summary
 * fields that changed. On a first start the same callback also steps through a calibration that
 * picks the current source and divider. Unplugged readings, a disconnect or a failed row creation
 * all end in ensureServiceForeground, which may hand over to ConnectedMonitorService and then
 * sends ACTION_STOP back through onStartCommand.
 */
package com.miromex.chargemonitor.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.ui.AlarmActivity;
import com.miromex.chargemonitor.ui.LogActivity;

import app.async.BatteryDao;
import app.async.ChargeRepository;
import app.async.SumIntsTask;
import app.async.DeleteByIdTask;
import app.async.CountEntriesTask;
import app.async.ItemPutTask;
import app.async.BatchUpdateTask;
import app.async.RangeDeleteTask;
import app.async.BatchQueryTask;
import app.async.BatchInsertTask;
import app.async.BatchDeleteTask;
import app.async.IndexedTask;
import app.async.RowUpdateTask;
import app.async.RangeUpdateTask;

import battery.BatteryInfo;
import battery.GraphPoint;
import battery.HistoryEntry;

import i3.CalibrationCallback;
import prefs.PreferenceWriter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import battery2.CalibrationSettings;
import battery2.LogTarget;
import battery2.CurrentReportWriter;
import battery2.SysfsReader;
import battery2.NotificationHelper;

import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BatteryService extends LifecycleService {

    /**
     * These five action strings are the commands onStartCommand switches on. The two
     * preference-change actions only reload the full-notification or temperature-alarm settings
     * and leave the charge state alone.
     */
    public static final String ACTION_POWER_CONNECTED = "com.miromex.chargemonitor.ACTION_POWER_CONNECTED";
    public static final String ACTION_POWER_DISCONNECTED = "com.miromex.chargemonitor.ACTION_POWER_DISCONNECTED";
    public static final String ACTION_PREFERENCE_CHANGE_NOTIFICATION = "com.miromex.chargemonitor.ACTION_PREFERENCE_CHANGE_NOTIFICATION";
    public static final String ACTION_PREFERENCE_CHANGE_TEMP_ALARM = "com.miromex.chargemonitor.ACTION_PREFERENCE_CHANGE_TEMP_ALARM";
    public static final String ACTION_STOP = "com.miromex.chargemonitor.service.ACTION_STOP";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Every startForeground call in this class uses this id, so each later call replaces the one
     * foreground notification instead of adding another.
     */
    public static final int ID_FOREGROUND_NOTIFICATION = 101;
    /**
     * Values for the EXTRA_MESSAGE extra of the local "new.history.data" broadcast: 66 is sent
     * when calibration finishes, and 99 goes with every id sent by broadcastHistoryId.
     */
    public static final int MESSAGE_NEW_DATA = 66;
    public static final int MESSAGE_STOP_MONITORING = 99;
    /**
     * Its single value 100 is the id given to the notification's pending intent before a history
     * row exists. Once the row id is known, the notification is rebuilt with chargingId instead.
     */
    private static final int ID_GO_TO_GRAPHS[] = {100};
    /**
     * Fallback tone for the full-battery notification when the "notify_tone" preference is unset,
     * kept as the string form of the system default notification URI.
     */
    @SuppressWarnings("deprecation")
    private final static String LEGACY_BATTERY_NOTIFY_TONE = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    private final static int ID_FULL_NOTIFICATION = 104;
    private final static long[] EMPTY_VIBRATE = new long[0];
    /**
     * Static, so it reflects the last command seen by any instance: it is set true on a monitored
     * power connection and false on ACTION_STOP.
     */
    public static boolean monitoring = false;
    /**
     * A value of -1 in percent and startPercent means no reading has arrived for this charge;
     * resetState restores it.
     */
    public int startPercent = -1;
    public int percent = -1;
    public int current;
    public int voltage;
    public int temperature;
    public boolean healthReported = false;
    /**
     * Row id of the current charge in historyRepository. It is -1 after resetState until the first
     * reading of a charge creates the row.
     */
    public int chargingId;
    public CalibrationSettings batteryData;
    public ChargeRepository historyRepository;
    public BatteryDao statsRepository;
    /**
     * Seconds of SystemClock.elapsedRealtime at the first reading of a charge. A value of 0 means
     * no row exists yet, and the observer uses this to choose between creating a row and updating
     * it.
     */
    public long startTime;
    public int pluggedStatus = -1;
    public int maxTemperature;
    public int maxCurrent;
    /**
     * Seconds from startTime until the battery was seen full. Integer.MAX_VALUE after resetState
     * means not yet recorded, which lets the 100 percent check call markFullTime only once per
     * charge.
     */
    public int timeToFull;
    public boolean useKitKatCurrent;
    /**
     * Divider chosen by calibration and saved under "currentDivider". It defaults to 1 and is
     * negative when the summed currents were not positive.
     */
    public int currentDivider;
    /**
     * Lowest current seen during calibration. A first-start connection sets it to 0, so it can
     * only move below zero.
     */
    public int minCurrent;
    public boolean notifyWhenFull;
    /**
     * Thresholds for the full notification. Reaching either one fires it, and fullNotified keeps
     * it to once until the settings are loaded again.
     */
    public int notifyFullPercentage;
    public int notifyFullVoltage;
    public boolean fullNotified;
    /**
     * Set when the alarm activity is started, so the alarm opens only once. Only
     * loadTemperatureAlarm clears it.
     */
    public boolean temperatureAlarmFired;
    public boolean temperatureAlarm;
    /**
     * Bounds in whole degrees, compared with the temperature reading divided by 10.
     */
    public int temperatureHotAlarmValue;
    public int temperatureColdAlarmValue;
    //Booleans to check if new data needs to committed to db
    public boolean maxCurrentChanged = false;
    public boolean maxTemperatureChanged = false;
    // set when timeToFull was recorded but isn't commited to db yet.
    public boolean fullEventPending = false;
    /**
     * Calibration tracker, created on the first reading of a first-start charge. Its state field
     * is both the stage and the percentage rise over startCapacity that triggers the next step.
     */
    public LogTarget calibration;
    public boolean firstStart;
    public NotificationManager notificationManager;
    public SharedPreferences preferences;

    /**
     * Formats the current time with a fixed US-locale pattern (abbreviated month, day, year and a
     * 24-hour clock) for the history row. It returns "?" if formatting throws.
     */
    public static String getTimestamp() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("MMM d yyyy H:mm:ss", Locale.US);
            Date date = new Date();
            return dateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "?";
        }
    }

    /**
     * Stops ConnectedMonitorService, which waits for a plug-in, and then starts this service in
     * the foreground with the power-connected action. Does nothing for a null context. Marked for
     * Oreo because startForegroundService only exists from that level.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void startChargingService(Context context) {
        if (context == null) return;
        context.stopService(new Intent(context, ConnectedMonitorService.class));

        Intent intent = new Intent(context, BatteryService.class);
        intent.setAction(BatteryService.ACTION_POWER_CONNECTED);
        context.startForegroundService(intent);
    }

    /**
     * On Oreo and later a power connection goes through startChargingService, so the waiting
     * service is stopped and a foreground start is used. Every other action, and any action on
     * older releases, uses a plain startService.
     */
    public static void startWithAction(Context context, String action) {
        if (context != null) {
            if (action.equals(BatteryService.ACTION_POWER_CONNECTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startChargingService(context);
            } else {
                context.startService(new Intent(context, BatteryService.class).setAction(action));
            }
        }
    }

    /**
     * Stopping is done by sending ACTION_STOP back through onStartCommand, which stops the service
     * and clears the static monitoring flag.
     */
    public static void sendStopAction(Context context) {
        context.startService(new Intent(context, BatteryService.class).setAction(ACTION_STOP));
    }

    /**
     * Publishes a history id over the local broadcast manager, always tagged with
     * MESSAGE_STOP_MONITORING. It sends -1 when monitoring stops and the new row id when a charge
     * row is created.
     */
    public final void broadcastHistoryId(long id) {
        Intent messageIntent = new Intent("com.miromex.chargemonitor.new.history.data");
        messageIntent.putExtra("historyID", id);
        messageIntent.putExtra(EXTRA_MESSAGE, BatteryService.MESSAGE_STOP_MONITORING);
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
    }

    /**
     * Dispatches on the intent action. START_STICKY lets the system recreate the service with a
     * null intent, which the null checks turn into a no-op.
     */
    @Override
    @SuppressLint("InlinedApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_POWER_CONNECTED: {
                        // The "on" preference defaults to true, so monitoring runs unless the user
                        // turned it off.
                        if (preferences.getBoolean("on", true)) {
                            monitoring = true;
                            // Enters the foreground at once, before the setup below. The pending
                            // intent uses the placeholder id 100 until a row exists.
                            startForegroundNotification(ID_GO_TO_GRAPHS[0]);
                            loadFullNotificationSettings();
                            loadTemperatureAlarm();
                            firstStart = preferences.getBoolean("firstStart", true);
                            // A first start runs calibration, which tracks the lowest current
                            // starting from zero.
                            if (firstStart) {
                                minCurrent = 0;
                            }
                            currentDivider = preferences.getInt("currentDivider", 1);
                            // Without a stored choice, the KitKat current source is used only
                            // below Lollipop.
                            useKitKatCurrent = preferences.getBoolean("KitKatBatteryManager", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
                            // Clearing startTime here makes the next battery reading create a
                            // fresh history row.
                            resetState();
                            break;
                        } else {
                            // startTime 0 means no charge row was created, so the service is
                            // simply stopped. Otherwise control continues into the disconnect case
                            // and the running charge is ended.
                            if (startTime == 0) {
                                ensureServiceForeground();
                                break;
                            }
                        }
                        // monitoring is off while a charge was running: stop it
                    }
                    case ACTION_POWER_DISCONNECTED: {
                        stopMonitoring();
                        break;
                    }
                    // Also reached from sendStopAction, which ensureServiceForeground calls at its
                    // end.
                    case ACTION_STOP: {
                        stopSelf();
                        stopForeground(true);
                        monitoring = false;
                        break;
                    }
                    case ACTION_PREFERENCE_CHANGE_NOTIFICATION: {
                        loadFullNotificationSettings();
                        break;
                    }
                    case ACTION_PREFERENCE_CHANGE_TEMP_ALARM: {
                        loadTemperatureAlarm();
                        break;
                    }
                }
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Serves as the stop path of this service. On Oreo and later it searches only the first three
     * entries returned by getRunningServices for a class name containing "BatteryService". It
     * launches ConnectedMonitorService when the "on" preference is set, and in every case sends
     * ACTION_STOP to itself, so the actual stop happens in onStartCommand.
     */
    public final void ensureServiceForeground() {
        // a service that is no longer in the foreground is put back there before it is stopped
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(3);
            for (ActivityManager.RunningServiceInfo serviceInfo: serviceList) {
                if (serviceInfo.service.getClassName().contains("BatteryService")) {
                    if (!serviceInfo.foreground) {
                        NotificationHelper notificationContext = new NotificationHelper(getApplicationContext());
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationContext.getApplicationContext(), "Battery monitor");
                        notificationBuilder.setContentTitle("");
                        notificationBuilder.setSmallIcon(R.drawable.ic_stat_power);
                        notificationBuilder.setShowWhen(false);
                        notificationBuilder.setOngoing(true); // can't be removed
                        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setCategory("service");
                        startForeground(ID_FOREGROUND_NOTIFICATION, notificationBuilder.build());
                    }
                    break;
                }
            }
            // The plug-in waiter is launched only when monitoring is enabled, so a disabled
            // monitor ends with no service running.
            if (preferences.getBoolean("on", true)) {
                LogActivity.log(this, "BatteryService stop monitoring startForeGroundBatteryConnectedService", 1);
                ConnectedMonitorService.launchForeground(this);
            }
        }
        sendStopAction(this);
    }

    /**
     * commit is synchronous, so "currentlyChargingID" is -1 in storage before listeners hear that
     * the charge ended and before the stop is requested.
     */
    @SuppressLint("ApplySharedPref")
    public final void stopMonitoring() {
        preferences.edit().putLong("currentlyChargingID", -1).commit();
        broadcastHistoryId(-1);
        ensureServiceForeground();
        LogActivity.logWithPreferences(preferences, "stopMonitoring set data base and repositories to null", 1);
    }

    /**
     * Enters the foreground first, then takes both repositories from the database singleton and
     * registers the reading observer on this service's lifecycle.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundNotification(ID_GO_TO_GRAPHS[0]);

        AppDatabase appDatabase = AppDatabase.getInstance(getApplicationContext());
        historyRepository = appDatabase.getGraphRepository();
        statsRepository = appDatabase.getHistoryRepository();

        // Source of BatteryInfo readings. The calibration step later sets its useKitKatCurrent and
        // currentDivider fields directly.
        batteryData = new CalibrationSettings(this);

        // Called when new data from the battery is available
        batteryData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // Each non-null reading is compared field by field with the stored values, so each
                // check below runs only when its field changed.
                if (o != null) {
                    BatteryInfo batteryInfo = (BatteryInfo) o;
                    // A plugged value of 0 ends monitoring through the else branch at the bottom
                    // of this callback.
                    if (batteryInfo.plugged != 0) {
                        if (voltage != batteryInfo.voltage) {
                            voltage = batteryInfo.voltage;
                            // For example, with notifyFullVoltage at 4200 a reading of 4205 shows
                            // the notification if notifyWhenFull is set. fullNotified is set
                            // inside showBatteryFullNotification, not here.
                            if (voltage >= notifyFullVoltage && !fullNotified) {
                                if (notifyWhenFull) showBatteryFullNotification();
                            }
                        }
                        if (current != batteryInfo.current) {
                            current = batteryInfo.current;
                            // A reading of Integer.MAX_VALUE never becomes the maximum;
                            // calibration later tests maxCurrent against that same value.
                            if (current > maxCurrent && current != Integer.MAX_VALUE) {
                                maxCurrent = current;
                                maxCurrentChanged = true;
                            }
                        }
                        if (temperature != batteryInfo.temperature) {
                            temperature = batteryInfo.temperature;
                            // Integer division by 10 truncates, so a reading of 387 becomes 38.
                            // The maximum and both alarm bounds use these whole degrees.
                            int currentTemperatureDegrees = temperature/10;
                            if (currentTemperatureDegrees > maxTemperature) {
                                maxTemperature = currentTemperatureDegrees;
                                maxTemperatureChanged = true;
                            }
                            // Fires above the hot bound or below the cold bound, for example 41
                            // against a hot bound of 40. FLAG_ACTIVITY_NEW_TASK is needed because
                            // the activity is started from a service context.
                            if (temperatureAlarm && (currentTemperatureDegrees > temperatureHotAlarmValue || currentTemperatureDegrees < temperatureColdAlarmValue) && !temperatureAlarmFired) {
                                temperatureAlarmFired = true;
                                Intent intent = new Intent(BatteryService.this, AlarmActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("batteryTemp", currentTemperatureDegrees);
                                startActivity(intent);
                            }
                        }
                        if (percent != batteryInfo.level) {
                            percent = batteryInfo.level;
                            if (percent >= notifyFullPercentage && !fullNotified) {
                                if (notifyWhenFull) showBatteryFullNotification();
                            }
                            // Reaching 100 percent records the full time only while timeToFull
                            // still holds its unset value.
                            if (100 == percent) {
                                if (timeToFull == Integer.MAX_VALUE) {
                                    markFullTime();
                                }
                            }
                        }
                        // A status of 5 (full) marks full time once per service instance;
                        // healthReported is never reset.
                        if (5 == batteryInfo.status && !healthReported) {
                            healthReported = true;
                            markFullTime();
                        }
                        if (pluggedStatus != batteryInfo.plugged) {
                            pluggedStatus = batteryInfo.plugged;
                        }

                        // First reading of a charge: record the start, build the entry with status
                        // 0 and the current maxima, and get its id before any graph point is
                        // saved, since every point carries chargingId.
                        if (startTime == 0) {
                            startTime = (SystemClock.elapsedRealtime() / 1000);
                            startPercent = percent;
                            HistoryEntry.Builder builder = new HistoryEntry.Builder();
                            builder.timestamp = getTimestamp();
                            builder.status = 0;
                            builder.pluggedStatus = pluggedStatus;
                            builder.startPercent = startPercent;
                            builder.maxTemperature = maxTemperature;
                            builder.maxCurrent = maxCurrent;
                            builder.percent = percent;
                            // A full event seen before the row exists is written as timeToFull 0.
                            // The flag is cleared so the update path does not send the event
                            // again.
                            if (fullEventPending) {
                                fullEventPending = false;
                                builder.timeToFull = 0;
                            }
                            HistoryEntry entry = new HistoryEntry(builder);
                            Integer lastId = null;

                            ChargeRepository chargeRepository = historyRepository;
                            CountEntriesTask insertTask = new CountEntriesTask(chargeRepository, entry);
                            // The task runs on a one-off single-thread executor, and future.get
                            // blocks this callback until the id returns. Calling shutdown right
                            // after submit lets that thread end once the task completes.
                            ExecutorService insertService = Executors.newSingleThreadExecutor();
                            Future future = insertService.submit(insertTask);
                            insertService.shutdown();
                            try {
                                lastId = (Integer) future.get();
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }
                            // A null id, whether from an exception or a null result, stops the
                            // service and returns without saving a point or calibrating.
                            if (lastId != null) {
                                chargingId = lastId;
                                // The id is persisted and broadcast, and the foreground
                                // notification is rebuilt so that tapping it leads to this row.
                                preferences.edit().putLong("currentlyChargingID", chargingId).apply();
                                broadcastHistoryId(chargingId);
                                startForegroundNotification(chargingId);
                            } else {
                                Log.i("BatteryService", "Error inserting in database, stopping BatteryService");
                                ensureServiceForeground();
                                return;
                            }
                            saveReading();
                        } else { //commit new readings
                            saveReading();
                            // Elapsed seconds since the start, rounded. For example, 125400 ms
                            // with startTime 100 gives 125.4 - 100 = 25.4, which is stored as 25.
                            long elapsed = SystemClock.elapsedRealtime();
                            int secondsElapsed = Math.round((float) elapsed / 1000 - startTime);

                            ChargeRepository historyRepository = BatteryService.this.historyRepository;
                            // The three flags select one of eight tasks, so each update sends only
                            // the summary fields that changed, plus percent and elapsed seconds.
                            // The tasks run on the repository's executor and are not awaited.
                            if (maxTemperatureChanged) {
                                if (maxCurrentChanged) {
                                    if (fullEventPending) {
                                        Executor executor = historyRepository.executor;
                                        executor.execute(new BatchUpdateTask(historyRepository, chargingId, maxTemperature, maxCurrent, percent, timeToFull, secondsElapsed));
                                    } else {
                                        Executor executor2 = historyRepository.executor;
                                        executor2.execute(new BatchDeleteTask(historyRepository, chargingId, maxTemperature, maxCurrent, percent, secondsElapsed));
                                    }
                                } else if (fullEventPending) {
                                    Executor executor3 = historyRepository.executor;
                                    executor3.execute(new BatchInsertTask(historyRepository, chargingId, maxTemperature, percent, timeToFull, secondsElapsed));
                                } else {
                                    Executor executor4 = historyRepository.executor;
                                    executor4.execute(new RangeUpdateTask(historyRepository, chargingId, maxTemperature, percent, secondsElapsed));
                                }
                            } else if (maxCurrentChanged) {
                                if (fullEventPending) {
                                    Executor executor5 = historyRepository.executor;
                                    executor5.execute(new BatchQueryTask(historyRepository, chargingId, maxCurrent, percent, timeToFull, secondsElapsed));
                                } else {
                                    Executor executor6 = historyRepository.executor;
                                    executor6.execute(new RangeDeleteTask(historyRepository, chargingId, maxCurrent, percent, secondsElapsed));
                                }
                            } else if (fullEventPending) {
                                Executor executor7 = historyRepository.executor;
                                executor7.execute(new RowUpdateTask(historyRepository, chargingId, percent, timeToFull, secondsElapsed));
                            } else {
                                Executor executor8 = historyRepository.executor;
                                executor8.execute(new IndexedTask(historyRepository, chargingId, percent, secondsElapsed));
                            }
                            // Cleared after queuing so that each change is sent once; a later rise
                            // sets the flags again.
                            maxTemperatureChanged = false;
                            maxCurrentChanged = false;
                            fullEventPending = false;
                        }
                        if (firstStart) {
                            if (calibration == null) {
                                CalibrationCallback callback = new CalibrationCallback(BatteryService.this);
                                calibration = new LogTarget(startPercent, callback);
                            }
                            // The rise is measured from the tracker's startCapacity. For example,
                            // startCapacity 40 and percent 43 give 3, which meets a state of 3; a
                            // state of 6 needs 46 and a state of 15 needs 55.
                            int batteryChargeIncrease = percent - calibration.startCapacity;
                            if (current < minCurrent) {
                                minCurrent = current;
                            }
                            if (batteryChargeIncrease >= calibration.state) {
                                int tCurrent = maxCurrent;
                                int tMin = minCurrent;
                                int tVolt = voltage;
                                // Stage 3 checks the current. If maxCurrent and minCurrent are
                                // both still 0, every current so far was 0, so the row is deleted
                                // and the KitKat source is chosen and stored before moving to
                                // stage 6. A value of Integer.MAX_VALUE hands over to the sysfs
                                // reader through the callback. Any other value goes straight to
                                // the final stage 15.
                                if (calibration.state == 3) {
                                    String logData = "Calibration in progress\n" +
                                            "Battery capacity start : " + calibration.startCapacity + "%\n" +
                                            "Battery capacity now: " + (calibration.startCapacity + 3) + "%\n" +
                                            "Voltage: " + tVolt + "mV\n" +
                                            "Current: " + current;
                                    calibration.log(logData);
                                    if (tCurrent == 0 && tMin == 0) {
                                        CalibrationCallback callback = (CalibrationCallback) calibration.callback;
                                        BatteryService batteryService = callback.service;
                                        ChargeRepository chargeRepository = batteryService.historyRepository;
                                        // The delete task takes chargingId before resetState sets
                                        // it to -1, so this order matters. Because resetState also
                                        // clears startTime, the next reading creates a new row
                                        // measured with the KitKat source.
                                        chargeRepository.executor.execute(new DeleteByIdTask(chargeRepository, batteryService.chargingId));
                                        callback.service.resetState();
                                        PreferenceWriter.putBoolean(callback.service.preferences, "KitKatBatteryManager", true);
                                        callback.service.useKitKatCurrent = true;
                                        callback.service.batteryData.useKitKatCurrent = true;
                                        calibration.state = 6;
                                        logData = "Changing to KitKatBatteryManager ";
                                        LogActivity.logWithPreferences(((CalibrationCallback) calibration.callback).service.preferences, logData, 0);
                                    } else if (tCurrent == Integer.MAX_VALUE) {
                                        ((CalibrationCallback) calibration.callback).prepare();
                                        final File battery = new File("sys/class/power_supply/battery/");
                                        new SysfsReader("sys/class/power_supply/battery/", new CurrentReportWriter(calibration, battery));
                                    } else {
                                        calibration.state = 15;
                                    }
                                } else if (calibration.state == 6) {
                                    if (tCurrent == Integer.MAX_VALUE) {
                                        ((CalibrationCallback) calibration.callback).prepare();
                                        final File battery = new File("sys/class/power_supply/battery/");
                                        new SysfsReader("sys/class/power_supply/battery/", new CurrentReportWriter(calibration, battery));
                                    } else {
                                        calibration.state = 15;
                                        calibration.log("Calibrating...\nCapacityNow: " + (calibration.startCapacity + 6) + "%");
                                    }
                                } else {
                                    // Final stage: firstStart is cleared in memory and in
                                    // preferences, so calibration does not run on later charges,
                                    // and then the divider is chosen.
                                    CalibrationCallback callback = (CalibrationCallback) calibration.callback;
                                    callback.service.firstStart = false;
                                    PreferenceWriter.putBoolean(callback.service.preferences, "firstStart", false);
                                    int historyId = callback.service.chargingId;
                                    LogTarget tracker = callback.service.calibration;
                                    BatteryDao statsRepository = callback.service.statsRepository;

                                    // Blocks on a one-off executor for SumIntsTask over this
                                    // charge's id. A failure counts as 0, which is logged and
                                    // treated as not positive.
                                    SumIntsTask computeTask = new SumIntsTask(statsRepository, historyId);
                                    Future computeResult = Executors.newSingleThreadExecutor().submit(computeTask);
                                    int totalCurrents;
                                    try {
                                        totalCurrents = (Integer) computeResult.get();
                                    } catch (InterruptedException | ExecutionException e) {
                                        e.printStackTrace();
                                        totalCurrents = 0;
                                    }
                                    int tDivide = callback.service.maxCurrent;
                                    int tMinCurrent = callback.service.minCurrent;
                                    if (totalCurrents == 0) {
                                        LogActivity.logWithPreferences(((CalibrationCallback) tracker.callback).service.preferences,
                                                "Calibration error**** getCorrectedCurrentDivider: totalCurrents == 0****", 0);
                                    }
                                    // When the total is not positive, the minimum current is used
                                    // and the divider starts at -1, so the quotient below is
                                    // positive. For example, minCurrent -2400000 over -1 gives
                                    // 2400000.
                                    boolean currentPositive = totalCurrents > 0;
                                    int tDivider;
                                    if (!currentPositive) {
                                        tDivide = tMinCurrent;
                                        tDivider = -1;
                                    } else {
                                        tDivider = 1;
                                    }
                                    // Quotients above 6000 are scaled down. With "userRecalibrate"
                                    // set (it is cleared here), the divider grows tenfold until
                                    // the quotient is at most 6000: 1500000 goes to 150000, then
                                    // 15000, then 1500 with divider 1000. Without it, the divider
                                    // is multiplied by 1000 in one step.
                                    if (tDivide / tDivider > 6000) {
                                        boolean tRecalibrate = false;
                                        CalibrationCallback recalibrateCallback = (CalibrationCallback) tracker.callback;
                                        if (recalibrateCallback.service.preferences.getBoolean("userRecalibrate", false)) {
                                            PreferenceWriter.putBoolean(recalibrateCallback.service.preferences, "userRecalibrate", false);
                                            tRecalibrate = true;
                                        }
                                        if (tRecalibrate) {
                                            do {
                                                tDivider *= 10;
                                            } while (tDivide / tDivider > 6000);
                                        } else {
                                            tDivider *= 1000;
                                        }
                                    }

                                    String logData = "Calibration has finished\n" +
                                            "Battery capacity: " + (tracker.startCapacity + 15) + "%\n" +
                                            "useKitKatCurrent: " + ((CalibrationCallback) tracker.callback).service.useKitKatCurrent + "\n" +
                                            "currentDivider: " + tDivider + "\n" +
                                            "Current is positive: " + currentPositive + "\n" +
                                            "Maximum current: " + (tDivide / tDivider) + "mA\n";
                                    tracker.log(logData);

                                    callback.service.currentDivider = tDivider;
                                    BatteryService service = callback.service;
                                    // A divider of 1 changes nothing here. Any other divider is
                                    // passed to the reading source and to both repository calls,
                                    // applied to maxCurrent and saved, so later charges load it.
                                    if (service.currentDivider != 1) {
                                        service.batteryData.currentDivider = service.currentDivider;

                                        service.statsRepository.getCountSync(service.currentDivider);

                                        service.historyRepository.getValueSync(service.currentDivider);

                                        // A positive divider scales maxCurrent and a negative one
                                        // scales minCurrent; for example, -2400000 / -1000 gives
                                        // 2400. Setting maxCurrentChanged makes the next reading
                                        // write this value to the row.
                                        service.maxCurrent = (service.currentDivider > 0 ? service.maxCurrent : service.minCurrent)/service.currentDivider;
                                        service.maxCurrentChanged = true;

                                        service.preferences.edit().putInt("currentDivider", service.currentDivider).apply();
                                    }

                                    // Sends MESSAGE_NEW_DATA so listeners know stored data may
                                    // have changed after calibration.
                                    Intent messageIntent = new Intent("com.miromex.chargemonitor.new.history.data");
                                    messageIntent.putExtra(EXTRA_MESSAGE, MESSAGE_NEW_DATA);
                                    LocalBroadcastManager.getInstance(service).sendBroadcast(messageIntent);
                                }
                            }
                        }
                    } else {
                        LogActivity.logWithPreferences(preferences, "BatteryService not plugged in, stopping battery monitor service", 1);
                        stopMonitoring();
                    }
                }
            }
        });
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Stores one graph point under chargingId, holding the seconds since startTime and the latest
     * readings. The put runs on the cache executor and is not awaited.
     */
    public final void saveReading() {
        int timeOffset = (int) (SystemClock.elapsedRealtime() / 1000 - startTime);
        GraphPoint reading = new GraphPoint(timeOffset, percent, current, voltage, temperature, chargingId);
        BatteryDao batteryDao = statsRepository;
        batteryDao.cache.executor.execute(new ItemPutTask(batteryDao, reading));
    }

    /**
     * Sets fullNotified first, so even without a NotificationManager it is not attempted again
     * until the settings reload. The fixed id 104 makes a repeat replace the earlier notification,
     * and the tap intent is built from chargingId.
     */
    public final void showBatteryFullNotification() {
        fullNotified = true;
        int id = chargingId;
        String notificationMessage = "at " + percent + "% " + voltage + "mV";
        if (notificationManager != null) {
            NotificationHelper notificationContext = new NotificationHelper(getApplicationContext());
            NotificationManager nmgr = notificationManager;
            PendingIntent pendingIntent = notificationContext.buildPendingIntent(id);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(notificationContext);
            String notifyTone = sp.getString("notify_tone", LEGACY_BATTERY_NOTIFY_TONE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationContext.getApplicationContext(), "Battery full");

            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle("Battery");
            notificationBuilder.setContentText(notificationMessage);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_power);
            notificationBuilder.setShowWhen(true);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setAutoCancel(true); // remove when user taps
            notificationBuilder.setTicker("Battery " + notificationMessage);
            // setSound also leaves the stream choice to the notification audio attributes.
            notificationBuilder.setSound(Uri.parse(notifyTone));
            // The empty vibration pattern is set only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setVibrate(EMPTY_VIBRATE);
            }
            nmgr.notify(ID_FULL_NOTIFICATION, notificationBuilder.build());
        }
    }

    /**
     * Builds the ongoing foreground notification, whose tap intent NotificationHelper builds from
     * the given id: 100 before a row exists and chargingId after. Reusing
     * ID_FOREGROUND_NOTIFICATION replaces the earlier notification.
     */
    public final void startForegroundNotification(
                                             int id) {
        // set pending intent leading to main activity for when notification is pressed
        NotificationHelper notificationContext = new NotificationHelper(getApplicationContext());
        String notificationMessage = getString(R.string.notification_show_graph);
        PendingIntent pendingIntent = notificationContext.buildPendingIntent(id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationContext.getApplicationContext(), "Battery monitor");

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle("Monitor battery charge");
        notificationBuilder.setContentText(notificationMessage);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_power);
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setOngoing(true); // can't be removed
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setAutoCancel(true); // remove when user taps
        // Notification.CATEGORY_SERVICE exists only from Lollipop, hence this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        }

        startForeground(ID_FOREGROUND_NOTIFICATION, notificationBuilder.build());
    }

    /**
     * Resets per-charge values to their "no data" markers: -1 for percent, startPercent,
     * pluggedStatus and chargingId, Integer.MAX_VALUE for timeToFull, and 0 for the rest.
     * minCurrent, firstStart, calibration and the notification and alarm flags are kept, so
     * calibration carries across a restarted row.
     */
    public final void resetState() {
        maxCurrent = 0;
        maxTemperature = 0;
        startTime = 0;
        percent = -1;
        startPercent = -1;
        current = 0;
        voltage = 0;
        temperature = 0;
        pluggedStatus = -1;
        timeToFull = Integer.MAX_VALUE;
        chargingId = -1;
        maxCurrentChanged = false;
        maxTemperatureChanged = false;
        fullEventPending = false;

    }

    /**
     * Runs at each monitored connection and on the notification preference action. Stored values
     * at or below the resource minimum are replaced by 200 percent or 9999 mV, which are also the
     * defaults, so lower readings cannot reach that threshold. fullNotified is cleared only when
     * the feature is on.
     */
    public final void loadFullNotificationSettings() {
        notifyWhenFull = preferences.getBoolean("notifyWhenFull", false);
        if (notifyWhenFull) {
            notifyFullPercentage = preferences.getInt("notifyFullPercentage", 200);
            if (notifyFullPercentage <= getResources().getInteger(R.integer.capacity_min_limit)) {
                notifyFullPercentage = 200;
            }
            notifyFullVoltage = preferences.getInt("notifyFullVoltage", 9999);
            if (notifyFullVoltage <= getResources().getInteger(R.integer.voltage_min_limit)) {
                notifyFullVoltage = 9999;
            }
            fullNotified = false;
        }
    }

    /**
     * The defaults are 100 and 0 degrees. Clearing temperatureAlarmFired lets the alarm fire again
     * after a settings change or a new connection.
     */
    public final void loadTemperatureAlarm() {
        temperatureAlarm = preferences.getBoolean("temperatureAlarm", false);
        if (temperatureAlarm) {
            temperatureHotAlarmValue = preferences.getInt("temperatureHotAlarmValue", 100);
            temperatureColdAlarmValue = preferences.getInt("temperatureColdAlarmValue", 0);
            temperatureAlarmFired = false;
        }
    }

    /**
     * Full time is measured in seconds since startTime; for example, startTime 1000 and an uptime
     * of 4600 s give 3600. fullEventPending makes the next reading send this value with its update
     * task.
     */
    public final void markFullTime() {
        timeToFull = (int) ((SystemClock.elapsedRealtime() / 1000) - startTime);
        fullEventPending = true;
    }
}

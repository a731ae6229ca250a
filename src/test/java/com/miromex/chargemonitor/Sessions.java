package com.miromex.chargemonitor;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.service.BatteryService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.async.BatteryDao;
import app.async.ChargeRepository;
import app.async.CountEntriesTask;
import app.async.ItemPutTask;
import app.async.RangeDeleteTask;
import battery.GraphPoint;
import battery.HistoryEntry;

/** Charge sessions put in the database as BatteryService records them. */
public final class Sessions {
    private Sessions() {
    }

    /**
     * A fresh database for each test: the app keeps it, and its repositories, in static fields. So
     * do the local broadcast manager, which would reach the windows of earlier tests, and the view
     * model factory, which would hand the view models an earlier test's application, and the file
     * provider, which keeps an earlier test's cache folder.
     */
    public static void reset() {
        AppDatabase.instance = null;
        ChargeRepository.instance = null;
        BatteryDao.instance = null;
        // monitoring is static too. Left true, it would make isCalibrating report true in the next
        // test.
        BatteryService.monitoring = false;
        try {
            // These are private library fields, reached by reflection. A renamed field fails here
            // with an AssertionError.
            for (Field singleton : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"),
                    ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance")}) {
                singleton.setAccessible(true);
                singleton.set(null, null);
            }
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T> T off(Callable<T> task) throws Exception {
        // get() blocks until the task ends and wraps its exception in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    /** A finished session with a reading a minute, its level rising evenly from start to end. */
    public static int record(String name, int plugged, int maxTemp, int maxCurrent, int start, int end, int seconds) throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ChargeRepository history = db.getGraphRepository();
        HistoryEntry.Builder builder = new HistoryEntry.Builder();
        builder.timestamp = name;
        builder.pluggedStatus = plugged;
        builder.maxTemperature = maxTemp;
        builder.startPercent = start;
        // The level starts at start. RangeDeleteTask below is passed the max current, end level
        // and seconds.
        builder.percent = start;
        int id = (Integer) off(new CountEntriesTask(history, new HistoryEntry(builder)));
        // All writes of a session run in one task on one background thread.
        off(() -> {
            new RangeDeleteTask(history, id, maxCurrent, end, seconds).run();
            // One reading per minute, t from 0 to seconds / 60 inclusive, with integer
            // interpolation. Start 10, end 20 and 600 s give levels 10, 11, … 20. Voltage rises 10
            // mV a minute, and the temperature is stored in tenths.
            for (int t = 0; t <= seconds / 60; t++) {
                new ItemPutTask(db.getHistoryRepository(), new GraphPoint(t * 60, start + (end - start) * t * 60 / seconds,
                        maxCurrent, 3900 + t * 10, maxTemp * 10, id)).run();
            }
            return null;
        });
        return id;
    }
}

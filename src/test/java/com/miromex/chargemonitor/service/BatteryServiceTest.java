/*
 * Each test resets the static state, starts BatteryService through Robolectric's service
 * controller with the power-connected action, and feeds it battery readings with Battery.report.
 * Battery.await then polls until the service's background work lands. The tests check database
 * rows, preferences, notifications, started activities and started services. Preferences set
 * before plugIn() choose the path taken: with firstStart left unset the service calibrates its
 * current divider, and the alarm and full-charge keys turn on those checks.
 */
package com.miromex.chargemonitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.miromex.chargemonitor.Battery;
import com.miromex.chargemonitor.Sessions;
import com.miromex.chargemonitor.broadcastreceiver.UpdateReceiver;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.ui.AlarmActivity;
import com.miromex.chargemonitor.ui.graphs.BatteryGraphActivity;
import com.miromex.chargemonitor.ui.graphs.LiveBatteryGraphActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import app.async.BatteryDao;
import app.async.ChargeRepository;
import battery.GraphPoint;
import battery.HistoryEntry;
import battery2.NotificationHelper;

/** The monitor service as the system runs it: started on plug-in, fed by battery broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clears the static database and the monitoring flag left by an earlier test.
        Sessions.reset();
    }

    /**
     * Creates the service, then delivers one start command with flags 0 and start id 1, as the
     * system would. The instance is returned so its fields can be read.
     */
    private BatteryService plugIn() {
        ServiceController<BatteryService> controller = Robolectric.buildService(BatteryService.class,
                new Intent(app, BatteryService.class).setAction(BatteryService.ACTION_POWER_CONNECTED));
        return controller.create().startCommand(0, 1).get();
    }

    static HistoryEntry row(int id) throws Exception {
        ChargeRepository history = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getGraphRepository();
        // Runs off the main thread for Room, and returns null once the row is gone.
        return Sessions.off(() -> history.arrayDao.findById(id));
    }

    @Test
    public void recordsAChargeFromPlugInToUnplug() throws Exception {
        // With firstStart false the service skips calibration, which
        // firstChargeCalibratesTheCurrentDivider shows happens otherwise.
        prefs.edit().putBoolean("firstStart", false).apply();
        BatteryService service = plugIn();
        assertTrue(BatteryService.monitoring);
        Notification monitor = shadowOf(service).getLastForegroundNotification();
        assertEquals("Monitor battery charge", shadowOf(monitor).getContentTitle());

        Battery.report(50, BatteryManager.BATTERY_PLUGGED_USB, 300, 3900, BatteryManager.BATTERY_STATUS_CHARGING, -900000);
        // The session row is created asynchronously after the first reading, so its id is polled
        // for.
        Battery.await(() -> service.chargingId > 0);
        int id = service.chargingId;
        assertEquals(id, prefs.getLong("currentlyChargingID", -1));
        Battery.report(51, BatteryManager.BATTERY_PLUGGED_USB, 320, 3950, BatteryManager.BATTERY_STATUS_CHARGING, -1100000);
        BatteryDao graph = AppDatabase.getInstance(app).getHistoryRepository();
        // Waits for both the updated end level and the second reading, since they are written
        // separately.
        Battery.await(() -> row(id).getEndLevel() == 51 && graph.getItemsSync(id).size() == 2);
        HistoryEntry session = row(id);
        assertEquals(50, session.getStartLevel());
        // The highest temperature reported is 320 tenths, stored as 32 °C.
        assertEquals(32, session.getMaxTemp());
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, session.getPlugType());
        List<GraphPoint> readings = graph.getItemsSync(id);
        assertEquals(51, readings.get(1).capacity);
        assertEquals(3950f, readings.get(1).voltage, 0f);

        // Plugged 0 with discharging status ends the session. Monitoring then passes to
        // ConnectedMonitorService.
        Battery.report(51, 0, 320, 3950, BatteryManager.BATTERY_STATUS_DISCHARGING, 300000);
        assertEquals("unplugging ends the session", -1, prefs.getLong("currentlyChargingID", 0));
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(ConnectedMonitorService.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notifiesWhenTheBatteryReachesTheSetLevel() {
        prefs.edit().putBoolean("firstStart", false).putBoolean("notifyWhenFull", true).putInt("notifyFullPercentage", 80).apply();
        plugIn();
        // One percent short of the set level, so notification 104 must not exist yet.
        Battery.report(79, BatteryManager.BATTERY_PLUGGED_AC, 300, 4100, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(manager).getNotification(104));
        Battery.report(80, BatteryManager.BATTERY_PLUGGED_AC, 300, 4150, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        Notification full = shadowOf(manager).getNotification(104);
        assertNotNull(full);
        // The text carries the level and voltage of the report that reached 80%.
        assertEquals("at 80% 4150mV", shadowOf(full).getContentText());
    }

    @Test
    public void opensTheAlarmWhenTheBatteryIsTooHot() {
        prefs.edit().putBoolean("firstStart", false).putBoolean("temperatureAlarm", true)
                .putInt("temperatureHotAlarmValue", 40).putInt("temperatureColdAlarmValue", 5).apply();
        plugIn();
        // 390 tenths is 39.0 °C, below the 40 °C limit, so no activity starts.
        Battery.report(60, BatteryManager.BATTERY_PLUGGED_AC, 390, 4100, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        Battery.report(61, BatteryManager.BATTERY_PLUGGED_AC, 455, 4100, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // 455 tenths is 45.5 °C, and the extra carries the whole-degree 45.
        assertEquals(45, alarm.getIntExtra("batteryTemp", 0));
    }

    @Test
    public void firstChargeCalibratesTheCurrentDivider() throws Exception {
        // firstStart is not set and defaults to true, so this charge runs calibration.
        BatteryService service = plugIn();
        int[] levels = {40, 43, 46, 55};
        for (int level : levels) {
            // 1,500,000 µA at every reading. With the found divider of 1000 this gives the 1500 mA
            // maximum checked below.
            Battery.report(level, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 1500000);
            Battery.await(() -> service.chargingId > 0);
        }
        Battery.await(() -> !prefs.getBoolean("firstStart", true));
        // The default of 1 would show that no divider had been stored.
        assertEquals(1000, prefs.getInt("currentDivider", 1));
        int id = service.chargingId;
        Battery.await(() -> row(id).getMaxCurrent() == 1500);
        assertTrue(prefs.getString("log0", "").contains("Calibration has finished"));
    }

    @Test
    public void calibrationSwitchesReaderWhenTheBatteryManagerGivesNoCurrent() throws Exception {
        BatteryService service = plugIn();
        // A zero current from BatteryManager makes the service switch to the other reader on the
        // next reading.
        Battery.report(40, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 0);
        Battery.await(() -> service.chargingId > 0);
        int first = service.chargingId;
        Battery.report(43, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 0);
        Battery.await(() -> prefs.getBoolean("KitKatBatteryManager", false));
        assertTrue(service.useKitKatCurrent);
        assertTrue(prefs.getString("log0", "").contains("Changing to KitKatBatteryManager"));
        // The session started under the old reader is deleted, while calibration stays unfinished.
        Battery.await(() -> row(first) == null);
        assertTrue("calibration goes on", prefs.getBoolean("firstStart", true));
    }

    @Test
    public void restartsMonitoringAfterAnUpdate() {
        // The device reports charging before the update broadcast, so the receiver restarts
        // monitoring.
        Battery.report(30, BatteryManager.BATTERY_PLUGGED_USB, 300, 3900, BatteryManager.BATTERY_STATUS_CHARGING, 500000);
        new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        assertEquals(BatteryService.ACTION_POWER_CONNECTED, started.getAction());
        assertTrue(prefs.getBoolean("show_changelog_on_start", false));
    }

    @Test
    public void theNotificationOpensThatSessionsGraph() {
        // Session 7 is stored as the current charge, so its pending intent opens the live graph.
        // Session 3 is not current and opens the past-session graph.
        prefs.edit().putLong("currentlyChargingID", 7).apply();
        PendingIntent live = new NotificationHelper(app).buildPendingIntent(7);
        Intent opened = shadowOf(live).getSavedIntent();
        assertEquals(LiveBatteryGraphActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("graphID", 0));
        Intent past = shadowOf(new NotificationHelper(app).buildPendingIntent(3)).getSavedIntent();
        assertEquals(BatteryGraphActivity.class.getName(), past.getComponent().getClassName());
    }
}

/*
 * Robolectric tests of MainActivity, each starting it from chosen default preferences and, where
 * needed, a reported battery state. They check dialogs, pager pages, the info page's text, the
 * monitor switch's service intents, the menu and how the window answers local broadcasts. setUp
 * fetches the default SharedPreferences and calls Sessions.reset before every test. Tests write
 * keys there before calling start, which builds the activity and then calls Battery.settle. send
 * broadcasts a message code on the "new.history.data" action with at most one boolean extra, and
 * every test but the first sets firstStart to false before launching.
 */
package com.miromex.chargemonitor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miromex.chargemonitor.Battery;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.Sessions;
import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.service.ConnectedMonitorService;
import com.miromex.chargemonitor.ui.help_feedback.HelpFeedbackActivity;
import com.miromex.chargemonitor.ui.preference.PreferenceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ui.main.FirstTimeHistoryFragment;

/** The main window, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards; only the power-supply
     * test uses it, to hold the files the detail screen reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Tests write keys here before building an activity, so the activity can read them when it is
     * created.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Sessions.reset();
    }

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible; callers
     * assert only after Battery.settle has also returned.
     */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Battery.settle();
        return activity;
    }

    /**
     * Trims both ends so whitespace around the shown text does not break equality checks; an id
     * absent under root gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /**
     * The boolean extra is added only when a key is given, so send(99, null, false) carries the
     * code alone. LocalBroadcastManager.sendBroadcast queues delivery on the main thread instead
     * of calling receivers at once, so the settle step comes before any caller asserts.
     */
    static void send(int message, String extra, boolean value) {
        Intent intent = new Intent("com.miromex.chargemonitor.new.history.data").putExtra("message", message);
        if (extra != null) intent.putExtra(extra, value);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        Battery.settle();
    }

    /**
     * With no firstStart key stored, the first launch must show the setup dialog, the example
     * history page and just two pager pages.
     */
    @Test
    public void firstStartShowsTheSetupDialogAndTheExamples() {
        MainActivity activity = start();
        assertTrue(activity.setupDialog.isDialogShowing());
        assertTrue(activity.historyFragment instanceof FirstTimeHistoryFragment);
        assertEquals(2, activity.pagerAdapter.getCount());
        activity.finish();

        // With firstStart off and the changelog flag on, the next launch shows the changelog and
        // the real history list.
        prefs.edit().putBoolean("firstStart", false).putBoolean("show_changelog_on_start", true).apply();
        MainActivity later = start();
        assertTrue(later.changelogDialog.isDialogShowing());
        // Read with a default of true, so this passes only if the activity stored false rather
        // than removing the key.
        assertFalse(prefs.getBoolean("show_changelog_on_start", true));
        assertTrue(later.historyFragment instanceof HistoryFragment);
    }

    @Test
    public void theInfoPageShowsTheBattery() throws Exception {
        // With a divider of 1000, the reported 1250000 appears as 1250mA (1250000 / 1000), and the
        // reported 315 as 31.5°C, in tenths of a degree, as the checks below show.
        prefs.edit().putBoolean("firstStart", false).putInt("currentDivider", 1000).apply();
        Battery.report(67, BatteryManager.BATTERY_PLUGGED_USB, 315, 4100, BatteryManager.BATTERY_STATUS_CHARGING, 1250000);
        MainActivity activity = start();
        View info = activity.infoFragment.getView();
        // Polls until the current's text has appeared, then reads every other field once.
        Battery.await(() -> text(info, R.id.info_current_value_textview).equals("1250mA"));
        assertEquals("4100mV", text(info, R.id.info_voltage_value_textview));
        assertEquals("67%", text(info, R.id.info_battery_current_level_textview));
        assertEquals("USB charging", text(info, R.id.info_power_value_textview));
        assertEquals("1250mA", text(info, R.id.info_current_value_textview));
        assertEquals("31.5°C", text(info, R.id.info_temperature_value_textview));
        assertEquals("Good", text(info, R.id.info_health_value_textview));
        assertEquals("Li-ion", text(info, R.id.info_technology_value_textview));

        // Message 111 with fahrenheit true switches the unit; the next report of 320 is 32.0°C,
        // shown as 89.6°F (32.0 × 9 / 5 + 32).
        send(111, "fahrenheit", true);
        Battery.report(67, BatteryManager.BATTERY_PLUGGED_USB, 320, 4100, BatteryManager.BATTERY_STATUS_CHARGING, 1250000);
        Battery.await(() -> text(info, R.id.info_temperature_value_textview).equals("89.6°F"));

        // A sticky battery broadcast with EXTRA_PRESENT false must bring up the not-present layout
        // on the info page.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, false));
        Battery.await(() -> info.findViewById(R.id.info_battery_not_present_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMonitorSwitchStopsAndStartsMonitoring() {
        prefs.edit().putBoolean("firstStart", false).apply();
        Battery.report(50, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        MainActivity activity = start();
        SwitchCompat monitor = activity.toolbar.findViewById(R.id.monitor_switch);
        assertTrue(monitor.isChecked());
        while (shadowOf(app).getNextStartedService() != null) ;
        // The started-service queue was drained just above, so the intents read next come from the
        // switch change. getNextStartedService removes them in start order, so BatteryService's
        // stop comes before ConnectedMonitorService's.
        monitor.setChecked(false);
        assertFalse(prefs.getBoolean("on", true));
        assertEquals(BatteryService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        Intent waiter = shadowOf(app).getNextStartedService();
        assertEquals(ConnectedMonitorService.class.getName(), waiter.getComponent().getClassName());
        assertEquals("com.miromex.chargemonitor.ACTION_STOP", waiter.getAction());
        // Turning the switch back on stores true again and starts BatteryService with the
        // power-connected action.
        monitor.setChecked(true);
        assertTrue(prefs.getBoolean("on", false));
        assertEquals(BatteryService.ACTION_POWER_CONNECTED, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void theMenuOpensSettingsAndHelpAndTheHistoryItemsFollowThePage() {
        prefs.edit().putBoolean("firstStart", false).apply();
        MainActivity activity = start();
        // Each menu click starts an activity; getNextStartedActivity removes the intent it
        // returns, so the second check sees only the help screen.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_help_feedback);
        assertEquals(HelpFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The sort item is off on the first page; it is on, as is the clean-history item, once
        // page 1 is current.
        assertFalse(activity.sortItem.isEnabled());
        activity.viewPager.setCurrentItem(1);
        Battery.settle();
        assertTrue(activity.sortItem.isEnabled());
        assertTrue(activity.cleanHistoryItem.isEnabled());
    }

    @Test
    public void theHelpButtonShowsThePagesHelp() {
        prefs.edit().putBoolean("firstStart", false).apply();
        MainActivity activity = start();
        // On the first page only the snackbar's presence is checked; on page 1 its text must begin
        // with the history hint.
        activity.helpFab.performClick();
        Battery.settle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbar);
        activity.viewPager.setCurrentItem(1);
        Battery.settle();
        activity.helpFab.performClick();
        Battery.settle();
        snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().startsWith("Click item to see graph"));

        // Message 333 with isFabVisible false must hide the button as GONE, not merely INVISIBLE.
        send(333, "isFabVisible", false);
        assertEquals(View.GONE, activity.helpFab.getVisibility());
    }

    @Test
    public void thePowerSupplyPageListsItsEntriesAndOpensTheirFiles() throws Exception {
        // With rawinfo on, the pager has three pages, and the test moves to index 2 before reading
        // rawFragment.
        prefs.edit().putBoolean("firstStart", false).putBoolean("rawinfo", true).apply();
        MainActivity activity = start();
        assertEquals(3, activity.pagerAdapter.getCount());
        activity.viewPager.setCurrentItem(2);
        Battery.settle();
        View page = activity.rawFragment.getView();
        Battery.await(() -> activity.rawFragment.recyclerView.getAdapter() != null);

        // A made-up power-supply directory holds two files, each one line ending in a newline. The
        // detail screen gets the path with a trailing slash in the "directory" extra. It must show
        // the values one per line and the file names in the same order.
        File supply = folder.newFolder("battery");
        Files.write(new File(supply, "capacity").toPath(), "67\n".getBytes());
        Files.write(new File(supply, "status").toPath(), "Charging\n".getBytes());
        RawDetailActivity detail = Robolectric.buildActivity(RawDetailActivity.class,
                new Intent(app, RawDetailActivity.class).putExtra("directory", supply + "/")).setup().get();
        Battery.await(() -> text(detail.getWindow().getDecorView(), R.id.raw_value_textview).equals("67\nCharging"));
        assertEquals("capacity\nstatus", text(detail.getWindow().getDecorView(), R.id.raw_file_textview_textview));
    }

    /**
     * Runs the message codes in turn on one activity. 99 sets the history list's session from
     * historyID, 111 the unit, 222 makes the pager follow rawinfo, 333 the help button, 66 the
     * history page from firstStart, and 77 an error snackbar.
     */
    @Test
    public void theLocalMessagesChangeTheWindow() {
        prefs.edit().putBoolean("firstStart", false).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Battery.settle();
        HistoryFragment history = (HistoryFragment) activity.historyFragment;

        send(99, null, false);
        // Sent directly because send only attaches boolean extras; historyID travels as a long.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.miromex.chargemonitor.new.history.data").putExtra("message", 99).putExtra("historyID", 5L));
        Battery.settle();
        assertEquals(5, history.adapter.currentSessionId);

        send(111, "fahrenheit", true);
        assertTrue(history.adapter.fahrenheit);

        // The preference is written first, and message 222 then makes the pager show three pages.
        prefs.edit().putBoolean("rawinfo", true).apply();
        send(222, null, false);
        assertEquals(3, activity.pagerAdapter.getCount());

        send(333, "isFabVisible", false);
        assertEquals(View.GONE, activity.helpFab.getVisibility());

        // firstStart is set back to true so that message 66 swaps in the first-start page, which
        // must also be attached.
        prefs.edit().putBoolean("firstStart", true).apply();
        send(66, null, false);
        assertTrue("the first-start page replaces the list", activity.historyFragment instanceof FirstTimeHistoryFragment);
        assertTrue(activity.historyFragment.isAdded());

        send(77, null, false);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Data is invalid", snackbar.getText().toString());
    }

    /**
     * The sw720dp qualifier makes the activity report a tablet layout; with firstStart off,
     * message 66 leaves a HistoryFragment attached.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp")
    public void aTabletReloadsItsHistoryInPlace() {
        prefs.edit().putBoolean("firstStart", false).apply();
        MainActivity activity = start();
        assertTrue(activity.isTabletLayout);
        send(66, null, false);
        assertTrue(activity.historyFragment instanceof HistoryFragment);
        assertTrue(activity.historyFragment.isAdded());
        // No assertion follows, so this step only requires that the screen-off receiver does not
        // throw.
        activity.screenOffReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
    }
}

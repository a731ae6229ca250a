/*
 * Robolectric tests of the settings screens: each opens PreferenceActivity, takes the
 * ChargeMonitorSettingsFragment in R.id.fragment and changes preferences as a user would. They
 * then check stored values, summaries, local "new.history.data" messages, and the services and
 * activities started. setUp sets firstStart to false and registers a receiver that appends each
 * such message to messages in arrival order, so tests pick messages by index. label brings a
 * seek-bar row into view and returns its value label. Further tests drive ManualCalibrateActivity,
 * LogActivity and HelpFeedbackActivity directly.
 */
package com.miromex.chargemonitor.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.miromex.chargemonitor.Battery;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.Sessions;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.ui.LogActivity;
import com.miromex.chargemonitor.ui.help_feedback.HelpFeedbackActivity;
import com.miromex.chargemonitor.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.settings.ChargeMonitorSettingsFragment;
import battery2.DividerItemDecoration;

/** The settings screens, as a user changes them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Filled by the receiver from setUp; JUnit makes a new test instance per method, so the list
     * starts empty in each test.
     */
    private final List<Intent> messages = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Sessions.reset();
        prefs.edit().putBoolean("firstStart", false).apply();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent);
            }
        }, new IntentFilter("com.miromex.chargemonitor.new.history.data"));
    }

    /**
     * Returns the fragment in R.id.fragment, cast; a different fragment type there throws
     * ClassCastException, and an empty container gives null.
     */
    ChargeMonitorSettingsFragment open() {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        Battery.settle();
        return (ChargeMonitorSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void theThemeChoiceIsSavedAndApplied() {
        ChargeMonitorSettingsFragment settings = open();
        DropDownPreference theme = settings.findPreference("com_sampledev_chargemonitor_theme");
        assertEquals("Black", theme.getSummary().toString());
        // setValue does not call the change listener, so the listener is called by hand first, as
        // a user's pick would, and then the value is stored.
        theme.callChangeListener("com_sampledev_chargemonitor_theme_LIGHT_THEME");
        theme.setValue("com_sampledev_chargemonitor_theme_LIGHT_THEME");
        Battery.settle();
        assertEquals(444, messages.get(messages.size() - 1).getIntExtra("message", 0));
        // A main window created after the change must resolve graphThemeName to light, so the
        // choice reaches activities created afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TypedValue name = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.graphThemeName, name, true);
        assertEquals("light", name.string.toString());
    }

    @Test
    public void theListDrawsEachDividerInTheGapAboveItsRow() throws Exception {
        RecyclerView list = open().getListView();
        // Keeps the theme's divider so the recording drawable below reports the same height.
        DividerItemDecoration decoration = (DividerItemDecoration) list.getItemDecorationAt(0);
        Drawable theme = decoration.divider;
        List<Rect> drawn = new ArrayList<>();
        // getField finds only public fields; the divider is swapped for a drawable that records,
        // rather than paints, each rectangle it is drawn into.
        Field divider = DividerItemDecoration.class.getField("divider");
        divider.setAccessible(true);
        divider.set(decoration, new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                // getBounds returns the drawable's own Rect, which changes with every setBounds,
                // so a copy is kept.
                drawn.add(new Rect(getBounds()));
            }

            @Override
            public int getIntrinsicHeight() {
                return theme.getIntrinsicHeight();
            }
        });
        // One draw pass over the bound rows; the first rectangle must have height and run from the
        // bottom of row 0 to the top of row 1.
        decoration.onDraw(new Canvas(), list, new RecyclerView.State());
        Rect between = drawn.get(0);
        assertTrue(between.height() > 0);
        assertEquals(list.getChildAt(0).getBottom(), between.top);
        assertEquals(list.getChildAt(1).getTop(), between.bottom);
    }

    /**
     * Two clicks turn Fahrenheit on and the help button off; their messages arrive in click order,
     * 111 first, then 333.
     */
    @Test
    public void switchesAreSavedAndTellTheMainWindow() {
        ChargeMonitorSettingsFragment settings = open();
        ((TwoStatePreference) settings.findPreference("Fahrenheit")).performClick();
        ((TwoStatePreference) settings.findPreference("showHelpFAB")).performClick();
        Battery.settle();
        assertTrue(prefs.getBoolean("Fahrenheit", false));
        assertFalse(prefs.getBoolean("showHelpFAB", true));
        assertEquals(111, messages.get(0).getIntExtra("message", 0));
        assertTrue(messages.get(0).getBooleanExtra("fahrenheit", false));
        assertEquals(333, messages.get(1).getIntExtra("message", 0));
        assertFalse(messages.get(1).getBooleanExtra("isFabVisible", true));
        assertEquals("Fahrenheit", settings.findPreference("Fahrenheit").getSummary().toString());

        // rawinfo is stored as true before the screen is reopened, so the click turns it off, and
        // the third collected message must be 222.
        prefs.edit().putBoolean("rawinfo", true).apply();
        settings = open();
        ((TwoStatePreference) settings.findPreference("rawinfo")).performClick();
        Battery.settle();
        assertEquals(222, messages.get(2).getIntExtra("message", 0));
    }

    @Test
    public void notificationAndAlarmLimitsReachARunningMonitor() {
        Battery.report(60, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        ChargeMonitorSettingsFragment settings = open();
        assertTrue("nothing is set yet", settings.findPreference("sound_screen").getSummary().toString().startsWith("Notification off"));
        ((TwoStatePreference) settings.findPreference("notifyWhenFull")).performClick();
        ((androidx.preference.SeekBarPreference) settings.findPreference("notifyFullPercentage")).setValue(90);
        Battery.settle();
        assertEquals(90, prefs.getInt("notifyFullPercentage", 0));
        ((TwoStatePreference) settings.findPreference("temperatureAlarm")).performClick();
        Battery.settle();
        // Every started service is drained and its action collected; only membership is checked,
        // so the order of the two preference-change actions does not matter.
        List<String> actions = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) actions.add(started.getAction());
        assertTrue(actions.toString(), actions.contains(BatteryService.ACTION_PREFERENCE_CHANGE_NOTIFICATION));
        assertTrue(actions.toString(), actions.contains(BatteryService.ACTION_PREFERENCE_CHANGE_TEMP_ALARM));
        // The combined summary must show the 90% limit and an alarm range of 0°C to 100°C.
        String summary = settings.findPreference("sound_screen").getSummary().toString();
        assertTrue(summary, summary.startsWith("Notification when capacity > 90%"));
        assertTrue(summary, summary.contains("Alarm when battery temperature < 0°C or > 100°C"));

        // Clicking the sound entry puts a new settings fragment into R.id.fragment of the same
        // fragment manager, where it is read back as sound.
        settings.findPreference("sound_screen").performClick();
        Battery.settle();
        ChargeMonitorSettingsFragment sound = (ChargeMonitorSettingsFragment) settings.getParentFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("0°C", label(sound, "temperatureColdAlarmValue").getText().toString());
        // The hot alarm's seek bar shares a row with its value label, so it is found through the
        // label's parent.
        SeekBar hot = (SeekBar) ((View) label(sound, "temperatureHotAlarmValue").getParent()).findViewById(R.id.seekbar);
        // setProgress reports fromUser as false, so the listener is called by hand with true and
        // then told the touch ended, as a drag would. Progress 15 ends as a stored 45, so the
        // bar's progress is not the degree value itself.
        hot.setProgress(15);
        shadowOf(hot).getOnSeekBarChangeListener().onProgressChanged(hot, 15, true);
        shadowOf(hot).getOnSeekBarChangeListener().onStopTrackingTouch(hot);
        assertEquals(45, prefs.getInt("temperatureHotAlarmValue", 0));
        assertEquals("45°C", label(sound, "temperatureHotAlarmValue").getText().toString());
    }

    /**
     * Finds the row for a key and scrolls to it so RecyclerView binds a view holder there. It
     * returns that row's value label, which must be visible. findViewHolderForAdapterPosition
     * gives null for an unbound position, so the scroll and settle come first.
     */
    static TextView label(ChargeMonitorSettingsFragment screen, String key) {
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        Battery.settle();
        TextView label = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.seekbar_value);
        assertEquals(View.VISIBLE, label.getVisibility());
        return label;
    }

    /**
     * Clicking the notify_preference entry must open the system's per-channel notification
     * settings for the channel "Battery full".
     */
    @Test
    public void theFullBatteryToneOpensItsChannelSettings() {
        ChargeMonitorSettingsFragment settings = open();
        settings.onPreferenceTreeClick(settings.findPreference(app.getString(R.string.notify_preference)));
        Intent channel = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("Battery full", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    /**
     * Starts from a divider of 1000, one recorded session and a charging battery, then confirms
     * the recalibrate dialog.
     */
    @Test
    public void recalibratingResetsTheCalibrationClearsHistoryAndRestarts() throws Exception {
        prefs.edit().putInt("currentDivider", 1000).apply();
        Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 33, 1800, 20, 80, 3600);
        Battery.report(60, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        ChargeMonitorSettingsFragment settings = open();
        settings.onDisplayPreferenceDialog(settings.findPreference("recalibrate"));
        settings.recalibrateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Battery.settle();
        // Confirming stores firstStart true, resets currentDivider to 1 and sets userRecalibrate.
        // BatteryService is then stopped and started again, in that order.
        assertTrue(prefs.getBoolean("firstStart", false));
        assertEquals(1, prefs.getInt("currentDivider", 0));
        assertTrue(prefs.getBoolean("userRecalibrate", false));
        assertEquals(BatteryService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        assertEquals(BatteryService.ACTION_POWER_CONNECTED, shadowOf(app).getNextStartedService().getAction());
        // Polls until the graph repository returns no items for id 1.
        Battery.await(() -> AppDatabase.getInstance(app).getGraphRepository().queryItemsSync(new int[]{1}).isEmpty());
    }

    @Test
    public void manualCalibrationRescalesTheStoredSessions() throws Exception {
        Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 33, 1800000, 20, 80, 600);
        Battery.report(60, 0, 300, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING, -1500000);
        ManualCalibrateActivity screen = Robolectric.buildActivity(ManualCalibrateActivity.class).setup().get();
        // Reported again once the screen exists; the raw value then reads -1500000 unchanged.
        Battery.report(60, 0, 300, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING, -1500000);
        assertEquals("-1500000", ((TextView) screen.findViewById(R.id.raw_value_textView)).getText().toString());
        SeekBar divider = screen.findViewById(R.id.multiply_seekBar);
        // As with the alarm bar, the listener is called by hand with fromUser true, then told the
        // touch stopped. With progress 3 and the sign switch on, the next report shows -1500000 /
        // -1000 = 1500.
        divider.setProgress(3);
        shadowOf(divider).getOnSeekBarChangeListener().onProgressChanged(divider, 3, true);
        shadowOf(divider).getOnSeekBarChangeListener().onStopTrackingTouch(divider);
        ((Switch) screen.findViewById(R.id.pos_neg_switch)).setChecked(true);
        Battery.report(60, 0, 300, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING, -1500000);
        assertEquals("1500", ((TextView) screen.findViewById(R.id.current_value_textView)).getText().toString());

        // Back with unsaved changes shows a confirming dialog instead of leaving; it is dismissed
        // so the save can follow.
        screen.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("unsaved changes ask first", leave.isShowing());
        leave.dismiss();

        screen.findViewById(R.id.save_button).performClick();
        screen.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper runs to idle so the save's queued work is done before the divider and
        // the toast are read; the stored -1000 matches the 1500 shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-1000, prefs.getInt("currentDivider", 0));
        assertEquals("Changed 12 database entries", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A charging battery makes the screen show its progress dialog as soon as it opens.
     */
    @Test
    public void manualCalibrationIsRefusedWhileCharging() {
        Battery.report(60, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        ManualCalibrateActivity screen = Robolectric.buildActivity(ManualCalibrateActivity.class).setup().get();
        assertTrue(screen.progressDialog.isDialogShowing());
    }

    /**
     * A line logged before opening settings must appear, with a trailing newline, in the log
     * screen started from log_preference.
     */
    @Test
    public void theLogAndHelpScreensOpen() {
        LogActivity.log(app, "Calibration has finished", 0);
        ChargeMonitorSettingsFragment settings = open();
        settings.onPreferenceTreeClick(settings.findPreference("log_preference"));
        Intent log = shadowOf(app).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
        LogActivity logScreen = Robolectric.buildActivity(LogActivity.class, log).setup().get();
        assertEquals("Calibration has finished\n", ((TextView) logScreen.findViewById(R.id.log_textview)).getText().toString());

        HelpFeedbackActivity help = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
        // The help text sits in the first child of the content view's first child.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.help_text), ((TextView) page.getChildAt(0)).getText().toString());
    }
}

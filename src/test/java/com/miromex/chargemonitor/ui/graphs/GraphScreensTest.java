/*
 * Robolectric tests that open the single-session, live, example and comparison graph screens on
 * sessions made by Sessions.record, then check chart series, description, limit lines, touch
 * read-out, settings sheet and help dialogs. open builds whichever activity class the intent from
 * BatteryGraphActivity.createIntent names, so a charging session gets LiveBatteryGraphActivity.
 * compare does the same for CompareGraphActivity and returns the fragment tagged "fragment", whose
 * type shows which comparison view was chosen. Preferences written before open, such as Fahrenheit
 * or averageWindow, are read when the screen is built, and Battery.settle is called before the
 * results are inspected.
 */
package com.miromex.chargemonitor.ui.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miromex.chargemonitor.Battery;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.Sessions;
import com.miromex.chargemonitor.db.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.async.IndexedTask;
import app.async.ItemPutTask;
import app.async.RowUpdateTask;
import app.ui.graphs.BatteryGraphFragment;
import app.ui.graphs.OverlapHighlighter;
import app.ui.graphs.SingleGraphHighlighter;
import battery.GraphPoint;

/** The graph screens, opened as the History page and the notification open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class GraphScreensTest {
    /**
     * Reassigned before each test from Robolectric's application.
     */
    private Application app;
    /**
     * Default preferences of that application; tests write flags here before building a screen so
     * it starts with them.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Sessions.reset();
        // Without this the screens would take their first-start path;
        // theExampleGraphShowsItsDemoSession sets it back to true for the demo screen.
        prefs.edit().putBoolean("firstStart", false).apply();
    }

    /**
     * Resolving the class from the intent's component, not hard-coding it, lets the test see the
     * subclass createIntent picks, which theLiveGraphAppendsEachNewReading asserts.
     */
    BatteryGraphActivity open(int id) {
        Intent intent = BatteryGraphActivity.createIntent(app, id);
        @SuppressWarnings("unchecked")
        Class<BatteryGraphActivity> screen = (Class<BatteryGraphActivity>) (Class<?>) BatteryGraphActivity.class;
        try {
            screen = (Class<BatteryGraphActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class named by the intent that cannot be loaded fails the test instead of silently
            // falling back to the base screen.
            throw new AssertionError(e);
        }
        // visible() attaches the window so the chart gets a real size, which the touch test needs
        // to map entries to pixels.
        BatteryGraphActivity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        Battery.settle();
        return activity;
    }

    /**
     * Index 0 holds the charge level (its max is the end level, 80) and index 2 the temperature
     * (its max is the recorded 33).
     */
    static ILineDataSet set(BatteryGraphActivity activity, int index) {
        return activity.chart.getLineData().getDataSetByIndex(index);
    }

    @Test
    public void aPastSessionShowsItsFourSeriesAndDescription() throws Exception {
        // Session arguments read as date, plug type, max temperature 33, max current 1800, start
        // 20%, end 80% and 3600 s; 3600 s gives 61 readings, one every 60 s including both ends.
        int id = Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 33, 1800, 20, 80, 3600);
        AppDatabase db = AppDatabase.getInstance(app);
        // This update sets the full-after time to 3000 s, which appears below as the x limit line
        // labelled 50:00.
        Sessions.off(() -> { new RowUpdateTask(db.getGraphRepository(), id, 80, 3000, 3600).run(); return null; });
        BatteryGraphActivity activity = open(id);
        assertEquals(BatteryGraphActivity.class, activity.getClass());
        LineData data = activity.chart.getLineData();
        assertEquals(4, data.getDataSetCount());
        assertEquals(61, set(activity, 0).getEntryCount());
        assertEquals(80f, set(activity, 0).getYMax(), 0f);
        assertEquals(33f, set(activity, 2).getYMax(), 0f);
        String description = activity.chart.getDescription().getText();
        // The description stacks plug type, max temperature, max current and date, one per line.
        assertTrue(description, description.startsWith(" AC\nmax 33°C\nmax 1800 mA\nDec 10 2026 6:30:00"));
        assertEquals("the full-after line", 3000f, activity.chart.getXAxis().getLimitLines().get(0).getLimit(), 0f);
        assertEquals("Full after 50:00", activity.chart.getXAxis().getLimitLines().get(0).getLabel());

        // With Fahrenheit on, 33 °C becomes 33 × 9 / 5 + 32 = 91.4, rounded to 91 in the
        // description while the series keeps 91.4.
        prefs.edit().putBoolean("Fahrenheit", true).apply();
        BatteryGraphActivity fahrenheit = open(id);
        assertTrue(fahrenheit.chart.getDescription().getText().contains("max 91°F"));
        assertEquals(91.4f, set(fahrenheit, 2).getYMax(), 0.01f);
    }

    @Test
    public void theLiveGraphAppendsEachNewReading() throws Exception {
        // A 600 s session gives 11 readings, at 0 to 600 s.
        int id = Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 33, 1800, 20, 40, 600);
        // Storing this id as the charging session makes createIntent route to
        // LiveBatteryGraphActivity.
        prefs.edit().putLong("currentlyChargingID", id).apply();
        BatteryGraphActivity activity = open(id);
        assertEquals(LiveBatteryGraphActivity.class, activity.getClass());
        assertEquals(11, set(activity, 0).getEntryCount());
        AppDatabase db = AppDatabase.getInstance(app);
        // A new reading at 660 s and 41% is stored through the history repository; the live screen
        // must append it without being reopened.
        Sessions.off(() -> { new ItemPutTask(db.getHistoryRepository(), new GraphPoint(660, 41, 1700, 4050, 335, id)).run(); return null; });
        Battery.await(() -> set(activity, 0).getEntryCount() == 12);
        assertEquals(41f, set(activity, 0).getEntryForIndex(11).getY(), 0f);
        // 660 s is shown as 11:00 in minutes and seconds.
        assertEquals("the x label is the last reading's time", "11:00", activity.xAxisRenderer.label);
    }

    @Test
    public void touchingTheChartReadsOutTheNearestReading() throws Exception {
        // Reading 30 lies at 1800 s, shown as 30:00, and its level is 20 + 60 × 30 / 60 = 50%.
        int id = Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_USB, 30, 900, 20, 80, 3600);
        BatteryGraphActivity activity = open(id);
        Battery.settle();
        float x = activity.chart.getViewPortHandler().getContentRect().centerX();
        float y = activity.chart.getPosition(set(activity, 0).getEntryForIndex(30), set(activity, 0).getAxisDependency()).y;
        long now = SystemClock.uptimeMillis();
        // The first touch only closes the settings sheet.
        activity.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Battery.settle();
        // The second press highlights the reading nearest the touch, found in the level series at
        // index 0.
        activity.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(activity.chart.valuesToHighlight());
        assertEquals(0, activity.chart.getHighlighted()[0].getDataSetIndex());
        assertEquals("30:00", activity.xAxisRenderer.text);
        // refreshContent is called directly so the marker text can be checked without a draw pass.
        activity.marker.refreshContent(set(activity, 0).getEntryForIndex(30), activity.chart.getHighlighted()[0]);
        assertEquals("50%", activity.marker.contentText.getText().toString());
    }

    @Test
    public void theSettingsSheetChangesTheChartAndIsKept() throws Exception {
        int id = Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_USB, 30, 900, 20, 80, 3600);
        Sessions.off(() -> { new IndexedTask(AppDatabase.getInstance(app).getGraphRepository(), id, 80, 3600).run(); return null; });
        // The window is kept as a fraction of the readings: 0.5 × 61 = 30.5, which the seek bar
        // shows as 31.
        prefs.edit().putFloat("averageWindow", 0.5f).apply();
        BatteryGraphActivity activity = open(id);
        SeekBar average = activity.findViewById(R.id.average_seekBar);
        assertEquals("half of the 61 readings", 31, average.getProgress());
        CheckBox legend = activity.findViewById(R.id.show_legend_radio_button);
        // Each checkbox starts checked, and a click both stores false in its preference and
        // applies the change to the chart at once.
        legend.performClick();
        assertFalse(prefs.getBoolean("showLegend", true));
        assertFalse(activity.chart.getLegend().isEnabled());
        activity.findViewById(R.id.y_axis_labels_radio_button).performClick();
        assertFalse(prefs.getBoolean("showYAxisLabels", true));
        assertFalse(activity.chart.getAxisLeft().isDrawLabelsEnabled());
        activity.findViewById(R.id.show_background_radio_button).performClick();
        assertFalse(prefs.getBoolean("showGraphBackground", true));
        assertFalse(set(activity, 0).isDrawFilledEnabled());
        activity.findViewById(R.id.full_after_radio_button).performClick();
        assertFalse(prefs.getBoolean("fullAfter", true));

        // The listener gets the change, the bar takes the value and the stop-tracking call stores
        // it; 6 of 61 readings is saved as 6 / 61 ≈ 0.098 and shown as the count 6.
        shadowOf(average).getOnSeekBarChangeListener().onProgressChanged(average, 6, true);
        average.setProgress(6);
        shadowOf(average).getOnSeekBarChangeListener().onStopTrackingTouch(average);
        assertEquals(6 / 61f, prefs.getFloat("averageWindow", 0), 0.0001f);
        assertEquals("6", ((TextView) activity.findViewById(R.id.average_window_textview)).getText().toString());
    }

    @Test
    public void theExampleGraphShowsItsDemoSession() {
        // On first start the demo screen shows its help dialog and then clears
        // showFirstTimeHelpDialog, so the help appears only once.
        prefs.edit().putBoolean("firstStart", true).apply();
        // The demo session comes entirely from these extras; maxCurrent and graphName reappear in
        // the chart description.
        Intent intent = new Intent(app, FakeBatteryGraphActivity.class).putExtra("nr", 1)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC).putExtra("maxCurrent", 2100)
                .putExtra("graphName", "Example AC charge").putExtra("maxTemp", 35);
        FakeBatteryGraphActivity activity = Robolectric.buildActivity(FakeBatteryGraphActivity.class, intent).setup().get();
        assertEquals(4, activity.chart.getLineData().getDataSetCount());
        assertEquals(100f, activity.chart.getLineData().getDataSetByIndex(0).getYMax(), 0f);
        assertTrue(activity.chart.getDescription().getText().contains("max 2100 mA\nExample AC charge"));
        assertTrue("the help is shown once", activity.helpDialog.isDialogShowing());
        assertFalse(prefs.getBoolean("showFirstTimeHelpDialog", true));
    }

    @Test
    public void theSettingsHelpIsShownOnce() throws Exception {
        int id = Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_USB, 30, 900, 20, 80, 3600);
        // The first open shows the settings help and clears swipe_up_for_settings; the second open
        // finds the flag cleared and leaves settingsDialog null.
        assertTrue(open(id).settingsDialog.isDialogShowing());
        assertFalse(prefs.getBoolean("swipe_up_for_settings", true));
        assertEquals(null, open(id).settingsDialog);
    }

    /**
     * The tagged fragment's class tells the outcome: BatteryGraphFragment for a drawn comparison,
     * SingleGraphHighlighter or OverlapHighlighter otherwise.
     */
    static Fragment compare(int... ids) {
        CompareGraphActivity activity = Robolectric.buildActivity(CompareGraphActivity.class,
                CompareGraphActivity.createIntent(RuntimeEnvironment.getApplication(), ids)).setup().get();
        Battery.settle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    @Test
    public void backBeforeTheComparisonHasLoadedCloses() {
        // Only create() runs, so the comparison has not loaded yet when back is pressed.
        CompareGraphActivity activity = Robolectric.buildActivity(CompareGraphActivity.class,
                CompareGraphActivity.createIntent(app, new int[]{1, 2})).create().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comparesSessionsOverTheirCommonChargeRange() throws Exception {
        // Session a spans 20–80% and b 40–100%, so the shared range ends at 80%; the label reads
        // 41% - 80%.
        int a = Sessions.record("Dec 10 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_USB, 30, 900, 20, 80, 3600);
        int b = Sessions.record("Dec 11 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 34, 2000, 40, 100, 3600);
        BatteryGraphFragment chart = (BatteryGraphFragment) compare(a, b);
        LineData data = chart.chart.getLineData();
        assertEquals("four series a session", 8, data.getDataSetCount());
        assertEquals("Charge 41% - 80%", ((TextView) chart.bottomBaseLayout.findViewById(R.id.delta_capacity_textview)).getText().toString());
        // 30–90% over 1800 s is 31 readings, climbing 2% per reading (30, 32, …), so there is no
        // reading at 31% and this session is charted from 32%.
        int everyOther = Sessions.record("Dec 9 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 34, 2000, 30, 90, 1800);
        LineData both = ((BatteryGraphFragment) compare(a, everyOther)).chart.getLineData();
        assertEquals("a session without a reading at 31% is charted from 32%", 8, both.getDataSetCount());
        // Each session's checkbox uses the session id as its view id, and its series are matched
        // here by a fill colour equal to that id.
        CheckBox first = chart.bottomBaseLayout.findViewById(a);
        assertNotNull("a checkbox a session", first);
        first.setChecked(false);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getFillColor() == a) assertFalse(set.isVisible());
        }

        // A 50–55% session over 300 s gives the SingleGraphHighlighter view instead of a chart.
        int tooShort = Sessions.record("Dec 12 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 34, 2000, 50, 55, 300);
        assertTrue(compare(a, tooShort) instanceof SingleGraphHighlighter);
        // 85–100% shares no level with a's 20–80%, so the overlap message is shown instead of a
        // chart.
        int apart = Sessions.record("Dec 13 2026 6:30:00", BatteryManager.BATTERY_PLUGGED_AC, 34, 2000, 85, 100, 1800);
        Fragment noOverlap = compare(a, apart);
        assertTrue(noOverlap instanceof OverlapHighlighter);
        assertEquals("Can only compare graphs if the capacity overlaps.",
                ((TextView) noOverlap.getView().findViewById(R.id.compare_graph_textview)).getText().toString());
    }
}

/*
 * Robolectric tests of the History page in MainActivity, on sessions seeded with Sessions.record
 * before the activity starts. open switches the view pager to page 1 and returns its
 * HistoryFragment, whose adapter items are read in display order by ids. The list loads and
 * changes in the background, so tests wait with Battery.await on a condition or Battery.settle
 * before reading rows. The tests cover sorting, rename, compare, CSV export and delete through
 * action mode, the clean dialog, and the first-start example list.
 */
package com.miromex.chargemonitor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miromex.chargemonitor.Battery;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.Sessions;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.ui.graphs.BatteryGraphActivity;
import com.miromex.chargemonitor.ui.graphs.CompareGraphActivity;
import com.miromex.chargemonitor.ui.graphs.FakeBatteryGraphActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.async.ChargeRepository;
import app.async.RangeDeleteTask;
import battery.HistoryEntry;
import ui.main.FirstTimeHistoryFragment;

/** The History page as a user sees it on a phone, on sessions put in the database first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class HistoryPageTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Sessions.reset();
        // A charging battery state on AC power is reported before MainActivity is built, and the
        // preferences below turn off firstStart and "on".
        Battery.report(60, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000, BatteryManager.BATTERY_STATUS_CHARGING, 1000000);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false).putBoolean("on", false).apply();
    }

    /**
     * Page 1 of the view pager is the History page; settling lets its list load before the
     * fragment is returned.
     */
    HistoryFragment open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.viewPager.setCurrentItem(1);
        Battery.settle();
        return (HistoryFragment) activity.historyFragment;
    }

    /**
     * RecyclerView returns no holder for a position that is not laid out, so callers await or
     * settle before using this.
     */
    static View row(HistoryFragment fragment, int position) {
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The adapter's items are in display order, so sort and newest-first checks compare these id
     * lists.
     */
    static List<Integer> ids(HistoryFragment fragment) {
        List<Integer> ids = new ArrayList<>();
        for (HistoryEntry entry : fragment.adapter.items) ids.add(entry.getId());
        return ids;
    }

    @Test
    public void listsEachSessionNewestFirst() throws Exception {
        // 3900 s is 65 minutes, shown as 1h 05m; 35 °C becomes 95 °F after the unit switch below.
        int a = Sessions.record("Dec 11 2026 8:00:00", BatteryManager.BATTERY_PLUGGED_USB, 30, 500, 20, 80, 7200);
        int b = Sessions.record("Dec 12 2026 9:15:30", BatteryManager.BATTERY_PLUGGED_AC, 35, 2000, 30, 100, 3900);
        HistoryFragment fragment = open();
        Battery.await(() -> fragment.adapter.getItemCount() == 2);
        assertEquals(List.of(b, a), ids(fragment));
        View newest = row(fragment, 0);
        assertEquals("Dec 12 2026 9:15", text(newest, R.id.history_date_textview));
        assertEquals("30% - 100% ", text(newest, R.id.history_level_textview));
        assertEquals("2000mA ", text(newest, R.id.history_max_ampere_textview));
        assertEquals("35°C", text(newest, R.id.history_max_temp_textview));
        assertEquals("1h 05m", text(newest, R.id.history_duration_textview));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.history_new_imageview).getVisibility());

        fragment.updateTemperatureTexts(true);
        Battery.settle();
        assertEquals("95°F", text(row(fragment, 0), R.id.history_max_temp_textview));

        ChargeRepository history = AppDatabase.getInstance(app).getGraphRepository();
        // Raising b's max current to 2500 mA must update the shown row without reloading the page.
        Sessions.off(() -> { new RangeDeleteTask(history, b, 2500, 100, 3900).run(); return null; });
        Battery.await(() -> fragment.adapter.items.get(0).getMaxCurrent() == 2500);
        Battery.settle();
        assertEquals("a new peak alone redraws the row", "2500mA ", text(row(fragment, 0), R.id.history_max_ampere_textview));
    }

    @Test
    public void onlyTheNewestListIsApplied() throws Exception {
        Sessions.record("Dec 11 2026 8:00:00", BatteryManager.BATTERY_PLUGGED_USB, 30, 500, 20, 80, 7200);
        HistoryFragment fragment = open();
        Battery.await(() -> fragment.adapter.getItemCount() == 1);
        HistoryAdapter adapter = fragment.adapter;
        List<HistoryEntry> shown = adapter.items;
        // The diff task gets the current version, then the version is bumped before it settles, so
        // its empty list counts as stale and the shown list must stay the same object.
        new HistoryDiffTask(adapter, new ArrayList<>(), adapter.latestVersion).run();
        adapter.latestVersion++;
        Battery.settle();
        assertSame("a diff that a newer one overtook is dropped", shown, adapter.items);

        // A holder created but never bound has no adapter position, so a tap starts nothing and a
        // long press returns false.
        RecyclerView.ViewHolder unplaced = adapter.onCreateViewHolder(fragment.recyclerView, 0);
        unplaced.itemView.performClick();
        assertFalse(((HistoryAdapter.HistoryViewHolder) unplaced).onLongClick(unplaced.itemView));
        assertNull("a row without a position opens nothing", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sortsByTheSixOrders() throws Exception {
        // Currents a 500, b 900, c 700 give b, c, a; temperatures give a, c, b; durations 3000,
        // 1000, 2000 give a, c, b; AC, USB, wireless give b, c, a; date gives newest first, c, b,
        // a.
        int a = Sessions.record("Dec 1 2026 7:01:00", BatteryManager.BATTERY_PLUGGED_WIRELESS, 40, 500, 10, 90, 3000);
        int b = Sessions.record("Dec 2 2026 7:02:00", BatteryManager.BATTERY_PLUGGED_AC, 30, 900, 20, 80, 1000);
        int c = Sessions.record("Dec 3 2026 7:03:00", BatteryManager.BATTERY_PLUGGED_USB, 35, 700, 30, 70, 2000);
        HistoryFragment fragment = open();
        int[] items = {R.id.menu_sort_max_current, R.id.menu_sort_max_temp, R.id.menu_sort_to_full, R.id.menu_sort_duration, R.id.menu_sort_plugged, R.id.menu_sort_date};
        List<List<Integer>> orders = List.of(List.of(b, c, a), List.of(a, c, b), List.of(a, b, c), List.of(a, c, b), List.of(b, c, a), List.of(c, b, a));
        for (int i = 0; i < items.length; i++) {
            fragment.onOptionsItemSelected(new RoboMenuItem(items[i]));
            List<Integer> expected = orders.get(i);
            // Each sort applies in the background, so the loop waits for the expected order before
            // choosing the next menu item.
            Battery.await(() -> ids(fragment).equals(expected));
        }
    }

    @Test
    public void tappingASessionOpensItsGraphAndClearsItsNewMark() throws Exception {
        int a = Sessions.record("Dec 4 2026 7:04:00", BatteryManager.BATTERY_PLUGGED_AC, 30, 500, 10, 90, 3000);
        HistoryFragment fragment = open();
        Battery.await(() -> fragment.adapter.getItemCount() == 1);
        // A tap opens the session's graph with its id in graphID and clears the new flag, which
        // hides the new-mark icon.
        row(fragment, 0).performClick();
        Intent graph = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals(a, graph.getIntExtra("graphID", 0));
        Battery.await(() -> fragment.adapter.items.get(0).getNewFlag() == 0);
        assertEquals(View.GONE, row(fragment, 0).findViewById(R.id.history_new_imageview).getVisibility());
    }

    @Test
    public void actionModeRenamesComparesExportsAndDeletes() throws Exception {
        int a = Sessions.record("Dec 5 2026 7:05:00", BatteryManager.BATTERY_PLUGGED_AC, 30, 500, 10, 90, 3000);
        int b = Sessions.record("Dec 6 2026 7:06:00", BatteryManager.BATTERY_PLUGGED_USB, 31, 600, 20, 80, 2000);
        HistoryFragment fragment = open();
        Battery.await(() -> fragment.adapter.getItemCount() == 2);

        // Row 1 is the older session a; a long press starts the action mode.
        row(fragment, 1).performLongClick();
        assertTrue(fragment.actionMode != null);
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.menu_rename));
        // An empty name is refused, so customName stays null and the row keeps showing its date.
        fragment.renameEditText.setText("");
        fragment.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Battery.settle();
        assertEquals("an empty name keeps the old one", null, fragment.adapter.items.get(1).getCustomName());
        row(fragment, 1).performLongClick();
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.menu_rename));
        fragment.renameEditText.setText("Night charge");
        fragment.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A stored custom name replaces the date in the row's date text.
        Battery.await(() -> "Night charge".equals(fragment.adapter.items.get(1).getCustomName()));
        assertEquals("Night charge", text(row(fragment, 1), R.id.history_date_textview));

        // In action mode a tap adds a row to the selection, giving two selected sessions to
        // compare.
        row(fragment, 0).performLongClick();
        Battery.settle();
        row(fragment, 1).performClick();
        assertEquals(2, fragment.adapter.getSelectedCount());
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.menu_chart_compare));
        Intent compare = shadowOf(app).getNextStartedActivity();
        assertEquals(CompareGraphActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals(2, compare.getIntArrayExtra("historyIds").length);

        // The CSV files are written in the background, so the test waits for the chooser; it wraps
        // a SEND_MULTIPLE share with one file per selected session, named after the custom name
        // where set.
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.menu_save_csv));
        Battery.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(new java.io.File(app.getCacheDir(), "Night charge.csv").exists());

        // Confirming the delete empties the list and ends the action mode.
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.menu_delete));
        fragment.deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Battery.await(() -> fragment.adapter.getItemCount() == 0);
        assertNull(fragment.actionMode);
    }

    @Test
    public void cleaningDeletesTheShortSessions() throws Exception {
        // A 10–12% session over 600 s is the short one; the 5400 s session is the one expected to
        // remain.
        Sessions.record("Dec 7 2026 7:07:00", BatteryManager.BATTERY_PLUGGED_AC, 30, 500, 10, 12, 600);
        int kept = Sessions.record("Dec 8 2026 7:08:00", BatteryManager.BATTERY_PLUGGED_AC, 30, 500, 10, 90, 5400);
        HistoryFragment fragment = open();
        Battery.await(() -> fragment.adapter.getItemCount() == 2);
        fragment.showCleanHistoryDialog();
        // With the seek bar at 30, cleaning removes only the 600 s session and the snackbar counts
        // one deletion.
        fragment.cleanSeekBar.setProgress(30);
        fragment.cleanHistoryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Battery.await(() -> fragment.adapter.getItemCount() == 1);
        assertEquals(kept, fragment.adapter.items.get(0).getId());
        View snackbar = fragment.getActivity().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("1 item deleted", ((TextView) snackbar).getText().toString());
    }

    @Test
    public void firstStartListsTheExamples() {
        // With firstStart on, page 1 holds FirstTimeHistoryFragment; each example row opens
        // FakeBatteryGraphActivity with its number, plug type and name as extras.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.viewPager.setCurrentItem(1);
        Battery.settle();
        FirstTimeHistoryFragment examples = (FirstTimeHistoryFragment) activity.historyFragment;
        View second = examples.rootView.findViewById(R.id.fake_history_2);
        assertEquals("Example USB charge", text(second, R.id.history_date_textview));
        second.performClick();
        Intent graph = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeBatteryGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals(2, graph.getIntExtra("nr", 0));
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, graph.getIntExtra("plugged", 0));
        assertEquals("Example USB charge", graph.getStringExtra("graphName"));
    }
}

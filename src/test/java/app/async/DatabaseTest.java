/*
 * Exercises the app/async tasks against a fresh Room database in each test. Sessions are built
 * with session(), readings are added with ItemPutTask, and the update, delete, query and export
 * tasks run through off() on a background thread. Rows are read back with row(), and LiveData
 * lists are read with await(). Sessions.reset() drops the static database and repository instances
 * before every test, so no rows carry over between tests.
 */
package app.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.miromex.chargemonitor.Sessions;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.ui.main.RawDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.zenrovio.CsvExportViewModel;
import battery.GraphPoint;
import battery.HistoryEntry;
import battery.HistorySummary;

/** The Room layer as the app reaches it: AppDatabase's two repositories and the app/async tasks. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Taken from getGraphRepository(). Every session-row task below runs against this repository.
     */
    private ChargeRepository history;
    /**
     * Taken from getHistoryRepository(). ItemPutTask, SumIntsTask and the reading queries use it.
     */
    private BatteryDao graph;

    @Before
    public void open() {
        // Must run before getInstance, or the previous test's database and its rows would be
        // reused.
        Sessions.reset();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        history = db.getGraphRepository();
        graph = db.getHistoryRepository();
    }

    /** Runs a task off the main thread, where Room refuses to work, and waits for it. */
    static <T> T off(Callable<T> task) throws Exception {
        return Sessions.off(task);
    }

    static void off(Runnable task) throws Exception {
        // Executors.callable wraps the Runnable so it returns null, which lets the same blocking
        // helper serve both forms.
        Sessions.off(Executors.callable(task));
    }

    static <T> T await(LiveData<T> data) throws InterruptedException {
        // LiveData from Room only runs its query while it has an active observer. This no-op
        // observer is never removed.
        data.observeForever(value -> { });
        // Polls at most 200 times with 10 ms sleeps, about two seconds, and idles the main looper
        // each round so that posted values are delivered. It returns null if no value arrived in
        // time.
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    /** A session as BatteryService starts it. */
    int session(String name, int plugged, int maxTemp, int maxCurrent, int start, int end, int seconds) throws Exception {
        HistoryEntry.Builder builder = new HistoryEntry.Builder();
        builder.timestamp = name;
        builder.pluggedStatus = plugged;
        builder.maxTemperature = maxTemp;
        builder.maxCurrent = maxCurrent;
        builder.startPercent = start;
        builder.percent = end;
        // CountEntriesTask inserts the row and returns its new id as an Integer.
        int id = (Integer) off(new CountEntriesTask(history, new HistoryEntry(builder)));
        off(new IndexedTask(history, id, end, seconds));
        return id;
    }

    HistoryEntry row(int id) throws Exception {
        return (HistoryEntry) off(new ChartEntryLoader(history, id));
    }

    @Test
    public void recordsASessionWithItsReadings() throws Exception {
        int id = session("Dec 12 2026 10:00:00", 2, 30, 900, 20, 20, 0);
        // GraphPoint arguments are time, capacity, current, voltage, temperature and the owning
        // session id, as the assertions on the second reading show.
        off(new ItemPutTask(graph, new GraphPoint(0, 20, 900, 3800, 300, id)));
        off(new ItemPutTask(graph, new GraphPoint(60, 21, 1100, 3850, 310, id)));
        // BatchUpdateTask fills in the maximum temperature and current, the end level, the time to
        // full and the duration that are asserted below.
        off(new BatchUpdateTask(history, id, 31, 1100, 21, 45, 60));

        HistoryEntry entry = row(id);
        assertEquals("Dec 12 2026 10:00:00", entry.getName());
        assertNull(entry.getCustomName());
        assertEquals(2, entry.getPlugType());
        assertEquals(31, entry.getMaxTemp());
        assertEquals(1100, entry.getMaxCurrent());
        assertEquals(20, entry.getStartLevel());
        assertEquals(21, entry.getEndLevel());
        assertEquals(45, entry.getTimeToFull());
        assertEquals(60, entry.getDuration());
        assertEquals("a new session carries the new mark", 1, entry.getNewFlag());
        // The sum of the two readings' currents: 900 + 1100 = 2000.
        assertEquals(2000, (int) off(new SumIntsTask(graph, id)));
        List<GraphPoint> readings = graph.getItemsSync(id);
        assertEquals(2, readings.size());
        assertEquals(3850f, readings.get(1).voltage, 0f);
        assertEquals(310f, readings.get(1).temp, 0f);
    }

    @Test
    public void eachUpdateTaskWritesOnlyItsColumns() throws Exception {
        int id = session("s", 1, 30, 500, 10, 10, 0);
        assertEquals("no full time until the battery is full", Integer.MAX_VALUE, row(id).getTimeToFull());
        // The tasks run in order and each writes only some columns, so every assertion below names
        // the last task that wrote that column.
        off(new BatchDeleteTask(history, id, 32, 600, 11, 10));
        off(new BatchInsertTask(history, id, 33, 12, 100, 20));
        off(new BatchQueryTask(history, id, 700, 13, 110, 30));
        off(new RangeUpdateTask(history, id, 34, 14, 40));
        off(new RangeDeleteTask(history, id, 800, 15, 50));
        off(new RowUpdateTask(history, id, 16, 120, 60));
        HistoryEntry entry = row(id);
        // 34 comes from RangeUpdateTask and 800 from RangeDeleteTask. Neither value is changed by
        // a later task.
        assertEquals(34, entry.getMaxTemp());
        assertEquals(800, entry.getMaxCurrent());
        assertEquals(16, entry.getEndLevel());
        assertEquals(120, entry.getTimeToFull());
        assertEquals(60, entry.getDuration());
        // The start level of 10 set at insertion is touched by none of the six tasks.
        assertEquals(10, entry.getStartLevel());
    }

    @Test
    public void listsFollowTheSixSortOrdersAndRefresh() throws Exception {
        int a = session("a", 1, 40, 500, 10, 90, 3000);
        // Only a and b get a time to full, 2000 s and 500 s; c keeps whatever its insertion left.
        off(new BatchQueryTask(history, a, 500, 90, 2000, 3000));
        int b = session("b", 2, 30, 900, 20, 80, 1000);
        off(new BatchQueryTask(history, b, 900, 80, 500, 1000));
        int c = session("c", 4, 35, 700, 30, 70, 2000);
        app.history.db.HistoryDao dao = history.arrayDao;
        // The three rows differ in temperature, current, levels and duration, so each of the six
        // queries has a distinct expected order.
        assertEquals(Arrays.asList(c, b, a), ids(await(dao.observeAll())));
        assertEquals(Arrays.asList(b, c, a), ids(await(dao.observePending())));
        assertEquals(Arrays.asList(a, c, b), ids(await(dao.observeFinished())));
        assertEquals(Arrays.asList(b, a, c), ids(await(dao.observeFailed())));
        assertEquals(Arrays.asList(a, c, b), ids(await(dao.observeRecent())));
        assertEquals(Arrays.asList(a, b, c), ids(await(dao.observeSelected())));

        LiveData<List<HistoryEntry>> all = dao.observeAll();
        // The held LiveData is made active first, so the insert below triggers a refresh rather
        // than a first load.
        await(all);
        int d = session("d", 1, 20, 100, 50, 50, 0);
        // Waits up to about two seconds for the fourth row to show up.
        for (int i = 0; i < 200 && all.getValue().size() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Newest first, as observeAll already listed c, the last one inserted, ahead of b and a.
        assertEquals("the list refreshes after an insert", d, all.getValue().get(0).getId());
    }

    static List<Integer> ids(List<HistoryEntry> entries) {
        List<Integer> ids = new ArrayList<>();
        for (HistoryEntry entry : entries) {
            ids.add(entry.getId());
        }
        return ids;
    }

    @Test
    public void renamesClearsTheNewMarkAndDeletesWithReadings() throws Exception {
        int a = session("a", 1, 30, 500, 10, 20, 100);
        int b = session("b", 1, 30, 500, 10, 20, 100);
        int c = session("c", 1, 30, 500, 10, 20, 100);
        off(new ItemPutTask(graph, new GraphPoint(0, 10, 500, 3800, 300, a)));
        off(new UpdateNameTask(history, a, "Night charge"));
        assertEquals("Night charge", row(a).getCustomName());
        // DeleteItemTask leaves the row in place; the test expects only its new flag to drop to 0.
        off(new DeleteItemTask(history, a));
        assertEquals("opening a session only clears its mark", 0, row(a).getNewFlag());

        // DeleteByIdTask removes the row, and the row's readings are expected to go with it.
        off(new DeleteByIdTask(history, a));
        assertNull(row(a));
        assertEquals("the readings go with their session", 0, graph.getItemsSync(a).size());
        off(new DeleteListTask(history, Arrays.asList(b, c)));
        assertNull(row(b));
        assertNull(row(c));
    }

    @Test
    public void cleansShortSessionsButKeepsTheChargingOne() throws Exception {
        int shortOne = session("a", 1, 30, 500, 10, 12, 120);
        int longOne = session("b", 1, 30, 500, 10, 60, 4000);
        int charging = session("c", 1, 30, 500, 10, 11, 60);
        // The threshold is 10 × 60 = 600 s. Both the 120 s and the 60 s sessions fall below it,
        // but the 60 s one is passed as the charging session and kept. The count is therefore 1.
        assertEquals(1, (int) off(new DeleteOldCallable(history, 10 * 60, charging)));
        assertNull(row(shortOne));
        assertEquals(longOne, row(longOne).getId());
        assertEquals(charging, row(charging).getId());

        // clearAll runs through off() because Room refuses the main thread.
        off(() -> history.arrayDao.clearAll());
        assertNull(row(longOne));
    }

    @Test
    public void answersTheCompareAndExportQueries() throws Exception {
        int a = session("a", 1, 30, 500, 20, 80, 100);
        int b = session("b", 1, 30, 500, 40, 90, 100);
        off(new UpdateNameTask(history, b, "Car"));
        off(new ItemPutTask(graph, new GraphPoint(0, 40, 500, 3800, 300, b)));
        off(new ItemPutTask(graph, new GraphPoint(0, 20, 400, 3700, 290, a)));

        assertEquals(2, history.queryItemsSync(new int[]{a, b}).size());
        // The id 999 has no row and is dropped, and the result comes back ordered a, b rather than
        // in the order asked.
        assertArrayEquals("a deleted session drops out", new int[]{a, b}, off(new ArrayTransformTask(history, new int[]{b, 999, a})));
        assertEquals(Arrays.asList(a, b), ids((List<HistoryEntry>) off(new ArrayCountTask(history, new int[]{b, a}))));
        // 40 is b's start level and 80 is a's end level. Each task is expected to return the
        // session that holds that value.
        assertEquals(b, (int) (Integer) off(new ArrayQueryTask(history, new int[]{a, b}, 40)));
        assertEquals(a, (int) (Integer) off(new ArrayLookupTask(history, new int[]{a, b}, 80)));

        List<HistorySummary> summaries = (List<HistorySummary>) off(new ListLoadTask(history, Arrays.asList(a, b)));
        // ListLoadTask's order is not asserted, so b's summary is picked by id.
        HistorySummary second = summaries.get(0).id == b ? summaries.get(0) : summaries.get(1);
        assertEquals("Car", second.customName);
        assertEquals("b", second.name);
        List<GraphPoint> readings = (List<GraphPoint>) off(new ListQueryTask(graph, Arrays.asList(b, a)));
        // The readings come back ordered a, b, not in the b, a order asked.
        assertEquals(Arrays.asList(a, b), Arrays.asList(readings.get(0).historyId, readings.get(1).historyId));
    }

    @Test
    public void exportsASessionWithoutReadingsAsItsHeader() throws Exception {
        int a = session("Dec 12 2026 10:00:00", 1, 30, 500, 20, 20, 0);
        Application app = RuntimeEnvironment.getApplication();
        CsvExportViewModel export = new CsvExportViewModel.Factory(app).create(CsvExportViewModel.class);
        // Export of session a; the boolean is false.
        export.requests.setValue(new CsvExportViewModel.ExportRequest(Arrays.asList(a), false));
        // One file is expected even though the session has no readings.
        assertEquals(1, await(export.files).size());
        // The colons of the session name become dashes in the cache file name.
        String csv = new String(Files.readAllBytes(new File(app.getCacheDir(), "Dec 12 2026 10-00-00.csv").toPath()));
        assertEquals("Time, Capacity %, Current mA, Voltage mV, Temperature °C" + RawDetailActivity.LINE_SEPARATOR, csv);
    }

    @Test
    public void rescalesTheCurrentInBothTables() throws Exception {
        // The current values are stored in µA-sized numbers so that division by 1000 gives mA.
        int a = session("a", 1, 30, 1500000, 20, 80, 100);
        off(new ItemPutTask(graph, new GraphPoint(0, 20, 1200000, 3800, 300, a)));
        off(new ItemPutTask(graph, new GraphPoint(60, 21, 1400000, 3800, 300, a)));
        // Both readings are rescaled, and the call returns 2.
        assertEquals(2, graph.getCountSync(1000));
        assertEquals(1, history.getValueSync(1000));
        // 1,500,000 / 1000 = 1500 for the session, and 1,400,000 / 1000 = 1400 for the second
        // reading.
        assertEquals(1500, row(a).getMaxCurrent());
        assertEquals(1400, graph.getItemsSync(a).get(1).current);
    }
}

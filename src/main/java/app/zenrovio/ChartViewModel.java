/*
 * Builds battery comparison charts while the ViewModel is constructed. The constructor resolves
 * the repositories, filters the requested ids and calls buildCharts. buildCharts loads each
 * battery's readings through overridable hooks and narrows them to the capacity range shared by
 * every battery. It turns each trimmed group into four line data sets on chartData and puts
 * summaries and durations on chartLiveData. If a battery has too few readings or the ranges do not
 * overlap, a fallback chart goes to chartData and the build stops. The Factory picks a demo
 * subclass on first start.
 */
package app.zenrovio;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.miromex.chargemonitor.ChargeMonitorApp;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.db.AppDatabase;

import util.BatteryUtils;
import app.chart.view.SingleColorDataSet;
import app.chartdata.ChartData;
import app.async.BatteryDao;
import app.async.ChargeRepository;
import app.async.ArrayLookupTask;
import app.async.ArrayTransformTask;
import app.async.ArrayCountTask;
import app.async.ArrayQueryTask;
import battery.GraphPoint;
import battery.HistoryEntry;
import battery.GraphPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ChartViewModel extends AndroidViewModel {

    // Boilerplate
    public static final class Factory extends ViewModelProvider.AndroidViewModelFactory {

        public final Application app;
        public final int[] batteryIds;
        public final boolean firstStart;

        @SuppressWarnings("SameParameterValue")
        public Factory(@NonNull Application app, int[] batteryIds) {
            super(app);
            this.app = app;
            this.batteryIds = batteryIds;
            // Read once when the factory is built, defaulting to true if the preference was never
            // written, so a later change only affects factories created afterwards.
            firstStart = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext()).getBoolean("firstStart", true);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored: the first-start flag alone chooses between the demo subclass
            // and the database-backed model, and both receive the same ids.
            return (T) (firstStart ? new DemoViewModel(app, batteryIds) : new ChartViewModel(app, batteryIds));
        }
    }

    public final String tag = ChartViewModel.class.getSimpleName();


    public final boolean useFahrenheit;

    // Charts
    public final int[] batteryIds;
    /**
     * Keyed by battery id for batteries and by -1 to -4 for the four series kinds, in the
     * numbering mapLegendKey returns.
     */
    public final SparseBooleanArray visibility;
    /**
     * Static and reassigned by every constructor. buildCharts uses colors[i] for the i-th group,
     * so all four series of one battery share a colour.
     */
    public static int[] colors;

    /**
     * Sentinels: -1 and Integer.MAX_VALUE lose to any real capacity, so the first battery with
     * enough readings sets both bounds.
     */
    public int startLevel = -1;
    public int endLevel = Integer.MAX_VALUE;
    /**
     * Stays null until buildCharts runs. Once set, even by a build that stopped early, later calls
     * to buildCharts return at once.
     */
    public List<List<GraphPoint>> groups;

    // Data
    public final MutableLiveData<ChartData<List<ILineDataSet>>> chartData;
    /**
     * Receives the history summaries and per-group durations after the line charts. chartData
     * receives either the line data sets (type 1) or a fallback chart of type 2 or 3.
     */
    public final MutableLiveData<ChartData> chartLiveData;
    public final ChargeRepository dataSource;
    public final BatteryDao statsSource;
    /**
     * Time between the first and last point of each kept group, by group index; slots past the
     * number of groups stay 0.
     */
    public final int[] durations;


    @SuppressLint("ResourceType")
    public ChartViewModel(@NonNull Application application, int[] batteryIds) {
        super(application);

        ChargeMonitorApp monitorApp = ((ChargeMonitorApp) application);
        Objects.requireNonNull(monitorApp);
        AppDatabase db = AppDatabase.getInstance(monitorApp);
        // dataSource must be set before filterIds below, which hands it to its task.
        dataSource = db.getGraphRepository();
        statsSource = db.getHistoryRepository();
        chartLiveData = new MutableLiveData<>();

        Context appContext = application.getApplicationContext();
        Utils.init(appContext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        useFahrenheit = prefs.getBoolean("Fahrenheit", false);
        this.batteryIds = filterIds(batteryIds);

        // visibility and durations are sized from the constructor argument, not from the filtered
        // ids.
        visibility = new SparseBooleanArray(batteryIds.length + 4);
        colors = new int[]{
                ContextCompat.getColor(appContext, R.color.colorPrimary),
                ContextCompat.getColor(appContext, R.color.colorAccent),
                ContextCompat.getColor(appContext, R.color.xda_orange),
                ContextCompat.getColor(appContext, R.color.purple),
                ContextCompat.getColor(appContext, R.color.darkBlue)
        };

        chartData = new MutableLiveData<>();
        durations = new int[batteryIds.length];
        // Runs from the constructor, so subclass overrides of loadGroup, loadReadings and
        // filterIds execute before the subclass constructor body. The LiveData setValue calls
        // inside it require the main thread.
        buildCharts();
    }


    /**
     * Runs the count task on a single-use executor and blocks until it finishes; shutdown only
     * refuses new tasks, so the submitted one still runs. Returns null if the wait is interrupted
     * or the task throws.
     */
    public List<HistoryEntry> loadReadings(int[] batteryIds) {
        ArrayCountTask source = new ArrayCountTask(dataSource, batteryIds);
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<?> future = service.submit(source);
        service.shutdown();
        List<HistoryEntry> value = null;
        try {
            value = (List<HistoryEntry>) future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Same blocking pattern as loadReadings. On failure the empty array leaves buildCharts with no
     * batteries, so no groups are built.
     */
    public int[] filterIds(int[] batteryIds) {
        ArrayTransformTask source = new ArrayTransformTask(dataSource, batteryIds);
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<?> future = service.submit(source);
        service.shutdown();
        int[] value = {};
        try {
            value = (int[]) future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Works in two passes. First, each battery's first and last capacity narrow a shared range,
     * raising startLevel and lowering endLevel. For example, ranges 20→80 and 50→60 leave 50 and
     * 60. A third battery running 70→90 then raises startLevel to 70, and endLevel 60 is not above
     * 71, so a type 3 chart is posted. Otherwise each list is trimmed to the range and charted.
     */
    public void buildCharts() {
        if (groups != null) {
            return;
        }
        groups = new ArrayList<>(batteryIds.length);
        List<List<GraphPoint>> batteryGroups = new ArrayList<>(batteryIds.length);

        // Validate data
        int i = 0;
        while (i < batteryIds.length) {
            int batteryId = batteryIds[i];
            List<GraphPoint> val = loadGroup(statsSource, batteryId);
            // Fewer than 15 readings skips the range checks and ends the build with the type 2
            // chart below.
            if (val.size() >= 15) {
                final int completeLevel = val.get(0).capacity, incompleteLevel = val.get(val.size() - 1).capacity;

                if (completeLevel > startLevel) {
                    startLevel = completeLevel;
                    // Show SOC chart only
                    if (endLevel <= completeLevel + 1) {
                        List<HistoryEntry> entries = dataSource.queryItemsSync(batteryIds);
                        ExecutorService lookupService = Executors.newSingleThreadExecutor();
                        Future<?> future = lookupService.submit(new ArrayLookupTask(dataSource, batteryIds, endLevel));
                        lookupService.shutdown();
                        int soc;
                        try {
                            soc = (Integer) future.get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                            // A failed lookup posts 0 in place of the looked-up level.
                            soc = 0;
                        }
                        postChart(3, entries, new int[]{batteryId, soc});
                        return;
                    }
                }
                if (incompleteLevel < endLevel) {
                    endLevel = incompleteLevel;
                    // Mirror of the check above, but the posted pair is swapped: the looked-up
                    // value comes first and this battery's id second.
                    if (incompleteLevel <= startLevel + 1) {
                        List<HistoryEntry> entries = dataSource.queryItemsSync(batteryIds);
                        ExecutorService queryService = Executors.newSingleThreadExecutor();
                        Future<?> future = queryService.submit(new ArrayQueryTask(dataSource, batteryIds, startLevel));
                        queryService.shutdown();
                        int eoc;
                        try {
                            eoc = (Integer) future.get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                            eoc = 0;
                        }
                        postChart(3, entries, new int[]{eoc, batteryId});
                        return;
                    }
                }
                batteryGroups.add(val);
                i++;
                continue;
            }
            try {
                // A battery with no readings makes get throw IndexOutOfBoundsException. That is
                // logged below and the build still stops.
                int duration = val.get(val.size() - 1).duration - val.get(0).duration;
                postChart(2, dataSource.queryItemsSync(batteryIds), new int[]{batteryId, duration});
            } catch (Exception exception) {
                Log.e(tag, "Constructor: " + exception.getLocalizedMessage());
            }
            // A chart that cannot be compared ends the build, so no later chart replaces its result.
            return;
        }
        // The search starts one level above the highest first capacity: with bounds 50 and 60 it
        // looks for 51 as start and 60 as end.
        startLevel++;

        group:
        for (List<GraphPoint> group : batteryGroups) {
            int index = 0;
            int start = -1;
            int end = -1;

            retry:
            while (true) {
                // Find start and end points
                if (index < group.size()) {
                    // Scans while readings stay at or below endLevel. The first reading equal to
                    // startLevel becomes start, and every reading equal to endLevel moves end
                    // forward. The first reading above endLevel stops the scan without advancing
                    // index.
                    int percent = group.get(index).capacity;
                    if (start == -1 && percent == startLevel) {
                        start = index;
                        index++;
                        continue;
                    }
                    if (percent == endLevel) {
                        end = index;
                        index++;
                        continue;
                    }
                    if (percent <= endLevel) {
                        index++;
                        continue;
                    }
                }

                if (start != -1 && end != -1) {
                    // subList excludes end, so the last reading at endLevel is dropped. The
                    // sublist is a view backed by the loaded list.
                    if (start < end) groups.add(group.subList(start, end));
                    break;
                }

                // Update levels if valid markers not found
                // Only the readings the scan reached count, so that a retry finds the new level.
                List<Integer> levels = new ArrayList<>(group.size());
                for (int j = 0; j < index; j++)
                    levels.add(j, group.get(j).capacity);
                // Validate start
                if (start == -1) {
                    // Raises startLevel until some level in this battery matches, then retries the
                    // battery with the new bound; this changes the range for every later group
                    // as well.
                    do {
                        // For example, readings 50, 52, …, 60, 61 with range 51–60 contain no 51.
                        // startLevel rises to 52, which is present, and the retry sets start at
                        // that reading. start and end keep their values across a retry.
                        if (levels.contains(startLevel)) {
                            index = 0;
                            continue retry;
                        }
                    } while (++startLevel < endLevel);
                } else {
                    do {
                        // Lowers endLevel one step at a time until the reached readings contain it
                        // or it meets startLevel.
                        if (levels.contains(endLevel)) {
                            index = 0;
                            continue retry;
                        }
                    } while (startLevel < --endLevel);
                }
                // Reached when neither search matched: this group is left out of groups, though
                // startLevel or endLevel may already have moved.
                break;
            }
        }

        // Chart
        if (groups.size() > 0) {
            ArrayList<SingleColorDataSet> dataSets = new ArrayList<>(4);
            for (i = 0; i < groups.size(); i++) {
                List<GraphPoint> group = groups.get(i);
                ArrayList<Entry> currentEntries = new ArrayList<>(group.size());
                ArrayList<Entry> capacityEntries = new ArrayList<>(group.size());
                ArrayList<Entry> voltageEntries = new ArrayList<>(group.size());
                ArrayList<Entry> temperatureEntries = new ArrayList<>(group.size());

                // x values are measured from the group's first point, so every battery's curves
                // begin at 0.
                int startDate = group.get(0).duration;
                int durationSeconds = group.get(group.size() - 1).duration - startDate;
                durations[i] = durationSeconds;


                for (GraphPoint entry : group) {
                    float x = entry.duration - startDate;
                    currentEntries.add(new Entry(x, entry.current));
                    capacityEntries.add(new Entry(x, entry.capacity));
                    // Voltage is divided by 100 and temperature by 10 before plotting; a stored
                    // temp of 253 plots as 25.3, or as converted by BatteryUtils when Fahrenheit
                    // is on.
                    voltageEntries.add(new Entry(x, entry.voltage / 100f));

                    float temp = entry.temp / 10f;
                    if (useFahrenheit) {
                        temp = BatteryUtils.toFahrenheit(temp);
                    }
                    temperatureEntries.add(new Entry(x, temp));
                }

                // Colorize dataset
                SingleColorDataSet capacityDataSet = new SingleColorDataSet(capacityEntries, "Capacity %", YAxis.AxisDependency.RIGHT, colors[i]);
                SingleColorDataSet currentDataSet = new SingleColorDataSet(currentEntries, "Current mA", YAxis.AxisDependency.LEFT, colors[i]);
                SingleColorDataSet voltageDataSet = new SingleColorDataSet(voltageEntries, "Voltage mV", YAxis.AxisDependency.RIGHT, colors[i]);

                SingleColorDataSet temperatureDataSet = new SingleColorDataSet(temperatureEntries, "Temperature mA", YAxis.AxisDependency.RIGHT, colors[i]);
                capacityDataSet.setLineWidth(2f);
                // Display
                capacityDataSet.setLabel("CAPACITY");
                currentDataSet.setLabel("CURRENT");
                voltageDataSet.setLabel("VOLTAGE");
                temperatureDataSet.setLabel("TEMPERATURE");
                // Visibility
                capacityDataSet.setFillColor(batteryIds[i]);
                currentDataSet.setFillColor(batteryIds[i]);
                voltageDataSet.setFillColor(batteryIds[i]);
                temperatureDataSet.setFillColor(batteryIds[i]);
                // Only capacity and current start visible, matching the visibility entries written
                // at the end of buildCharts.
                voltageDataSet.setVisible(false);
                temperatureDataSet.setVisible(false);

                dataSets.add(capacityDataSet);
                dataSets.add(currentDataSet);
                dataSets.add(voltageDataSet);
                dataSets.add(temperatureDataSet);
            }
            // One label showing the final range, such as "Charge 51% - 60%" after the increment
            // and any retries.
            String[] labels = {String.format("Charge %d%% - %d%%", startLevel, endLevel)};
            dataSets.get(0).calcMinMax();
            // Type 1 marks the comparison chart, as opposed to the type 2 and 3 fallbacks sent
            // through postChart.
            ChartData value = new ChartData<>(1, dataSets, labels);
            this.chartData.setValue(value);
        }

        List<HistoryEntry> readings = loadReadings(batteryIds);
        // Throws when the history could not be loaded
        readings.size();
        // max stays -1 unless Fahrenheit is on; then it is the highest getMaxTemp among the
        // readings, as stored.
        int max = -1;
        if (useFahrenheit)
            for (var reading : readings) {
                if (reading.getMaxTemp() > max) {
                    max = reading.getMaxTemp();
                }
            }

        ChartData value = new ChartData<>(max, readings, this.durations);
        this.chartLiveData.setValue(value);
        // Keys follow mapLegendKey: -1 current and -2 capacity start visible, -3 voltage and -4
        // temperature hidden. This is reached only when no fallback chart stopped the build.
        visibility.put(-1, true);
        visibility.put(-2, true);
        visibility.put(-3, false);
        visibility.put(-4, false);
        for (var id : batteryIds)
            visibility.put(id, true);
    }


    // Legend label to visibility key
    public final int mapLegendKey(String key) {
        // Any label other than the three listed, including TEMPERATURE, maps to -4.
        switch (key) {
            case "CAPACITY":
                return -2;
            case "VOLTAGE":
                return -3;
            case "CURRENT":
                return -1;
            default:
                return -4;
        }
    }


    /**
     * Hook for one battery's readings, queried synchronously on the calling thread; DemoViewModel
     * replaces it.
     */
    public List<GraphPoint> loadGroup(BatteryDao source, int batteryId) {
        return source.getItemsSync(batteryId);
    }


    /**
     * Type 2 carries a battery id and its reading span, type 3 a battery id and a looked-up level.
     * setValue must be called on the main thread.
     */
    public final void postChart(int type, List<HistoryEntry> summaries, int[] batteryIds) {
        ChartData chart = new ChartData<>(type, summaries, batteryIds);
        this.chartData.setValue(chart);
    }


}

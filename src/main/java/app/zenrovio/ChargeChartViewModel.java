/*
 * Builds the chart for one battery record. The constructor loads an initial HistoryEntry, then
 * loadChart reads the record's graph points. buildDatasets turns those points into four line
 * series (capacity, current, temperature, voltage), which are published through chartData. The
 * current series can be smoothed by a moving average whose length is the averageWindow preference
 * times the point count. window, runningSum and windowSize carry that average between
 * buildDatasets and smoothCurrent, and subclasses keep feeding it.
 */
package app.zenrovio;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.miromex.chargemonitor.ChargeMonitorApp;
import com.miromex.chargemonitor.db.AppDatabase;

import app.chart.view.SingleColorDataSet;
import app.async.BatteryDao;
import app.async.ChargeRepository;
import app.async.ChartEntryLoader;
import battery.GraphPoint;
import battery.HistoryEntry;
import battery.GraphPoint;
import app.chartdata.ChartData;
import util.BatteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ChargeChartViewModel extends AndroidViewModel {
    public final LiveData<HistoryEntry> entriesLive;
    public final MutableLiveData<HistoryEntry> entriesData = new MutableLiveData<>();
    public final LiveData<ChartData> chartLive;
    public final MutableLiveData<ChartData> chartData = new MutableLiveData<>();
    public final boolean fahrenheit;
    public final SharedPreferences prefs;
    /**
     * Sum of the values now held in window; smoothCurrent adds each new value and subtracts each
     * one it evicts.
     */
    public float runningSum;
    /**
     * Set at the end of buildDatasets to the smallest y value of the current series, smoothed or
     * not.
     */
    public float currentPeak;
    public final List<Float> window = new ArrayList<>();
    public float averageWindow;
    /**
     * Moving-average length computed in buildDatasets and never below 1; 1 means raw current
     * values are plotted.
     */
    public int windowSize;
    public final int capacityColor, currentColor, temperatureColor, voltageColor;
    public final Drawable background;
    public SingleColorDataSet currentSeries;
    public List<GraphPoint> entries;

    /**
     * colors needs at least four values, in the order capacity, current, temperature, voltage.
     * LiveData.setValue is called here, so the view model must be built on the main thread.
     */
    public ChargeChartViewModel(@NonNull Application application, int type, final int[] colors, Drawable background) {
        super(application);
        ChargeMonitorApp app = (ChargeMonitorApp) application;
        AppDatabase database = AppDatabase.getInstance(app);
        BatteryDao batteryDao = database.getHistoryRepository();
        ChargeRepository graphRepository = database.getGraphRepository();

        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        fahrenheit = prefs.getBoolean("Fahrenheit", false);
        averageWindow = prefs.getFloat("averageWindow", 0);

        this.background = background;
        this.capacityColor = colors[0];
        this.currentColor = colors[1];
        this.temperatureColor = colors[2];
        this.voltageColor = colors[3];

        // The loader runs on its own thread, but future.get blocks this constructor until it ends.
        // shutdown only refuses new tasks, so the submitted one still completes. On failure or
        // interruption the trace is printed and entriesData receives null.
        ExecutorService loadService = Executors.newSingleThreadExecutor();
        Future<HistoryEntry> future = loadService.submit(new ChartEntryLoader(graphRepository, type));
        loadService.shutdown();
        HistoryEntry initialEntry = null;
        try {
            initialEntry = future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        entriesData.setValue(initialEntry);
        entriesLive = entriesData;

        // entriesLive is assigned first because loadChart is overridable: LiveChartViewModel's
        // version runs here, before that subclass's constructor body.
        chartLive = loadChart(batteryDao, type);
    }

    /**
     * Reads the points synchronously on the calling thread and returns the same chartData object
     * each time. With fewer than two points it publishes ChartData(1) and leaves the entries field
     * as it was.
     */
    public LiveData<ChartData> loadChart(BatteryDao batteryDao, int type) {
        List<GraphPoint> entries = batteryDao.getItemsSync(type);

        if (entries.size() < 2) {
            chartData.setValue(new ChartData<>(1));
        } else {
            this.entries = entries;

            List<ILineDataSet> dataSets = buildDatasets(entries);
            chartData.setValue(new ChartData<>(2, dataSets));
        }

        return chartData;
    }

    /**
     * Resets the shared smoothing state before the loop, so each call restarts the moving average
     * from an empty window.
     */
    public List<ILineDataSet> buildDatasets(List<GraphPoint> entries) {
        ArrayList<Entry> currentPoints = new ArrayList<>(entries.size());
        ArrayList<Entry> capacityPoints = new ArrayList<>(entries.size());
        ArrayList<Entry> temperaturePoints = new ArrayList<>(entries.size());
        ArrayList<Entry> voltagePoints = new ArrayList<>(entries.size());

        // For example, averageWindow 0.05 with 200 points gives round(10.0) = 10. With
        // averageWindow 0, or a product under 0.5, the result is 0 and is raised to 1.
        windowSize = Math.round(this.averageWindow * entries.size());
        if (windowSize == 0) { windowSize = 1; }

        window.clear();
        runningSum = 0;
        for (GraphPoint logEntry : entries) {
            float date = logEntry.duration;
            float current = logEntry.current;

            capacityPoints.add(new Entry(date, logEntry.capacity));
            // The stored temperature is divided by 10 before any Fahrenheit conversion, so 253
            // becomes 25.3.
            temperaturePoints.add(new Entry(date, fahrenheit ? BatteryUtils.toFahrenheit(logEntry.temp / 10.0f) : logEntry.temp / 10.0f));
            voltagePoints.add(new Entry(date, logEntry.voltage / 100.0f));

            if (windowSize == 1) {
                currentPoints.add(new Entry(date, current));
            } else {
                currentPoints.add(new Entry(date, smoothCurrent(current)));
            }
        }

        SingleColorDataSet capacity = new SingleColorDataSet(capacityPoints, "Capacity %", YAxis.AxisDependency.RIGHT, capacityColor);
        currentSeries = new SingleColorDataSet(currentPoints, "Current mA", YAxis.AxisDependency.LEFT, currentColor);
        SingleColorDataSet temperature = new SingleColorDataSet(temperaturePoints, fahrenheit ? "Temperature °F" : "Temperature °C", YAxis.AxisDependency.RIGHT, temperatureColor);
        SingleColorDataSet voltage = new SingleColorDataSet(voltagePoints, "Voltage mV", YAxis.AxisDependency.RIGHT, voltageColor);
        capacity.setDrawValues(false);
        capacity.setDrawIcons(false);
        currentSeries.setDrawValues(false);
        currentSeries.setDrawIcons(false);
        temperature.setDrawValues(false);
        temperature.setDrawIcons(false);
        voltage.setDrawValues(false);
        voltage.setDrawIcons(false);

        ArrayList<ILineDataSet> data = new ArrayList<>(4);
        // These positions matter: LiveChartViewModel.updateDatasets reads the sets back by index.
        data.add(0, capacity);
        data.add(1, currentSeries);
        data.add(2, temperature);
        data.add(3, voltage);

        // Filling defaults to on; the drawable is attached to the capacity set either way.
        if (prefs.getBoolean("showGraphBackground", true)) {
            capacity.setDrawFilled(true);
        }
        capacity.setFillDrawable(background);

        currentPeak = currentSeries.getYMin();

        return data;
    }

    /**
     * Adds the value and returns the mean of at most windowSize held values; once the window is
     * full, the oldest value is dropped after the mean is taken. With windowSize 3, inputs 100,
     * 200, 300, 400 return 100, 150, 200, 300.
     */
    public float smoothCurrent(float current) {
        window.add(current);
        runningSum += current;
        // A zero reading is returned as 0, yet it still enters the window and the sum.
        float smoothedCurrent = current == 0 ? 0 : runningSum / window.size();
        if (window.size() == windowSize) {
            runningSum -= window.remove(0);
        }
        return smoothedCurrent;
    }

    /**
     * Passes the stored arguments to whichever view model chartType selects; modelClass is not
     * consulted and the casts are unchecked.
     */
    public static class ChartViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

        public final Application application;
        public final int type;
        public final int[] colors;
        public final Drawable background;
        public final int chartType;

        public ChartViewModelFactory(@NonNull Application application, int type, final int[] colors, Drawable background, int chartType) {
            super(application);
            this.application = application;
            this.type = type;
            this.colors = colors;
            this.background = background;
            this.chartType = chartType;
        }

        // 1: charge chart, 2: static chart, anything else: live chart
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (chartType == 1) {
                return (T) new ChargeChartViewModel(application, type, colors, background);
            } else if (chartType == 2) {
                return (T) new StaticChartViewModel(application, type, colors, background);
            }

            return (T) new LiveChartViewModel(application, type, colors, background);
        }
    }
}

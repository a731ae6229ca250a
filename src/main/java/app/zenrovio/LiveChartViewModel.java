/*
 * Keeps the chart live by mapping every emission of the record's graph points from the database
 * into chartData. The first emission with at least two points builds the four datasets, and later
 * emissions only append the newest point to them. The moving-average state left by buildDatasets
 * carries on in updateDatasets, so smoothing continues with the windowSize fixed at the first
 * build.
 */
package app.zenrovio;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.async.BatteryDao;
import battery.GraphPoint;
import battery.GraphPoint;
import app.chartdata.ChartData;
import util.BatteryUtils;

import java.util.List;


public class LiveChartViewModel extends ChargeChartViewModel {

    public final String tag = LiveChartViewModel.class.getSimpleName();

    public LiveChartViewModel(@NonNull Application application, int index, final int[] colors, Drawable background) {
        super(application, index, colors, background);
    }

    @Override
    public LiveData<ChartData> loadChart(BatteryDao batteryDao, int type) {

        // The lambda always returns the same chartData, so switchMap stays on one source.
        // Observers see ChartData(1) for too few points, 2 after a full build, 3 after an append,
        // and 0 when no datasets are found.
        LiveData<ChartData> chartLive = Transformations.switchMap(batteryDao.dao.observeGraphsByHistoryId(type), entriesLive -> {

            if (entriesLive.size() < 2) {

                chartData.setValue(new ChartData<>(1));

            } else {

                // The datasets are built once; afterwards only the newest entry is appended to them

                if (chartData.getValue() == null || chartData.getValue().entries == null) { // chart doesn't exist

                    List<ILineDataSet> dataSets = buildDatasets(entriesLive);
                    dataSets.get(0).getEntryCount();

                    chartData.setValue(new ChartData<>(2, dataSets));

                } else {

                    // Only the last point of each emission is appended, however many rows that
                    // emission adds.
                    GraphPoint lastEntry = entriesLive.get(entriesLive.size() - 1);
                    ChartData update = chartData.getValue();
                    List<ILineDataSet> data = null;

                    if (update != null) {
                        data = update.entries;
                    }

                    if (data != null) {

                        updateDatasets(data, lastEntry);
                        chartData.setValue(new ChartData<>(3, data));

                    } else {

                        chartData.setValue(new ChartData<>(0));

                    }

                }

                entries = entriesLive;

            }

            return chartData;
        });

        return chartLive;
    }

    /**
     * Appends one point to each of the four sets by position. Temperature and voltage are
     * converted as in buildDatasets, and current goes through the same moving average.
     */
    private void updateDatasets(List<ILineDataSet> dataSets, GraphPoint entry) {

        float date = entry.duration;
        float current = entry.current;

        ILineDataSet capacitySet = dataSets.get(0);
        capacitySet.addEntry(new Entry(date, entry.capacity));

        ILineDataSet currentSet = dataSets.get(1);
        if (windowSize == 1) {
            currentSet.addEntry(new Entry(date, current));
        } else {
            currentSet.addEntry(new Entry(date, smoothCurrent(current)));
        }

        ILineDataSet temperatureSet = dataSets.get(2);
        temperatureSet.addEntry(new Entry(date, fahrenheit ? BatteryUtils.toFahrenheit(entry.temp / 10.0f) : entry.temp / 10.0f));

        ILineDataSet voltageSet = dataSets.get(3);
        voltageSet.addEntry(new Entry(date, entry.voltage / 100.0f));

        // Clearing and re-adding leaves the list with the same four sets in the order capacity,
        // current, temperature, voltage.
        dataSets.clear();
        dataSets.add(0, capacitySet);
        dataSets.add(1, currentSet);
        dataSets.add(2, temperatureSet);
        dataSets.add(3, voltageSet);
    }

}

package app.zenrovio;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import data.BatteryDao;
import entity.BatteryLogEntry;
import model.BatteryReading;
import state.ChartState;
import util.BatteryUtils;

import java.util.List;

import v0.p_2;

public class LiveChartViewModel extends ChargeChartViewModel {

    public final String tag = LiveChartViewModel.class.getSimpleName();

    public LiveChartViewModel(@NonNull Application application, int index, final int[] colors, Drawable background) {
        super(application, index, colors, background);
    }

    @Override
    public LiveData<ChartState> loadChart(BatteryDao batteryDao, int type) {

        // Rebuilds or extends the chart each time the live query emits a new entry list.
        LiveData<ChartState> chartLive = p_2.a(batteryDao.logDao.getEntriesLive(type), entriesLive -> {

            if (entriesLive.size() < 2) {

                chartData.l(new ChartState<>(1));

            } else {

                // The datasets are built once; afterwards only the newest entry is appended to them

                if (chartData.d() == null || chartData.d().data == null) { // chart doesn't exist

                    List<t1.e_2> dataSets = buildDatasets(entriesLive);
                    // Run once on the first capacity dataset after the full build; appends later
                    // go through updateDatasets instead.
                    dataSets.get(0).F();

                    chartData.l(new ChartState<>(2, dataSets));

                } else {

                    // Only the newest entry is appended, so an emission that adds several rows at
                    // once charts only the last of them.
                    BatteryLogEntry lastEntry = entriesLive.get(entriesLive.size() - 1);
                    ChartState update = chartData.d();
                    List<t1.e_2> data = null;

                    if (update != null) {
                        data = update.data;
                    }

                    if (data != null) {

                        updateDatasets(data, lastEntry);
                        // State 3 marks an in-place append to the existing datasets, as opposed to
                        // state 2 for a fresh build.
                        chartData.l(new ChartState<>(3, data));

                    } else {

                        chartData.l(new ChartState<>(0));

                    }

                }

                entries = entriesLive;

            }

            return chartData;
        });

        return chartLive;
    }

    private void updateDatasets(List<t1.e_2> dataSets, BatteryReading entry) {

        float date = entry.getDate();
        float current = entry.getCurrent();

        t1.e_2 capacitySet = dataSets.get(0);
        capacitySet.k(new p1.h_2(date, entry.getCapacity()));

        t1.e_2 currentSet = dataSets.get(1);
        // Reuses the window and running sum left by buildDatasets, so smoothing continues across
        // appended points.
        if (windowSize == 1) {
            currentSet.k(new p1.h_2(date, current));
        } else {
            currentSet.k(new p1.h_2(date, smoothCurrent(current)));
        }

        t1.e_2 temperatureSet = dataSets.get(2);
        temperatureSet.k(new p1.h_2(date, fahrenheit ? BatteryUtils.toFahrenheit(entry.getTemperature() / 10.0f) : entry.getTemperature() / 10.0f));

        t1.e_2 voltageSet = dataSets.get(3);
        voltageSet.k(new p1.h_2(date, entry.getVoltage() / 100.0f));

        // The list is refilled in the fixed series order so callers indexing 0 to 3 keep getting
        // the same series.
        dataSets.clear();
        dataSets.add(0, capacitySet);
        dataSets.add(1, currentSet);
        dataSets.add(2, temperatureSet);
        dataSets.add(3, voltageSet);
    }

}

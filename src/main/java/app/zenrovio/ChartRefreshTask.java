/*
 * Rebuilds the current series of a shared ChargeChartViewModel from its stored readings. It
 * recomputes the averaging window, resets the smoothing state, then turns each reading into an
 * (elapsed, current) entry and replaces the data set's values. The float given to the constructor
 * is returned unchanged.
 */
package app.zenrovio;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.data.DataSet;

import battery.GraphPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChartRefreshTask implements Callable {


    public final ChargeChartViewModel chart;
    public final float value;

    public ChartRefreshTask(final ChargeChartViewModel reference, final float window) {
        this.chart = reference;
        this.value = window;
    }

    @Override
    public Object call() {
        DataSet series = chart.currentSeries;
        List<GraphPoint> batteryEntries = chart.entries;

        // Reset smoothing
        ArrayList chartEntries = new ArrayList<>(batteryEntries.size());
        // The window is a fraction of the reading count: 200 readings with averageWindow 0.05 give
        // 10. A result of 0 becomes 1, and then raw currents are plotted without calling
        // smoothCurrent.
        chart.windowSize = Math.round(batteryEntries.size() * chart.averageWindow);
        chart.windowSize = chart.windowSize == 0 ? 1 : chart.windowSize;
        chart.window.clear();
        chart.runningSum = 0;
        for (var entry : batteryEntries) {
            float x = entry.duration;
            float y = entry.current;
            chartEntries.add(chart.windowSize == 1 ? new Entry(x, y) : new Entry(x, chart.smoothCurrent(y)));
        }
        series.setValues(chartEntries);
        return value;
    }
}

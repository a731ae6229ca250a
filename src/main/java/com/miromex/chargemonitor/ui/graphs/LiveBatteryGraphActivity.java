/*
 * Shows a battery chart fed by a LiveChartViewModel. Each loaded result replaces the chart's data
 * and updates the x-axis label from the latest entry. When there is no data, the controls are
 * hidden and a fixed placeholder message is shown.
 */
package com.miromex.chargemonitor.ui.graphs;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import battery2.BatteryTimeFormatter;

import app.chartdata.ChartData;

import app.zenrovio.ChargeChartViewModel;
import app.zenrovio.LiveChartViewModel;

import java.util.List;

public class LiveBatteryGraphActivity extends BatteryGraphActivity {


    @Override
    public ChargeChartViewModel createGraphViewModel(int nr, int[] historyIds, Drawable batteryIcon) {
        // Passes 3 as the last factory argument and asks for a LiveChartViewModel.
        ViewModelProvider.Factory factory = new ChargeChartViewModel.ChartViewModelFactory(this.getApplication(), nr,
                historyIds, batteryIcon, 3);
        return new ViewModelProvider(getViewModelStore(), factory).get(LiveChartViewModel.class);
    }

    @Override
    public void onDataLoaded(LineData chartData, ChartData result) {
        result.entries.size();
        List<ILineDataSet> dataSets = result.entries;
        LineData data = new LineData(dataSets);
        this.chart.setData(data);
        data.notifyDataChanged();

        ILineDataSet dataSet = dataSets.get(0); // For X-axis label
        // The x value of the first set's last entry, formatted by BatteryTimeFormatter, becomes
        // the axis label, but only while xAxis is set.
        float label = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1).getX();
        if (this.xAxis != null) {
            this.xAxisRenderer.label = BatteryTimeFormatter.formatTime(label);
            this.xAxisRenderer.measureLabels();
        }
        this.chart.invalidate();
    }

    @Override
    public void showNoData(String text) {
        this.setControlsVisibility(View.GONE);
        // The text argument is ignored and a fixed message is shown instead.
        this.chart.setNoDataGraph("Not enough data yet...");
        this.chart.invalidate();
    }
}

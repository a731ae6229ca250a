/*
 * Fills BatteryGraphFragment's chart the first time chart data arrives. It writes the
 * delta-capacity text, wraps the entries in LineData, and styles both axes and a custom legend. It
 * then subscribes BottomSheetDataObserver to chartLiveData and unregisters itself, so this setup
 * runs once per registration.
 */
package app.ui.graphs;

import android.widget.TextView;

import com.miromex.chargemonitor.R;

import java.text.DecimalFormat;
import java.util.List;

import app.chart.view.ZeroLabelRenderer;
import app.chartdata.ChartData;
import androidx.lifecycle.Observer;
import battery2.BatteryTimeFormatter;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class GraphDataObserver implements Observer<ChartData> {

    public final BatteryGraphFragment fragment;

    public GraphDataObserver(BatteryGraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ChartData data) {
        BatteryGraphFragment fragment = this.fragment;

        if (data == null) {
            return;
        }

        // Here extra must be a String array; its first element is the capacity-change text, shown
        // as it is.
        String deltaCapacity = ((String[]) data.extra)[0];

        TextView textView = fragment.bottomBaseLayout.findViewById(R.id.delta_capacity_textview);
        textView.setText(deltaCapacity);

        List dataSets = data.entries;

        // The entries are passed unchecked as the line data sets.
        LineData lineData = new LineData(dataSets);
        fragment.chart.setData(lineData);

        BatteryGraphFragment fragment1 = fragment;
        XAxis xAxis = fragment1.chart.getXAxis();
        xAxis.setTextSize(12.0f);
        xAxis.setTextColor(fragment1.textColor);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(5);
        xAxis.setAvoidFirstLastClipping(true);

        BatteryTimeFormatter formatter = new BatteryTimeFormatter();
        xAxis.setValueFormatter(formatter);
        // Granularity 1 keeps neighbouring X labels at least one unit apart, so the formatter is
        // not given fractional steps between them.
        xAxis.setGranularity(1.0f);
        xAxis.setGranularityEnabled(true);

        YAxis yAxisLeft = fragment1.chart.getAxisLeft();
        fragment1.styleAxis(yAxisLeft);

        DecimalFormat verticalAxisFormat = new DecimalFormat("#");

        yAxisLeft.setValueFormatter(new DecimalAxisFormatter(
                fragment1, verticalAxisFormat));

        // Read after setData, so it reflects the new data. Example: if the lowest value is 12, the
        // left axis is pinned to start at 0; if it is -350, the automatic minimum is kept and
        // negative values stay visible.
        float minY = fragment1.chart.getYChartMin();
        boolean requestMinAtZero = minY >= 0;
        if (requestMinAtZero) {
            yAxisLeft.setAxisMinimum(0);
        }

        YAxis yAxisRight = fragment1.chart.getAxisRight();
        fragment1.styleAxis(yAxisRight);

        // The right axis is fixed from 0 to 102, whatever the data holds.
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setAxisMaximum(102.0f);

        BatteryGraphFragment fragment2 = fragment1;

        // A custom legend replaces the automatic one; both entries draw no shape and use the same
        // colour value.
        LegendEntry[] legendEntries = {
                new LegendEntry(
                        "Current mA", Legend.LegendForm.EMPTY,
                        Float.NaN, Float.NaN, null,
                        1122867),
                new LegendEntry(
                        "Capacity %", Legend.LegendForm.EMPTY,
                        Float.NaN, Float.NaN, null,
                        1122867)
        };

        Legend legend = fragment2.chart.getLegend();
        legend.setCustom(legendEntries);

        legend.setTextColor(fragment2.textColor);
        // The renderer receives the label Capacity % along with the chart's viewport handler and
        // legend.
        ZeroLabelRenderer legendRenderer = new ZeroLabelRenderer(fragment2.chart.getViewPortHandler(), legend, "Capacity %");

        fragment2.chart.setLegendRenderer(legendRenderer);

        BatteryGraphFragment fragment3 = fragment1;
        // Observed with the fragment itself as the lifecycle owner, not with the view lifecycle
        // owner used for chartData.
        fragment3.viewModel.chartLiveData.observe(fragment3, new BottomSheetDataObserver(fragment3));

        // After this removal, later chartData values no longer rebuild the chart; only the
        // chartLiveData observer keeps receiving values.
        fragment.viewModel.chartData.removeObserver(this);
    }
}

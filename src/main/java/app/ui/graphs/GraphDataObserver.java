package app.ui.graphs;

import android.widget.TextView;

import com.miromex.chargemonitor.R;

import java.text.DecimalFormat;
import java.util.List;

import app.chart.view.ZeroLabelRenderer;
import app.chartdata.ChartData;
import app.lifecycle.DataChangeListener;
import app.ui.common.IndexValueFormatter;
import chart.components.Legend;
import chart.components.LegendEntry;
import chart.components.XAxis;
import chart.components.YAxis;
import chart.data.LineData;

/**
 * Sets up the chart once from the first non-null data, then removes itself.
 */
public class GraphDataObserver implements DataChangeListener<ChartData> {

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

        // Only the first delta label is shown; the array must not be empty.
        String deltaCapacity = data.deltaLabels[0];

        TextView textView = fragment.bottomBaseLayout.findViewById(R.id.delta_capacity_textview);
        textView.setText(deltaCapacity);

        List dataSets = data.entries;

        // The data must be set before the axes are configured, since getYChartMin below reads from
        // it.
        LineData lineData = new LineData(dataSets);
        fragment.chart.setData(lineData);

        BatteryGraphFragment fragment1 = fragment;
        XAxis xAxis = fragment1.chart.getXAxis();
        xAxis.setTextSize(12.0f);
        xAxis.textColor = fragment1.textColor;
        xAxis.drawAxisLine = false;
        xAxis.drawGridLines = false;
        xAxis.setLabelCount(5);
        xAxis.avoidFirstLastClipping = true;

        IndexValueFormatter formatter = new IndexValueFormatter();
        xAxis.valueFormatter = formatter;
        xAxis.granularity = 1.0f;
        xAxis.granularityEnabled = true;

        YAxis yAxisLeft = fragment1.chart.getAxisLeft();
        fragment1.styleAxis(yAxisLeft);

        DecimalFormat verticalAxisFormat = new DecimalFormat("#");

        yAxisLeft.valueFormatter = new DecimalValueFormatter2(
                fragment1, verticalAxisFormat);

        float minY = fragment1.chart.getYChartMin();
        // The left axis is pinned at zero only when no value is negative, so negative currents are
        // still shown.
        boolean requestMinAtZero = minY >= 0;
        if (requestMinAtZero) {
            yAxisLeft.setAxisMinimum(0);
        }

        YAxis yAxisRight = fragment1.chart.getAxisRight();
        fragment1.styleAxis(yAxisRight);

        // The right axis runs 0 to 102 rather than 100, so a 100 % line is not cut off at the top
        // edge.
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setAxisMaximum(102.0f);

        BatteryGraphFragment fragment2 = fragment1;

        // A fixed custom legend; 1122867 is the colour passed to both entries.
        LegendEntry[] legendEntries = {
                new LegendEntry(
                        "Current mA", 1,
                        Float.NaN, Float.NaN, null,
                        1122867),
                new LegendEntry(
                        "Capacity %", 1,
                        Float.NaN, Float.NaN, null,
                        1122867)
        };

        Legend legend = fragment2.chart.getLegend();
        legend.entries = legendEntries;
        legend.custom = true;

        legend.textColor = fragment2.textColor;
        ZeroLabelRenderer legendRenderer = new ZeroLabelRenderer(fragment2.chart.getViewPortHandler(), legend, "Capacity %");

        fragment2.chart.setLegendRenderer(legendRenderer);

        BatteryGraphFragment fragment3 = fragment1;
        // Bottom sheet data is observed with the fragment as lifecycle owner, not the view's.
        fragment3.viewModel.chartLiveData.observe(fragment3, new BottomSheetDataObserver(fragment3));

        // Removed after the first non-null delivery, so later chart data does not rebuild the
        // chart.
        fragment.viewModel.chartData.removeObserver(this);
    }
}

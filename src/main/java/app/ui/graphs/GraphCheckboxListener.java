/*
 * Shows or hides chart series when one of the bottom-sheet checkboxes changes. The checkbox id
 * doubles as the key: series whose fill colour equals that id are toggled. The view model's
 * visibility map then stores the new state under the same id, and the chart is redrawn.
 */
package app.ui.graphs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import app.zenrovio.ChartViewModel;
import app.chart.view.SingleColorDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public final class GraphCheckboxListener implements CompoundButton.OnCheckedChangeListener {

    public final BatteryGraphFragment fragment;
    public final CheckBox checkbox;

    public GraphCheckboxListener(BatteryGraphFragment fragment, CheckBox checkbox) {
        this.fragment = fragment;
        this.checkbox = checkbox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BatteryGraphFragment fragment = this.fragment;
        CheckBox checkbox = this.checkbox;

        // the matching label's id is the checkbox id plus 100
        int capacityViewId = checkbox.getId() + 100;
        View capacity = fragment.bottomBaseLayout.findViewById(capacityViewId);
        // Dims the matching label to 0.4 alpha when unchecked and restores full opacity when
        // checked.
        capacity.setAlpha(isChecked
                ? 1.0f
                : 0.4f);

        ChartViewModel chartViewModel = fragment.viewModel;

        LineData lineData = (LineData) fragment.chart.getData();

        @SuppressWarnings("unchecked")
        List<IDataSet> dataSets = (List) lineData.getDataSets();

        boolean enabled = checkbox.isChecked();

        int color = checkbox.getId();
        for (int i = 0; i < dataSets.size(); i++) {
            SingleColorDataSet dataSet = (SingleColorDataSet) dataSets.get(i);
            if (dataSet.getFillColor() == color) {
                // A series changes only when the visibility entry for its label's mapped key is
                // currently true; any other matching series keeps its present state.
                if (chartViewModel.visibility.get(chartViewModel.mapLegendKey(dataSet.getLabel()))) {
                    dataSet.setVisible(enabled);
                }
            }
        }
        // Stored after the loop, so the check inside the loop still sees the previous values.
        chartViewModel.visibility.put(color, enabled);
        // Redraws the chart so the new visibilities take effect.
        fragment.chart.invalidate();
    }
}

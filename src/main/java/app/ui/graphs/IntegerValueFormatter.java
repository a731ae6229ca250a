/*
 * Formats chart values as whole numbers by casting, which truncates toward zero: 3.9 becomes 3 and
 * -2.7 becomes -2.
 */
package app.ui.graphs;

import com.miromex.chargemonitor.ui.graphs.BatteryGraphActivity;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class IntegerValueFormatter extends ValueFormatter {

    public IntegerValueFormatter(BatteryGraphActivity activity) {
    }

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf((int) value);
    }
}

/*
 * Formats chart axis values through the DecimalFormat passed in. The fragment argument is not
 * stored.
 */
package app.ui.graphs;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class DecimalAxisFormatter extends ValueFormatter {

    public final DecimalFormat format;

    public DecimalAxisFormatter(BatteryGraphFragment fragment, DecimalFormat format) {
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}

package app.ui.graphs;

import java.text.DecimalFormat;

import q1.c_2;

/**
 * Formats axis values with the given DecimalFormat; the fragment argument is not kept.
 */
public class DecimalAxisFormatter extends c_2 {

    public final DecimalFormat format;

    public DecimalAxisFormatter(BatteryGraphFragment fragment, DecimalFormat format) {
        this.format = format;
    }

    @Override
    public String b(float value) {
        return format.format(value);
    }
}

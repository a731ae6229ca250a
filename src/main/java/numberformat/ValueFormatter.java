/*
 * Base for number formatters; formatValue passes a chart entry's y value to format.
 */
package numberformat;

import com.github.mikephil.charting.data.Entry;

public abstract class ValueFormatter {

    public abstract String format(float value);

    public String formatValue(Entry entry){
        return format(entry.getY());
    }
}

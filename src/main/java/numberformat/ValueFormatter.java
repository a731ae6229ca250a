package numberformat;

import chartdata.ChartEntry;

public abstract class ValueFormatter {

    public abstract String format(float value);

    /**
     * Only the entry's value is formatted, so subclasses need only implement format(float).
     */
    public String formatValue(ChartEntry entry){
        return format(entry.value);
    }
}

package app.chartdata;

import java.util.List;

/**
 * A chart view model's result: its kind or state, its data, and an extra the reader casts.
 */
public class ChartData<T extends List<?>> {
    /**
     * Either a kind code or a state code; its meaning depends on the reader, since nothing here
     * checks it.
     */
    public final int type;
    public final T entries;
    public final Object extra;

    /**
     * Both entries and extra are null, so only the code is carried.
     */
    public ChartData(int type) {
        this(type, null, null);
    }

    public ChartData(int type, T entries) {
        this(type, entries, null);
    }

    public ChartData(int type, T entries, Object extra) {
        this.type = type;
        this.entries = entries;
        this.extra = extra;
    }
}

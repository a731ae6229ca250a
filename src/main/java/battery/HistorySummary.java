package battery;

public class HistorySummary {
    public String name;
    /**
     * Only code and name are set by the constructor.
     */
    public String description = null;
    public int code;

    public HistorySummary(final int code, final String name) {
        this.code = code;
        this.name = name;
    }
}

package battery;

public class HistorySummary {
    public String name;
    /**
     * Only id and name are set by the constructor.
     */
    public String customName = null;
    public int id;

    public HistorySummary(final int id, final String name) {
        this.id = id;
        this.name = name;
    }
}

package battery;

/**
 * A row of the graph table: one battery reading of a charge session.
 */
public class GraphPoint {
    public int id;
    /**
     * Seconds since the session started.
     */
    public int duration;
    /**
     * Millivolts.
     */
    public float voltage;
    public int capacity;
    public int current;
    /**
     * Tenths of a degree Celsius.
     */
    public float temp;
    public int historyId;

    /**
     * Argument order differs from field order: capacity and current come before voltage and temp.
     */
    public GraphPoint(final int id, final int duration, final int capacity, final int current, final float voltage, final float temp, final int historyId) {
        this.id = id;
        this.duration = duration;
        this.capacity = capacity;
        this.current = current;
        this.voltage = voltage;
        this.temp = temp;
        this.historyId = historyId;
    }

    /**
     * A new reading: id 0 lets the database choose it.
     */
    public GraphPoint(final int duration, final int capacity, final int current, final float voltage, final float temp, final int historyId) {
        this(0, duration, capacity, current, voltage, temp, historyId);
    }
}

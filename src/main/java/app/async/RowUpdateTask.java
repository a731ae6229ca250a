/*
 * Runnable that captures two ids and a min/max pair at construction. On run it passes all four, in
 * that order, to arrayDao.setMargins on the repository. The task itself yields no result.
 */
package app.async;

public class RowUpdateTask implements Runnable {
    public final ChargeRepository database;
    public final int startId;
    public final int endId;
    public final int minValue;
    public final int maxValue;

    public RowUpdateTask(ChargeRepository database, int startId, int endId, int minValue, int maxValue) {
        this.database = database;
        this.startId = startId;
        this.endId = endId;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void run() {
        this.database.arrayDao.setMargins(this.startId, this.endId, this.minValue, this.maxValue);
    }
}

/*
 * Runnable that captures two ids, a min/max pair and a count at construction. On run it passes all
 * five, in that order, to arrayDao.setOffsets on the repository. The task itself yields no result.
 */
package app.async;

public class BatchInsertTask implements Runnable {
    public final ChargeRepository database;
    public final int startId;
    public final int endId;
    public final int minValue;
    public final int maxValue;
    public final int count;

    public BatchInsertTask(ChargeRepository database, int startId, int endId, int minValue, int maxValue, int count) {
        this.database = database;
        this.startId = startId;
        this.endId = endId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.count = count;
    }

    @Override
    public void run() {
        this.database.arrayDao.setOffsets(this.startId, this.endId, this.minValue, this.maxValue, this.count);
    }
}

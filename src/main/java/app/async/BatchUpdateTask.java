/*
 * Runnable that captures two ids, a min/max pair, an offset and a limit at construction. On run it
 * passes all six, in that order, to arrayDao.setTransform on the repository. The task itself
 * yields no result.
 */
package app.async;

public class BatchUpdateTask implements Runnable {
    public final ChargeRepository database;
    public final int startId;
    public final int endId;
    public final int minValue;
    public final int maxValue;
    public final int offset;
    public final int limit;

    public BatchUpdateTask(ChargeRepository database, int startId, int endId, int minValue, int maxValue, int offset, int limit) {
        this.database = database;
        this.startId = startId;
        this.endId = endId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void run() {
        this.database.arrayDao.setTransform(this.startId, this.endId, this.minValue, this.maxValue, this.offset, this.limit);
    }
}

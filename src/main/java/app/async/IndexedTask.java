/*
 * Runnable that captures two ids and an offset at construction. On run it passes all three, in
 * that order, to arrayDao.setPriority on the repository.
 */
package app.async;

public class IndexedTask implements Runnable {
    public final ChargeRepository database;
    public final int startId;
    public final int endId;
    public final int offset;

    public IndexedTask(ChargeRepository database, int startId, int endId, int offset) {
        this.database = database;
        this.startId = startId;
        this.endId = endId;
        this.offset = offset;
    }

    @Override
    public void run() {
        this.database.arrayDao.setPriority(this.startId, this.endId, this.offset);
    }
}

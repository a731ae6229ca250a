/*
 * Callable that passes the stored ids array and offset to arrayDao.findFirstIndex and returns the
 * result as a raw Object. The array is held by reference, not copied.
 */
package app.async;

import java.util.concurrent.Callable;

public class ArrayQueryTask implements Callable {
    public final ChargeRepository database;
    public final int[] ids;
    public final int offset;

    public ArrayQueryTask(ChargeRepository database, int[] ids, int offset) {
        this.database = database;
        this.ids = ids;
        this.offset = offset;
    }

    @Override
    public Object call() {
        return this.database.arrayDao.findFirstIndex(this.ids, this.offset);
    }
}

/*
 * Typed Callable that returns the int array from arrayDao.reorderIds for the stored values, so
 * callers get int[] without the cast the raw sibling tasks need.
 */
package app.async;

import java.util.concurrent.Callable;

public class ArrayTransformTask implements Callable<int[]> {
    public final ChargeRepository database;
    public final int[] values;

    public ArrayTransformTask(ChargeRepository database, int[] values) {
        this.database = database;
        this.values = values;
    }

    @Override
    public int[] call() {
        return this.database.arrayDao.reorderIds(this.values);
    }
}

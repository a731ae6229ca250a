/*
 * Callable that passes the stored int array to the repository's arrayDao.loadItemsInOrder and
 * returns that result as a raw Object.
 */
package app.async;

import java.util.concurrent.Callable;

public class ArrayCountTask implements Callable {
    public final ChargeRepository database;
    public final int[] values;

    public ArrayCountTask(ChargeRepository database, int[] values) {
        this.database = database;
        this.values = values;
    }

    @Override
    public Object call() {
        return this.database.arrayDao.loadItemsInOrder(this.values);
    }
}

/*
 * Callable that passes the stored raw List, held by reference, to arrayDao.loadDataByIds and
 * returns the result as a raw Object.
 */
package app.async;

import java.util.List;
import java.util.concurrent.Callable;

public class ListLoadTask implements Callable {
    public final ChargeRepository database;
    public final List items;

    public ListLoadTask(ChargeRepository database, List items) {
        this.database = database;
        this.items = items;
    }

    @Override
    public Object call() {
        return this.database.arrayDao.loadDataByIds(this.items);
    }
}

/*
 * Callable that passes the stored id to arrayDao.findById on the repository and returns the result
 * as a raw Object.
 */
package app.async;

import java.util.concurrent.Callable;

public class ChartEntryLoader implements Callable {
    public final ChargeRepository database;
    public final int id;

    public ChartEntryLoader(ChargeRepository database, int id) {
        this.database = database;
        this.id = id;
    }

    @Override
    public Object call() {
        return this.database.arrayDao.findById(this.id);
    }
}

/*
 * Callable that passes the stored HistoryEntry to arrayDao.insertItem and returns the long it gets
 * back, narrowed to an int.
 */
package app.async;

import battery.HistoryEntry;

import java.util.concurrent.Callable;

public class CountEntriesTask implements Callable {
    public final ChargeRepository database;
    public final HistoryEntry entity;

    public CountEntriesTask(ChargeRepository database, HistoryEntry entity) {
        this.database = database;
        this.entity = entity;
    }

    @Override
    public Object call() {
        // intValue keeps only the low 32 bits, so a result above Integer.MAX_VALUE wraps to a
        // negative number; 3L simply becomes 3.
        return Long.valueOf(this.database.arrayDao.insertItem(this.entity)).intValue();
    }
}

/*
 * Runnable that passes the stored raw List, held by reference, to arrayDao.deleteByIds on the
 * repository when run.
 */
package app.async;

import java.util.List;

public class DeleteListTask implements Runnable {
    public final ChargeRepository database;
    public final List items;

    public DeleteListTask(ChargeRepository database, List items) {
        this.database = database;
        this.items = items;
    }

    @Override
    public void run() {
        this.database.arrayDao.deleteByIds(this.items);
    }
}

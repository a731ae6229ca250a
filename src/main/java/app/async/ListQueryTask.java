/*
 * Callable that passes the stored raw List to getGraphsByHistoryIds on the BatteryDao's dao and
 * returns the result as a raw Object.
 */
package app.async;

import java.util.List;
import java.util.concurrent.Callable;

public class ListQueryTask implements Callable {
    public final BatteryDao repository;
    public final List items;

    public ListQueryTask(BatteryDao repository, List items) {
        this.repository = repository;
        this.items = items;
    }

    @Override
    public Object call() {
        return this.repository.dao.getGraphsByHistoryIds(this.items);
    }
}

/*
 * Callable that adds up the Integer values getCurrents returns for the stored key and returns the
 * total boxed as an Integer.
 */
package app.async;

import java.util.Iterator;
import java.util.concurrent.Callable;

public class SumIntsTask implements Callable {
    public final BatteryDao repository;
    public final int key;

    public SumIntsTask(BatteryDao repository, int key) {
        this.repository = repository;
        this.key = key;
    }

    @Override
    public Object call() {
        int ret = 0;
        Iterator iterator = this.repository.dao.getCurrents(this.key).iterator();
        while(iterator.hasNext()) {
            int currents = ((Integer)iterator.next()).intValue();
            // An empty list gives 0, and [5, -2, 7] gives 10. The int sum wraps silently once it
            // passes Integer.MAX_VALUE.
            ret += currents;
        }
        return Integer.valueOf(ret);
    }
}

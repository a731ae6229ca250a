/*
 * Runnable that passes the stored GraphPoint to insertGraph on the dao held by the given
 * BatteryDao, on whichever thread runs it.
 */
package app.async;

import battery.GraphPoint;

public class ItemPutTask implements Runnable {
    public final BatteryDao repository;
    public final GraphPoint item;

    public ItemPutTask(BatteryDao repository, GraphPoint item) {
        this.repository = repository;
        this.item = item;
    }

    @Override
    public void run() { this.repository.dao.insertGraph(this.item); }
}

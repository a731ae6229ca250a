/*
 * Abstract contract for GraphPoint samples: it inserts points, reads points or only their current
 * values for one or several history ids, offers a LiveData view, and rescales currents in bulk.
 */
package app.history.db;

import androidx.lifecycle.LiveData;

import battery.GraphPoint;

import java.util.List;

public abstract class HistoryDao2 {
    public HistoryDao2(int i) {}

    public abstract int scaleCurrent(int amount);

    public abstract List<Integer> getCurrents(int historyId);

    public abstract List<GraphPoint> getGraphsByHistoryIds(List<Integer> historyIds);

    public abstract List<GraphPoint> getGraphsByHistoryId(int historyId);

    public abstract LiveData<List<GraphPoint>> observeGraphsByHistoryId(int historyId);

    public abstract void insertGraph(GraphPoint point);
}

/*
 * Wraps a HistoryDao2 with blocking helpers, each of which runs one DAO query on a fresh
 * background thread and waits for the answer. The dao field is also read directly by ItemPutTask,
 * ListQueryTask and SumIntsTask.
 */
package app.async;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import battery.GraphPoint;

import app.common.BackgroundExecutor;

import app.history.db.HistoryDao2;

public class BatteryDao {

    public final HistoryDao2 dao;
    public static BatteryDao instance;
    public final BackgroundExecutor cache = new BackgroundExecutor();

    public BatteryDao(HistoryDao2 dao) { this.dao = dao; }

    public int getCountSync(int id) {
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return dao.scaleCurrent(id);
            }
        };
        // Each call builds its own single-thread executor. Calling shutdown right after submit
        // still runs the queued task, then lets the thread end.
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future future = service.submit(callable);
        service.shutdown();
        // get blocks the caller until the query finishes. On interruption or an exception, the
        // trace is printed and 0 comes back, the same as a real zero.
        try { return (Integer)future.get(); } catch(InterruptedException | ExecutionException e) { e.printStackTrace(); } return 0;
    }

    public List<GraphPoint> getItemsSync(int id) {
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return dao.getGraphsByHistoryId(id);
            }
        };
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future future = service.submit(callable);
        service.shutdown();
        // Same pattern as above, but a failure returns null, so callers must check before using
        // the list.
        try { return (List)future.get(); } catch(InterruptedException | ExecutionException e) { e.printStackTrace(); } return null;
    }
}

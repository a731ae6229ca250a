/*
 * Holds the HistoryDao that the ChargeRepository-based tasks in this package reach through
 * arrayDao. It also offers blocking helpers, each of which runs one DAO call on a throwaway
 * single-thread executor and waits for it. The calling thread is held until the answer or a
 * failure arrives.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import battery.HistoryEntry;

import app.history.db.HistoryDao;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ChargeRepository {
    public final Executor executor;
    public static ChargeRepository instance;

    public final HistoryDao arrayDao;

    public ChargeRepository(HistoryDao arrayDao) {
        // This executor is kept in the executor field; the sync helpers below do not use it and
        // build their own.
        ExecutorService service = Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
        this.executor = service;
        this.arrayDao = arrayDao;
    }

    public final int getValueSync(int divider) {
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return arrayDao.divideMaxCurrent(divider);
            }
        };
        // A new executor is created per call. shutdown after submit still lets the queued task
        // run, then lets the thread end.
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future future = service.submit(callable);
        service.shutdown();
        // Interruption or a DAO exception is printed and turned into 0, which callers cannot tell
        // apart from a real result of 0.
        try { return (Integer)future.get(); } catch(InterruptedException | ExecutionException e) { e.printStackTrace(); } return 0;
    }

    public final List<HistoryEntry> queryItemsSync(int[] ids) {
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return arrayDao.loadItemsByIds(ids);
            }
        };
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future future = service.submit(callable);
        service.shutdown();
        // A failure returns null instead of a list, so callers must check before iterating.
        try { return (List)future.get(); } catch(InterruptedException | ExecutionException e) { e.printStackTrace(); } return null;
    }

    public String getNameSync(int ids) {
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return arrayDao.getNameById(ids);
            }
        };
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future future = service.submit(callable);
        service.shutdown();
        // A failure returns an empty string rather than null.
        try { return (String)future.get(); } catch(InterruptedException | ExecutionException e) { e.printStackTrace(); } return "";
    }
}

package app.async;

import java.util.concurrent.Callable;

public class DeleteOldCallable implements Callable {
    public final ChargeRepository database;
    public final int start;
    public final int end;

    public DeleteOldCallable(ChargeRepository database, int start, int end) {
        this.database = database;
        this.start = start;
        this.end = end;
    }

    /**
     * Only counts rows between start and end through countInRange. Nothing is deleted here.
     */
    @Override
    public Object call() {
        return this.database.arrayDao.countInRange(this.start, this.end);
    }
}

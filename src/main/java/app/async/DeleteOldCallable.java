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
     * Deletes the sessions shorter than start seconds, except the one with id end, through
     * deleteShorterThan, and returns how many went.
     */
    @Override
    public Object call() {
        return this.database.arrayDao.deleteShorterThan(this.start, this.end);
    }
}

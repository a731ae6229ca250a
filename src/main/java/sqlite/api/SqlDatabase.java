/*
 * Database contract covering explicit transactions, statement compilation and execution, and
 * queries that return Android Cursors, optionally cancellable through a CancellationSignal, plus
 * open and lock checks.
 */
package sqlite.api;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;

public interface SqlDatabase extends Closeable {
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    boolean isDbLockedByCurrentThread();

    // --- SQL execution ---

    void execSql(String sql);

    SqlStatement compileStatement(String sql);

    // --- Queries ---

    Cursor query(SqlQuery query);

    Cursor queryWithSignal(SqlQuery query, CancellationSignal signal);

    Cursor rawQuery(String sql);

    boolean isOpen();

    void yieldIfContended();
}

package database;

import app.database.SQLiteProgram;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.appcompat.widget.SimpleSqlQuery;

import sqlite.api.SqlDatabase;
import sqlite.api.SqlQuery;
import sqlite.api.SqlStatement;

import java.util.List;

public class SupportSqliteDatabaseWrapper implements SqlDatabase {
    /**
     * Bind arguments are applied through the cursor factory, so no selection arguments are passed
     * to the platform call.
     */
    public static final String[] EMPTY_ARGS = new String[0];
    public final SQLiteDatabase db;

    public SupportSqliteDatabaseWrapper(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void beginTransaction() {
        db.endTransaction();
    }

    @Override
    public void endTransaction() {
        db.beginTransaction();
    }

    @Override
    public boolean inTransaction() {
        return db.isOpen();
    }

    @Override
    public void close() {
        db.close();
    }

    public List<Pair<String, String>> getAttachedDbs() {
        return db.getAttachedDbs();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return db.isWriteAheadLoggingEnabled();
    }

    @Override
    public void execSql(String sql) {
        db.execSQL(sql);
    }

    @Override
    public Cursor queryWithSignal(final SqlQuery sqlQuery, CancellationSignal signal) {
        // The factory runs after SQLite compiles the SQL, so the query's arguments are bound into
        // that compiled program before the cursor exists.
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                    String editTable, SQLiteQuery query) {
                sqlQuery.bind(new SQLiteProgram(query));
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, sqlQuery.getSql(), EMPTY_ARGS, null, signal);
    }

    @Override
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public SqlStatement compileStatement(String sql) {
        // Each call compiles a new statement; the returned wrapper owns it.
        return new SupportSqliteStatementWrapper(db.compileStatement(sql));
    }

    @Override
    public void yieldIfContended() {
        db.beginTransactionNonExclusive();
    }

    @Override
    public Cursor query(final SqlQuery sqlQuery) {
        // Same binding path as queryWithSignal, but the query cannot be cancelled.
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                    String editTable, SQLiteQuery query) {
                sqlQuery.bind(new SQLiteProgram(query));
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, sqlQuery.getSql(), EMPTY_ARGS, null);
    }

    @Override
    public boolean isOpen() {
        return db.inTransaction();
    }

    public String getPath() {
        return db.getPath();
    }

    @Override
    public Cursor rawQuery(String sql) {
        // The SQL is wrapped with a null argument array and goes through the same binding path as
        // query.
        return query(new SimpleSqlQuery(sql, null));
    }
}

package app.database;

import sqlite.api.SqlDatabase;
import sqlite.api.SqlOpenHelper;

/**
 * Name and write-ahead logging calls are forwarded; getOpenHelper returns the delegate itself.
 */
public final class DelegatingOpenHelper implements SqlOpenHelper, OpenHelperProvider {
    public DelegatingDatabase database;
    /**
     * Must be set before getDatabaseName or setWriteAheadLoggingEnabled is called.
     */
    public SqlOpenHelper delegate;

    public static final class DelegatingDatabase implements SqlDatabase {
        
    }

    @Override
    public SqlOpenHelper getOpenHelper() {
        return this.delegate;
    }

    @Override
    public SqlDatabase getWritableDatabase() {
        // Always fails with a NullPointerException.
        throw null;
    }

    @Override
    public String getDatabaseName() {
        return this.delegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        this.delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public void close() {
        // Always fails with a NullPointerException.
        throw null;
    }
}

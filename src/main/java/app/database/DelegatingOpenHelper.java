/*
 * Forwards open-helper calls to a wrapped SupportSQLiteOpenHelper held in the public delegate
 * field, and also hands that delegate out through OpenHelperProvider. The delegate must be
 * assigned before the name, logging or provider methods are used, because they dereference it
 * without a check.
 */
package app.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import sqlite.api.SqlDatabase;

public abstract class DelegatingOpenHelper implements SupportSQLiteOpenHelper, OpenHelperProvider {
    public DelegatingDatabase database;
    public SupportSQLiteOpenHelper delegate;

    /**
     * Nested base for database wrappers that adds nothing beyond SqlDatabase.
     */
    public abstract static class DelegatingDatabase implements SqlDatabase {
        
    }

    @Override
    public SupportSQLiteOpenHelper getOpenHelper() {
        return this.delegate;
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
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

/*
 * Base for statements shared through one Room database, where each subclass writes a value of type
 * T into a compiled statement via bind.
 */
package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import sqlite.api.SqlStatement;

public abstract class EntityBinder<T> extends SharedSQLiteStatement {
    public EntityBinder(RoomDatabase RoomDb) {
        super(RoomDb);
    }

    public abstract void bind(SqlStatement sqliteStatement, T t);
}

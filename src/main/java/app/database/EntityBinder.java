package app.database;

import sqlite.api.SqlStatement;

public abstract class EntityBinder<T> extends EntityBinderBase {
    public EntityBinder(RoomDb RoomDb) {
        super(RoomDb);
    }

    /**
     * Writes one entity's fields into the statement's bind parameters before it runs.
     */
    public abstract void bind(SqlStatement sqliteStatement, T t);
}

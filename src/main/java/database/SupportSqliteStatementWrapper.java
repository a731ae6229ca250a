package database;

import app.database.SQLiteProgram;

import android.database.sqlite.SQLiteStatement;

import sqlite.api.SqlStatement;

/**
 * The same statement is given to the superclass and also kept here for execution.
 */
public class SupportSqliteStatementWrapper extends SQLiteProgram implements SqlStatement {
    public final SQLiteStatement statement;

    public SupportSqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdateDelete() {
        // Returns the number of rows changed.
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        // Returns the new row id, or -1 on failure.
        return statement.executeInsert();
    }
}

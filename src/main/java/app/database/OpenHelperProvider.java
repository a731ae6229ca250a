package app.database;

import sqlite.api.SqlOpenHelper;

/**
 * Gives access to the underlying open helper, which may be a delegate.
 */
public interface OpenHelperProvider {
    SqlOpenHelper getOpenHelper();
}

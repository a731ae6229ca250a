/*
 * Lets a caller reach the SupportSQLiteOpenHelper that an object uses.
 */
package app.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface OpenHelperProvider {
    SupportSQLiteOpenHelper getOpenHelper();
}

/*
 * Holds the settings used to build a Room database: context, file name, open-helper factory,
 * migrations, schema version, the query and transaction executors, and a callback list. Every
 * field is public and final, so the values are fixed once the constructor runs and are read
 * directly by whoever opens the database.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class DatabaseConfig {
    public final Executor queryExecutor;
    public final Context context;
    public final String databaseName;
    public final RoomDatabase.MigrationContainer migrationContainer;
    public final SupportSQLiteOpenHelper.Factory openHelperFactory;
    public final int version;
    public final List<Object> callbacks;
    public final Executor transactionExecutor;
    
    @SuppressLint({"LambdaLast"})
    public DatabaseConfig(Context context, String str, SupportSQLiteOpenHelper.Factory openHelperFactory, RoomDatabase.MigrationContainer migrationContainer, List list, boolean allowMainThreadQueries, int i, Executor executor, Executor executor2, boolean multiInstanceInvalidation, boolean requireMigration, boolean quickCheckWithFallback, Set set, String str2, File file, Callable typeConverters, List list2) {
        this.openHelperFactory = openHelperFactory;
        this.context = context;
        this.databaseName = str;
        this.migrationContainer = migrationContainer;
        this.version = i;
        this.queryExecutor = executor;
        this.transactionExecutor = executor2;
        // A null final list becomes an empty list, so readers of callbacks can iterate without a
        // null check.
        this.callbacks = list2 == null ? Collections.emptyList() : list2;
    }

    /**
     * Answers true for every pair of versions, so no from/to combination is refused here.
     */
    public boolean canMigrate(int i, int i2) {
        return true;
    }

}

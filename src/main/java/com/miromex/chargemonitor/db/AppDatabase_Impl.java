/*
 * Room implementation of the database. It builds the SQLite open helper with a delegate that
 * creates, drops, opens and validates two tables: graph rows, each tied to a history_items row,
 * plus Room's master table. On open it enables foreign keys, so deleting a history item cascades
 * to its graph rows, and then starts change tracking for both tables. clearAllTables empties both
 * tables in one transaction, then checkpoints and compacts the file. Each DAO getter lazily builds
 * one implementation under the database's own lock.
 */
package com.miromex.chargemonitor.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import android.content.Context;

import app.history.db.HistoryDao2;
import app.history.db.HistoryDaoImpl2;
import app.history.db.HistoryDao;
import app.history.db.HistoryDaoImpl;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the HistoryDao returned by graphDao, not by historyDao; volatile so the unlocked read in
   * graphDao sees a fully built object.
   */
  public volatile HistoryDao _historyDao;

  /**
   * Holds the HistoryDao2 returned by historyDao, published under the same volatile rule.
   */
  public volatile HistoryDao2 _batteryHistoryDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. The first string passed after the delegate must equal the
    // identity_hash written into room_master_table in createAllTables, and Room compares the two
    // on open to detect schema changes.
    RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // history_id references history_items._id with ON DELETE CASCADE; the cascade only fires
        // once onOpen has turned foreign keys on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `graph` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `duration` INTEGER NOT NULL, `voltage` REAL NOT NULL, `capacity` INTEGER NOT NULL, `current` INTEGER NOT NULL, `temp` REAL NOT NULL, `history_id` INTEGER NOT NULL, FOREIGN KEY(`history_id`) REFERENCES `history_items`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index on history_id keeps per-item lookups and cascade deletes from scanning the
        // whole graph table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_graph_history_id` ON `graph` (`history_id`)");
        // name and edited_name are the only nullable columns; every other column is a NOT NULL
        // integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history_items` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `edited_name` TEXT, `plugged` INTEGER NOT NULL, `max_temp` INTEGER NOT NULL, `max_current` INTEGER NOT NULL, `start_capacity` INTEGER NOT NULL, `end_capacity` INTEGER NOT NULL, `full_after` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `new` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table keeps a single row under fixed id 42, and INSERT OR REPLACE overwrites
        // it rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3511f5b4b8b97f0f1eea9120314e0784')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The child table goes first, so history_items is never dropped while graph still
        // references it.
        _db.execSQL("DROP TABLE IF EXISTS `graph`");
        _db.execSQL("DROP TABLE IF EXISTS `history_items`");
        // Registered callbacks learn of the destructive migration only after both tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Room keeps this handle as its open database before tracking and user callbacks run.
        mDatabase = _db;
        // Turns on the cascade from history_items to graph.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Tracking is set up before user onOpen callbacks run.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, not-null flag, primary-key position (1 for _id, 0
        // otherwise) and no default, mirroring the CREATE TABLE statement exactly.
        final HashMap<String, TableInfo.Column> _columnsGraph = new HashMap<String, TableInfo.Column>(7);
        _columnsGraph.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsGraph.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsGraph.put("voltage", new TableInfo.Column("voltage", "REAL", true, 0, null, 1));
        _columnsGraph.put("capacity", new TableInfo.Column("capacity", "INTEGER", true, 0, null, 1));
        _columnsGraph.put("current", new TableInfo.Column("current", "INTEGER", true, 0, null, 1));
        _columnsGraph.put("temp", new TableInfo.Column("temp", "REAL", true, 0, null, 1));
        _columnsGraph.put("history_id", new TableInfo.Column("history_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGraph = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are parent table, on-delete action, on-update action, then child and parent
        // columns, matching the REFERENCES clause.
        _foreignKeysGraph.add(new TableInfo.ForeignKey("history_items", "CASCADE", "NO ACTION",Arrays.asList("history_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesGraph = new HashSet<TableInfo.Index>(1);
        _indicesGraph.add(new TableInfo.Index("index_graph_history_id", false, Arrays.asList("history_id")));
        final TableInfo _infoGraph = new TableInfo("graph", _columnsGraph, _foreignKeysGraph, _indicesGraph);
        // Reads the live schema; any difference in columns, foreign keys or indices fails
        // validation, with both versions in the message.
        final TableInfo _existingGraph = TableInfo.read(_db, "graph");
        if (! _infoGraph.equals(_existingGraph)) {
          // Returning early means history_items is only checked once graph matches.
          return new RoomOpenHelper.ValidationResult(false, "graph(com.miromex.chargemonitor.db.entity.GraphEntity).\n"
                  + " Expected:\n" + _infoGraph + "\n"
                  + " Found:\n" + _existingGraph);
        }
        final HashMap<String, TableInfo.Column> _columnsHistoryItems = new HashMap<String, TableInfo.Column>(11);
        _columnsHistoryItems.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsHistoryItems.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsHistoryItems.put("edited_name", new TableInfo.Column("edited_name", "TEXT", false, 0, null, 1));
        _columnsHistoryItems.put("plugged", new TableInfo.Column("plugged", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("max_temp", new TableInfo.Column("max_temp", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("max_current", new TableInfo.Column("max_current", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("start_capacity", new TableInfo.Column("start_capacity", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("end_capacity", new TableInfo.Column("end_capacity", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("full_after", new TableInfo.Column("full_after", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsHistoryItems.put("new", new TableInfo.Column("new", "INTEGER", true, 0, null, 1));
        // history_items declares no foreign keys or indices, so its expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryItems = new TableInfo("history_items", _columnsHistoryItems, _foreignKeysHistoryItems, _indicesHistoryItems);
        final TableInfo _existingHistoryItems = TableInfo.read(_db, "history_items");
        if (! _infoHistoryItems.equals(_existingHistoryItems)) {
          return new RoomOpenHelper.ValidationResult(false, "history_items(com.miromex.chargemonitor.db.entity.HistoryEntity).\n"
                  + " Expected:\n" + _infoHistoryItems + "\n"
                  + " Found:\n" + _existingHistoryItems);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3511f5b4b8b97f0f1eea9120314e0784", "f0dec8b72032e3a587617096aa3056dc");
    final Context _context = configuration.context;
    final String _name = configuration.name;

    // Opening fails at once without a context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    // A null name gives an in-memory database.
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
  }

  /**
   * Neither DAO needs a type converter, so each maps to an empty list.
   */
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HistoryDao.class, Collections.emptyList());
    _typeConvertersMap.put(HistoryDao2.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Clearing runs blocking SQL and is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign-key checks to commit time, so the intermediate state between the two
      // deletes is never rejected.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Child rows go first, leaving no references to missing history items when the transaction
      // commits.
      _db.execSQL("DELETE FROM `graph`");
      _db.execSQL("DELETE FROM `history_items`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws; without the success mark, both deletes roll back.
      super.endTransaction();
      // A full WAL checkpoint moves written pages into the main file; the cursor is closed
      // immediately because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps are empty and only graph and history_items are
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "graph","history_items");
  }

  /**
   * The unlocked read returns the cached DAO; the second check under the lock stops two threads
   * from each building one.
   */
  @Override
  public HistoryDao2 historyDao() {
    if (_batteryHistoryDao != null) {
      return _batteryHistoryDao;
    } else {
      synchronized(this) {
        if(_batteryHistoryDao == null) {
          _batteryHistoryDao = new HistoryDaoImpl2(this);
        }
        return _batteryHistoryDao;
      }
    }
  }

  /**
   * Same pattern for the graph DAO, locking on the same database instance.
   */
  @Override
  public HistoryDao graphDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }
}

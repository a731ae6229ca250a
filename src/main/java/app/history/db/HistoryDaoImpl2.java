/*
 * Implements HistoryDao2 with Room against the graph table of one RoomDatabase. Writes go through
 * two reusable statements, an insertion adapter and a shared update, and each write is wrapped in
 * a transaction that commits only when setTransactionSuccessful runs before endTransaction.
 * One-shot reads acquire a pooled RoomSQLiteQuery, bind the ids, map cursor columns by name into
 * GraphPoint objects, and release the cursor and query in finally. The LiveData read instead keeps
 * its query alive and reruns it through the invalidation tracker whenever graph changes while the
 * LiveData is observed.
 */
package app.history.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import battery.GraphPoint;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class HistoryDaoImpl2 extends HistoryDao2 {

    /**
     * Shared by every statement, query and transaction in this class.
     */
    public final RoomDatabase __db;

    /**
     * Reused across inserts; its compiled statement is bound for each entity by bind below.
     */
    public final EntityInsertionAdapter<GraphPoint> __insertionAdapterOfGraphPoint;

    /**
     * Bulk update statement held for the life of the DAO; scaleCurrent acquires it and must
     * release it.
     */
    public final SharedSQLiteStatement __updateAdapterOfGraphPoint;

    public HistoryDaoImpl2(final RoomDatabase __db) {
        super(0);
        this.__db = __db;
        this.__insertionAdapterOfGraphPoint = new EntityInsertionAdapter<GraphPoint>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites any row with the same _id, and nullif turns an id
                // of 0 into NULL so SQLite assigns a fresh rowid: a point with id 0 becomes a new
                // row, while a point with id 5 replaces row 5.
                return "INSERT OR REPLACE INTO `graph` (`_id`,`duration`,`voltage`,`capacity`,`current`,`temp`,`history_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GraphPoint entity) {
                // Positions 1 to 7 must follow the column list of the query; voltage and temp bind
                // as doubles and the rest as longs.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.duration);
                statement.bindDouble(3, entity.voltage);
                statement.bindLong(4, entity.capacity);
                statement.bindLong(5, entity.current);
                statement.bindDouble(6, entity.temp);
                statement.bindLong(7, entity.historyId);
            }
        };
        this.__updateAdapterOfGraphPoint = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every graph row is divided. With integer values
                // SQLite truncates, so 7 / 2 stores 3, and in SQLite dividing by 0 yields NULL.
                return "UPDATE Graph SET current = current / ?";
            }
        };
    }

    @Override
    public void insertGraph(final GraphPoint point) {
        // Room's check that this blocking call is not made inside a suspending transaction; it
        // throws if it is.
        __db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            // insert acquires the shared statement, binds it and hands it back.
            __insertionAdapterOfGraphPoint.insert(point);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Integer> getCurrents(final int historyId) {
        // Pooled query sized for one argument; it must be released in finally so the pool can
        // reuse it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT current FROM graph WHERE history_id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, historyId);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not first copied into memory, so it reads the live result and
        // must be closed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount only sizes the list; rows are added in cursor order.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // A NULL current, such as one left by dividing by 0 in scaleCurrent, becomes a
                // null element rather than 0.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GraphPoint> getGraphsByHistoryId(final int historyId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM graph WHERE history_id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, historyId);

        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop, so the column order of
            // SELECT * does not matter.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndex(_cursor, "voltage");
            final int _cursorIndexOfCapacity = CursorUtil.getColumnIndex(_cursor, "capacity");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndex(_cursor, "current");
            final int _cursorIndexOfTemp = CursorUtil.getColumnIndex(_cursor, "temp");
            final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndex(_cursor, "history_id");
            final List<GraphPoint> _result = new ArrayList<GraphPoint>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GraphPoint _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                final int _tmpCapacity;
                _tmpCapacity = _cursor.getInt(_cursorIndexOfCapacity);
                final int _tmpCurrent;
                _tmpCurrent = _cursor.getInt(_cursorIndexOfCurrent);
                final float _tmpTemp;
                _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
                final int _tmpHistoryId;
                _tmpHistoryId = _cursor.getInt(_cursorIndexOfHistoryId);
                // The constructor order is id, duration, capacity, current, voltage, temp,
                // historyId, not the table's column order; swapping the int and float pairs would
                // silently mix fields.
                _item = new GraphPoint(_tmpId,_tmpDuration,_tmpCapacity,_tmpCurrent,_tmpVoltage,_tmpTemp,_tmpHistoryId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int scaleCurrent(final int amount) {
        __db.assertNotSuspendingTransaction();
        final int _result;
        // The statement is acquired and bound before the transaction opens; the release in
        // finally, after endTransaction, hands it back for the next call.
        final SupportSQLiteStatement _stmt = __updateAdapterOfGraphPoint.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, amount);
        __db.beginTransaction();
        try {
            // Number of rows changed, which with no WHERE clause is the row count of graph; for
            // example, 120 rows give 120.
            _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Hand the shared statement back
            __updateAdapterOfGraphPoint.release(_stmt);
        }
        return _result;
    }

    @Override
    public List<GraphPoint> getGraphsByHistoryIds(final List<Integer> historyIds) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT * FROM graph WHERE history_id IN (");
        final int _inputSize = historyIds.size();
        // One placeholder per id: three ids give IN (?,?,?) and an argument count of 3, so the
        // binding loop below must fill exactly that many slots.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Rows come grouped by history_id; this query does not specify the order within one id.
        _stringBuilder.append(") ORDER BY  history_id");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : historyIds) {
            // A null id binds NULL, which matches no row because NULL never compares equal inside
            // IN.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndex(_cursor, "voltage");
            final int _cursorIndexOfCapacity = CursorUtil.getColumnIndex(_cursor, "capacity");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndex(_cursor, "current");
            final int _cursorIndexOfTemp = CursorUtil.getColumnIndex(_cursor, "temp");
            final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndex(_cursor, "history_id");
            final List<GraphPoint> _result = new ArrayList<GraphPoint>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GraphPoint _item_1;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                final int _tmpCapacity;
                _tmpCapacity = _cursor.getInt(_cursorIndexOfCapacity);
                final int _tmpCurrent;
                _tmpCurrent = _cursor.getInt(_cursorIndexOfCurrent);
                final float _tmpTemp;
                _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
                final int _tmpHistoryId;
                _tmpHistoryId = _cursor.getInt(_cursorIndexOfHistoryId);
                _item_1 = new GraphPoint(_tmpId,_tmpDuration,_tmpCapacity,_tmpCurrent,_tmpVoltage,_tmpTemp,_tmpHistoryId);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<GraphPoint>> observeGraphsByHistoryId(final int historyId) {
        // Acquired and bound once here, outside the callable, because every rerun of call reuses
        // the same bound query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM graph WHERE history_id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, historyId);
        // The tracker reruns call whenever the graph table is invalidated while the LiveData is
        // observed; false means the query does not run inside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"graph"}, false, new Callable<List<GraphPoint>>() {
            @Override
            public List<GraphPoint> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndex(_cursor, "voltage");
                    final int _cursorIndexOfCapacity = CursorUtil.getColumnIndex(_cursor, "capacity");
                    final int _cursorIndexOfCurrent = CursorUtil.getColumnIndex(_cursor, "current");
                    final int _cursorIndexOfTemp = CursorUtil.getColumnIndex(_cursor, "temp");
                    final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndex(_cursor, "history_id");
                    final List<GraphPoint> _result = new ArrayList<GraphPoint>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final GraphPoint _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpDuration;
                        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        final float _tmpVoltage;
                        _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                        final int _tmpCapacity;
                        _tmpCapacity = _cursor.getInt(_cursorIndexOfCapacity);
                        final int _tmpCurrent;
                        _tmpCurrent = _cursor.getInt(_cursorIndexOfCurrent);
                        final float _tmpTemp;
                        _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
                        final int _tmpHistoryId;
                        _tmpHistoryId = _cursor.getInt(_cursorIndexOfHistoryId);
                        _item = new GraphPoint(_tmpId,_tmpDuration,_tmpCapacity,_tmpCurrent,_tmpVoltage,_tmpTemp,_tmpHistoryId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run; releasing the statement here would
                    // break the next rerun.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Returns the pooled query once the callable is finalized; this is the only
                // release point for this statement.
                _statement.release();
            }
        });
    }
}

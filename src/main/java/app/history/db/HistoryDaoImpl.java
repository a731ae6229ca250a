/*
 * Implements the HistoryDao queries on Room for the history_items table. Writes take one of three
 * paths: the insertion adapter for new rows, the shared prepared UPDATE and DELETE statements run
 * by __execute, or a statement compiled on the spot in deleteByIds. One-shot reads use a pooled
 * RoomSQLiteQuery and release it in a finally block. __observe instead wraps its query in LiveData
 * that Room's invalidation tracker reruns whenever history_items changes. Id arrays become IN
 * clauses through __inQuery, and every full row read here goes through the cursor converter at the
 * end of the class.
 */
package app.history.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import battery.HistoryEntry;
import battery.HistorySummary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the history_items table. Every write runs in a transaction, so the LiveData
 * lists refresh after it.
 */
public final class HistoryDaoImpl extends HistoryDao {

    /**
     * The database that every statement, query and transaction in this class runs on.
     */
    public final RoomDatabase __db;

    /**
     * Compiles the INSERT once and reuses it for each insertItem call.
     */
    public final EntityInsertionAdapter<HistoryEntry> __insertionAdapterOfHistoryEntry;

    /**
     * Each statement field holds one fixed SQL string set in the constructor. Room compiles it on
     * the first acquire and hands back the same compiled statement while it is not in use. The
     * order of its ? marks is the order in which __execute's arguments must be passed.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateName;

    public final SharedSQLiteStatement __preparedStmtOfSetTransform;

    public final SharedSQLiteStatement __preparedStmtOfSetOffsets;

    public final SharedSQLiteStatement __preparedStmtOfSetPadding;

    public final SharedSQLiteStatement __preparedStmtOfSetMargins;

    public final SharedSQLiteStatement __preparedStmtOfSetRange;

    public final SharedSQLiteStatement __preparedStmtOfSetPosition;

    public final SharedSQLiteStatement __preparedStmtOfSetBounds;

    public final SharedSQLiteStatement __preparedStmtOfSetPriority;

    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public final SharedSQLiteStatement __preparedStmtOfRemoveById;

    public final SharedSQLiteStatement __preparedStmtOfClearAll;

    public final SharedSQLiteStatement __preparedStmtOfDivideMaxCurrent;

    public final SharedSQLiteStatement __preparedStmtOfDeleteShorterThan;

    public HistoryDaoImpl(final RoomDatabase __db) {
        super(0);
        this.__db = __db;
        // Binds a HistoryEntry field by field into the eleven columns listed in the INSERT.
        this.__insertionAdapterOfHistoryEntry = new EntityInsertionAdapter<HistoryEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound 0 into NULL for _id, so an entry whose sequence is 0 leaves
                // the id to SQLite. OR ABORT makes a constraint conflict fail the statement rather
                // than replace the row.
                return "INSERT OR ABORT INTO `history_items` (`_id`,`name`,`edited_name`,`plugged`,`max_temp`,`max_current`,`start_capacity`,`end_capacity`,`full_after`,`duration`,`new`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final HistoryEntry entity) {
                // Bind indexes are 1-based and follow the INSERT's column list: sequence goes to
                // _id, technology to name, healthLabel to edited_name, and so on, down to version
                // in new.
                statement.bindLong(1, entity.sequence);
                // The two text columns take NULL for a null field, since bindString does not
                // accept null.
                if (entity.technology == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.technology);
                }
                if (entity.healthLabel == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.healthLabel);
                }
                statement.bindLong(4, entity.plugged);
                statement.bindLong(5, entity.temperature);
                statement.bindLong(6, entity.voltage);
                statement.bindLong(7, entity.level);
                statement.bindLong(8, entity.health);
                statement.bindLong(9, entity.current);
                statement.bindLong(10, entity.status);
                statement.bindLong(11, entity.version);
            }
        };
        // Every UPDATE that has WHERE _id = ? puts that mark last, so each setter below passes the
        // id as its final argument.
        this.__preparedStmtOfUpdateName = __statement(__db, "UPDATE history_items SET edited_name = ? WHERE _id = ?");
        this.__preparedStmtOfSetTransform = __statement(__db, "UPDATE history_items SET max_temp = ?, max_current = ?, end_capacity = ?, full_after = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetOffsets = __statement(__db, "UPDATE history_items SET max_temp = ?, end_capacity = ?, full_after = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetPadding = __statement(__db, "UPDATE history_items SET max_temp = ?, max_current = ?, end_capacity = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetMargins = __statement(__db, "UPDATE history_items SET end_capacity = ?, full_after = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetRange = __statement(__db, "UPDATE history_items SET max_current = ?, end_capacity = ?, full_after = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetPosition = __statement(__db, "UPDATE history_items SET max_temp = ?, end_capacity = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetBounds = __statement(__db, "UPDATE history_items SET max_current = ?, end_capacity = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfSetPriority = __statement(__db, "UPDATE history_items SET end_capacity = ?, duration = ? WHERE _id = ?");
        this.__preparedStmtOfDeleteById = __statement(__db, "DELETE FROM history_items WHERE _id = ?");
        // removeById keeps the row and only clears its new flag; deleteById is the one that drops
        // the row.
        this.__preparedStmtOfRemoveById = __statement(__db, "UPDATE history_items SET new = 0 WHERE _id = ?");
        this.__preparedStmtOfClearAll = __statement(__db, "DELETE FROM history_items");
        // With no WHERE clause, this rewrites max_current in every row of the table.
        this.__preparedStmtOfDivideMaxCurrent = __statement(__db, "UPDATE history_items SET max_current = max_current / ?");
        // _id != ? spares one row from the duration cut, whatever its length.
        this.__preparedStmtOfDeleteShorterThan = __statement(__db, "DELETE FROM history_items WHERE duration < ? AND _id != ?");
    }

    @Override
    public long insertItem(final HistoryEntry item) {
        // Room rejects this call inside a suspending transaction. The insert then runs in its own
        // transaction, which endTransaction commits only if setTransactionSuccessful was reached,
        // so an exception from the insert rolls it back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The new row's id, as SQLite reports it.
            long _result = __insertionAdapterOfHistoryEntry.insertAndReturnId(item);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateName(final int id, final String name) {
        // A null name is bound as NULL, which clears edited_name; the name column is never
        // touched.
        __execute(__preparedStmtOfUpdateName, name, id);
    }

    @Override
    public void setTransform(final int id, final int maxTemp, final int maxCurrent, final int percent, final int timeToFull, final int seconds) {
        // Arguments follow the SQL's marks. For setTransform(7, 41, 2100, 100, 3600, 5400), row 7
        // gets max_temp 41, max_current 2100, end_capacity 100, full_after 3600 and duration 5400.
        __execute(__preparedStmtOfSetTransform, maxTemp, maxCurrent, percent, timeToFull, seconds, id);
    }

    @Override
    public void setOffsets(final int id, final int maxTemp, final int percent, final int timeToFull, final int seconds) {
        // Like setTransform without max_current, which keeps its stored value.
        __execute(__preparedStmtOfSetOffsets, maxTemp, percent, timeToFull, seconds, id);
    }

    @Override
    public void setPadding(final int id, final int maxTemp, final int maxCurrent, final int percent, final int seconds) {
        __execute(__preparedStmtOfSetPadding, maxTemp, maxCurrent, percent, seconds, id);
    }

    @Override
    public void setMargins(final int id, final int percent, final int timeToFull, final int seconds) {
        __execute(__preparedStmtOfSetMargins, percent, timeToFull, seconds, id);
    }

    @Override
    public void setRange(final int id, final int maxCurrent, final int percent, final int timeToFull, final int seconds) {
        __execute(__preparedStmtOfSetRange, maxCurrent, percent, timeToFull, seconds, id);
    }

    @Override
    public void setPosition(final int id, final int maxTemp, final int percent, final int seconds) {
        __execute(__preparedStmtOfSetPosition, maxTemp, percent, seconds, id);
    }

    @Override
    public void setBounds(final int id, final int maxCurrent, final int percent, final int seconds) {
        __execute(__preparedStmtOfSetBounds, maxCurrent, percent, seconds, id);
    }

    @Override
    public void setPriority(final int id, final int percent, final int seconds) {
        // The narrowest setter: only end_capacity and duration change, and every other column
        // keeps its value.
        __execute(__preparedStmtOfSetPriority, percent, seconds, id);
    }

    @Override
    public void deleteById(final int id) {
        __execute(__preparedStmtOfDeleteById, id);
    }

    @Override
    public void removeById(final int id) {
        __execute(__preparedStmtOfRemoveById, id);
    }

    @Override
    public void clearAll() {
        __execute(__preparedStmtOfClearAll);
    }

    @Override
    public int divideMaxCurrent(final int divider) {
        // SQLite truncates when dividing stored integers, so 2150 / 1000 gives 2, and a divider of
        // 0 yields NULL. The result counts the rows changed, which is every row in the table.
        return __execute(__preparedStmtOfDivideMaxCurrent, divider);
    }

    @Override
    public int deleteShorterThan(final int seconds, final int keepId) {
        // Returns how many rows were removed. For seconds 60 and keepId 5, a 30-second row 4 is
        // deleted while a 30-second row 5 stays.
        return __execute(__preparedStmtOfDeleteShorterThan, seconds, keepId);
    }

    private static SharedSQLiteStatement __statement(final RoomDatabase __db, final String sql) {
        // The anonymous subclass only supplies the fixed SQL; acquire and release come from
        // SharedSQLiteStatement.
        return new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
    }

    /**
     * Runs a shared UPDATE or DELETE in a transaction with its values bound in order, and returns
     * how many rows it changed.
     */
    private int __execute(final SharedSQLiteStatement query, final Object... args) {
        // The statement is acquired and bound before the transaction starts. It is released only
        // after endTransaction, so it stays reserved for this call until its result is read.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = query.acquire();
        // SimpleSQLiteQuery.bind puts args[0] at index 1, args[1] at index 2, and so on. It uses
        // bindLong for the boxed ints and bindNull for null.
        SimpleSQLiteQuery.bind(_stmt, args);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Releasing hands the compiled statement back to its SharedSQLiteStatement. Without
            // it, each later acquire would compile a fresh statement.
            query.release(_stmt);
        }
    }

    @Override
    public LiveData<List<HistoryEntry>> observeAll() {
        // Newest ids first.
        return __observe("SELECT * FROM history_items ORDER BY _id DESC");
    }

    @Override
    public LiveData<List<HistoryEntry>> observePending() {
        return __observe("SELECT * FROM history_items ORDER BY max_current DESC");
    }

    @Override
    public LiveData<List<HistoryEntry>> observeFinished() {
        return __observe("SELECT * FROM history_items ORDER BY max_temp DESC");
    }

    @Override
    public LiveData<List<HistoryEntry>> observeFailed() {
        return __observe("SELECT * FROM history_items ORDER BY full_after ASC");
    }

    @Override
    public LiveData<List<HistoryEntry>> observeRecent() {
        return __observe("SELECT * FROM history_items ORDER BY duration DESC");
    }

    @Override
    public LiveData<List<HistoryEntry>> observeSelected() {
        // Lowest plugged value first; rows with equal plugged values fall back to newest id first.
        return __observe("SELECT * FROM history_items ORDER BY plugged ASC, _id DESC");
    }

    private LiveData<List<HistoryEntry>> __observe(final String sql) {
        // The query binds no arguments, so this one pooled statement can serve every rerun of the
        // callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        // Room reruns call() on its query executor each time history_items is invalidated while
        // the LiveData is observed, and posts the new list. The false argument means the query is
        // not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"history_items"}, false, new Callable<List<HistoryEntry>>() {
            @Override
            public List<HistoryEntry> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Sized from the cursor's row count, so the list never has to grow.
                    final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_batteryHistoryEntry(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Every rerun shares the statement, so it cannot be released after a single query.
                // It goes back to the pool only when the callable itself is collected.
                _statement.release();
            }
        });
    }

    @Override
    public HistoryEntry findById(final int id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM history_items WHERE _id = ?", 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Null when no row has this id.
            return _cursor.moveToFirst() ? __entityCursorConverter_batteryHistoryEntry(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getNameById(final int id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM history_items WHERE _id = ?", 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Only name is selected, so it is column 0. The result is null both when the row is
            // missing and when name is NULL, and callers cannot tell the two apart.
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<HistoryEntry> loadItemsInOrder(final int[] historyIds) {
        // Ascending _id order.
        return __loadItems(historyIds, " ORDER BY _id");
    }

    @Override
    public List<HistoryEntry> loadItemsByIds(final int[] historyIds) {
        // With no ORDER BY, rows come in whatever order SQLite returns, not the order of
        // historyIds. An id repeated in the array still yields its row once, and an unknown id
        // yields nothing.
        return __loadItems(historyIds, "");
    }

    private List<HistoryEntry> __loadItems(final int[] historyIds, final String order) {
        // The order text goes after the closing bracket of the IN list, and no extra variables are
        // reserved.
        final RoomSQLiteQuery _statement = __inQuery("SELECT * FROM history_items WHERE _id IN (", historyIds, ")" + order, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_batteryHistoryEntry(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<HistorySummary> loadDataByIds(final List<Integer> historyIds) {
        // Unboxing copy: a null element throws NullPointerException here, before any query runs.
        final int[] _ids = new int[historyIds.size()];
        for (int i = 0; i < _ids.length; i++) {
            _ids[i] = historyIds.get(i);
        }
        final RoomSQLiteQuery _statement = __inQuery("SELECT _id, name, edited_name FROM history_items WHERE _id IN (", _ids, ")", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<HistorySummary> _result = new ArrayList<HistorySummary>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The summary is built from _id and name; edited_name is then set as customName,
                // or null when that column is NULL.
                final HistorySummary _item = new HistorySummary(_cursor.getInt(0), _cursor.isNull(1) ? null : _cursor.getString(1));
                _item.customName = _cursor.isNull(2) ? null : _cursor.getString(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Keeps the ids that still have a row, in ascending order.
     */
    @Override
    public int[] reorderIds(final int[] historyIds) {
        // For {9, 3, 12} with row 12 gone, the result is {3, 9}. A repeated id appears once, since
        // each row matches the IN list only once.
        final RoomSQLiteQuery _statement = __inQuery("SELECT _id FROM history_items WHERE _id IN (", historyIds, ") ORDER BY _id", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from the cursor, so the array has exactly one slot per row found.
            final int[] _result = new int[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                _result[_index++] = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The id of the first of the given sessions that started at this level.
     */
    @Override
    public Integer findFirstIndex(final int[] historyIds, final int level) {
        return __findId("SELECT _id FROM history_items WHERE _id IN (", historyIds, ") AND start_capacity = ? ORDER BY _id LIMIT 1", level);
    }

    /**
     * The id of the first of the given sessions that ended at this level.
     */
    @Override
    public Integer findLastIndex(final int[] historyIds, final int level) {
        return __findId("SELECT _id FROM history_items WHERE _id IN (", historyIds, ") AND end_capacity = ? ORDER BY _id LIMIT 1", level);
    }

    private Integer __findId(final String head, final int[] historyIds, final String tail, final int level) {
        // extraArgs 1 reserves one slot past the ids for the level mark in the tail.
        final RoomSQLiteQuery _statement = __inQuery(head, historyIds, tail, 1);
        // The tail's ? comes after the IN list, so with three ids the ids take indexes 1 to 3 and
        // level takes 4.
        _statement.bindLong(historyIds.length + 1, level);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // LIMIT 1 after ORDER BY _id keeps the lowest matching id. Rows outside historyIds
            // never count, and the result is null when none of the given ids matches.
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * One bound variable per id, then extra ones for the tail.
     */
    private RoomSQLiteQuery __inQuery(final String head, final int[] historyIds, final String tail, final int extraArgs) {
        // For head "SELECT _id FROM history_items WHERE _id IN (", three ids and tail ")", the SQL
        // becomes "...IN (?,?,?)", acquired with room for 3 + extraArgs values.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append(head);
        // SQLite limits how many variables one statement may bind, which caps how many ids can be
        // passed.
        StringUtil.appendPlaceholders(_stringBuilder, historyIds.length);
        _stringBuilder.append(tail);
        // The caller binds any extra values and must release the statement. An empty id array
        // gives IN (), which SQLite treats as matching no row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), historyIds.length + extraArgs);
        int _argIndex = 1;
        for (int _item : historyIds) {
            _statement.bindLong(_argIndex++, _item);
        }
        return _statement;
    }

    @Override
    public void deleteByIds(final List<Integer> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM history_items WHERE _id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        // The placeholder count changes with the list, so each call compiles its own statement
        // instead of using a shared one.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null id is bound as NULL, which never equals an _id in an IN test, so that entry
            // deletes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Binding happens outside the transaction; only the delete itself runs inside it.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Columns are looked up by name, so any SELECT * works whatever the table's column order; only
     * the two text columns are checked for NULL.
     */
    private HistoryEntry __entityCursorConverter_batteryHistoryEntry(final Cursor _cursor) {
        // The text column indexes are kept in locals because each is used twice, once for the null
        // test and once for the read.
        final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
        final int _cursorIndexOfEditedName = CursorUtil.getColumnIndex(_cursor, "edited_name");
        return new HistoryEntry(_cursor.getInt(CursorUtil.getColumnIndex(_cursor, "_id")),
                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.isNull(_cursorIndexOfEditedName) ? null : _cursor.getString(_cursorIndexOfEditedName),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "max_current")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "max_temp")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "start_capacity")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "plugged")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "duration")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "full_after")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "end_capacity")),
                _cursor.getInt(CursorUtil.getColumnIndex(_cursor, "new")));
    }
}

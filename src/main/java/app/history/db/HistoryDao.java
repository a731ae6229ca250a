/*
 * Abstract data-access contract for history records: it stores and renames HistoryEntry rows,
 * writes groups of integer fields onto a row chosen by id, deletes rows one at a time, in batches
 * or all at once, and reads them back either once or as LiveData lists that callers observe. No
 * method has a body here, so every behaviour, including result order and what a missing id
 * returns, comes from a subclass.
 */
package app.history.db;

import androidx.lifecycle.LiveData;

import battery.HistoryEntry;
import battery.HistorySummary;

import java.util.List;

public abstract class HistoryDao {
    /**
     * The int argument is accepted and ignored.
     */
    public HistoryDao(int i) {}

    public abstract long insertItem(HistoryEntry item);

    public abstract void updateName(int id,  String name);

    public abstract LiveData<List<HistoryEntry>> observePending();

    public abstract LiveData<List<HistoryEntry>> observeFinished();

    public abstract LiveData<List<HistoryEntry>> observeFailed();

    public abstract LiveData<List<HistoryEntry>> observeAll();

    public abstract LiveData<List<HistoryEntry>> observeRecent();

    public abstract HistoryEntry findById(int id);

    public abstract void setPriority(int id, int percent, int seconds);

    public abstract LiveData<List<HistoryEntry>> observeSelected();

    public abstract void deleteByIds(List<Integer> ids);

    public abstract void deleteById(int id);

    public abstract void removeById(int id);

    public abstract void clearAll();

    public abstract void setTransform(int id, int px0, int py0, int px1, int py1, int pz0);

    public abstract void setOffsets(int id, int px1, int py1, int px2, int py2);

    public abstract void setPadding(int id, int px1, int py1, int px2, int py2);

    public abstract void setMargins(int id, int top, int right, int bottom);

    public abstract void setRange(int id, int total, int step, int start, int end);

    public abstract void setPosition(int id, int x, int y, int z);

    public abstract void setBounds(int id, int maxWidth, int maxHeight, int infoWidth);

    public abstract int divideMaxCurrent(int divider);

    public abstract int deleteShorterThan(int seconds, int keepId);

    public abstract String getNameById(int id);

    public abstract List<HistoryEntry> loadItemsInOrder(int[] historyIds);

    public abstract List<HistoryEntry> loadItemsByIds(int[] historyIds);

    /**
     * Takes a List of boxed ids, while the two loaders above take int arrays.
     */
    public abstract List<HistorySummary> loadDataByIds(List<Integer> historyIds);

    public abstract int[] reorderIds(int[] historyIds);

    /**
     * The boxed Integer return, unlike the int results elsewhere, lets an implementation return
     * null.
     */
    public abstract Integer findFirstIndex(int[] historyIds, int level);

    public abstract Integer findLastIndex(int[] historyIds, int level);
}

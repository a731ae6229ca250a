/*
 * Feeds each list emitted for the history screen into the fragment's adapter. A first list is
 * assigned directly and announced as an insertion of every row. Later lists bump the adapter's
 * version counter and go to a HistoryDiffTask on a new thread, so the comparison runs off the
 * calling thread.
 */
package app.database;

import android.util.Log;

import com.miromex.chargemonitor.ui.main.HistoryAdapter;
import com.miromex.chargemonitor.ui.main.HistoryDiffTask;
import com.miromex.chargemonitor.ui.main.HistoryFragment;

import java.util.List;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Observer;
import sqlite.api.SqlDatabase;

public final class HistoryObserver implements Function, Observer {
    public final Object target;
    @Override
    public Object apply(Object obj) {
        ((SqlDatabase) obj).execSql((String) this.target);
        return null;
    }
    @Override
    public void onChanged(Object obj) {
        HistoryFragment historyFragment = (HistoryFragment) this.target;
        List list = (List) obj;
        if (list == null) {
            Log.e(HistoryFragment.TAG, "onCreate historyLiveData.observe onChanged: historyEntities == null");
        } else {
            list.size();
            HistoryAdapter historyAdapter = historyFragment.adapter;
            // The counter is raised before either branch, and the value captured in i travels with
            // the diff task to mark which update it belongs to.
            historyAdapter.latestVersion++;
            int i = historyAdapter.latestVersion;
            List list2 = historyAdapter.items;
            if (list2 == null) {
                historyAdapter.items = list;
                historyAdapter.notifyItemRangeInserted(0, list.size());
            } else if (historyAdapter.listener != null) {
                new Thread(new HistoryDiffTask(historyAdapter, list, i)).start();
            }
        }
    }
    public HistoryObserver(HistoryFragment historyFragment) {
        this.target = historyFragment;
    }
}
